/*
 * Builds the family archive screen as layers stacked in one BoxWithConstraints. A two-band
 * backdrop is drawn first, then a pull-to-stretch scrolling column with the scene content, then a
 * scroll-driven scrim and top bar, and last a bottom gloss sheet. Later children paint over
 * earlier ones, so this order sets what covers what. Scroll position reaches the scrim and top bar
 * through scrimStep: InkTopBarScroll reports a value, it is stored, and both then read it back.
 * The gloss sheet shows whenever gloss holds a value.
 */
package com.belnorel.app.feature.profile.familyarchive

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.easeOut
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.profile.FamilyArchiveScene
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.ink.InkTopBarScroll
import com.belnorel.app.shared.PullStretchScrollColumn
import com.belnorel.app.shared.TopPullStretchState

import java.time.LocalDateTime

@Composable
internal fun FamilyArchiveBody(
    modifier: Modifier,
    viewportRootY: MutableFloatState,
    safe: SafeInsets,
    ctx: FamilyArchiveCtx,
    board: FamilyArchiveBoard,
    painted: List<HomeProfile>,
    now: LocalDateTime,
    scroll: ScrollState,
    pullStretch: TopPullStretchState,
    onDismiss: () -> Unit,
    scrimStep: MutableFloatState,
    gloss: MutableState<BiographyGloss?>,
) {
    BoxWithConstraints(
        modifier =
            modifier.fillMaxSize().background(BiographyStyle.paperDeep).onGloballyPositioned {
                // This runs on every global positioning pass and stores the box's top edge in root
                // coordinates, not relative to its parent.
                viewportRootY.floatValue = it.positionInRoot().y
            },
    ) {
        // The scene takes 46% of the height left after insets. For example, with maxHeight 800dp,
        // a 40dp top inset and a 30dp bottom inset, 730 × 0.46 gives 335.8dp. The same value is
        // the top bar's minLift.
        val sheetH = (maxHeight - safe.top - safe.bottom) * 0.46f
        val members = ctx.sceneMembers()
        val bonds = board.bonds(painted)
        val climate = board.climate
        val scene = FamilyArchiveScene.model(members, climate, now)
        val dayPhase = scene.dayPhase
        // Because now is a LocalDateTime, it is pinned to SeasonCal.zone to get an instant before
        // the solar term is looked up.
        val backdropSeason =
            SeasonSolarTermCalendar.shared.context(
                now.atZone(SeasonCal.zone).toInstant(),
            ).term.rawValue
        // The sky color depends on both the solar term and the scene's day phase, so it changes
        // when either one changes.
        val backdropSkyTop = InkPalette(backdropSeason, dayPhase).skyTop.color
        // This backdrop sits beneath everything else: a fixed 700dp sky band at the top, with
        // paper filling whatever height remains.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
        ) {
            Box(
                Modifier.fillMaxWidth().height(700.dp).background(backdropSkyTop),
            )
            Box(
                Modifier.fillMaxWidth().weight(1f).background(BiographyStyle.paperDeep),
            )
        }
        val contentWidth = maxWidth
        PullStretchScrollColumn(
            scroll = scroll,
            pull = pullStretch,
            modifier =
                Modifier.fillMaxSize().padding(
                    bottom = safe.bottom,
                ),
            content = {
                ScrollColumnContent(
                    ctx = ctx,
                    pageW = contentWidth,
                    sceneH = sheetH,
                    pullStretch = pullStretch,
                    sceneMembers = members,
                    sceneBonds = bonds,
                    climate = climate,
                    now = now,
                )
            },
        )
        InkTopBarScroll(state = scroll, minLift = sheetH) {
            // The value is written only when it differs, which skips state writes, and
            // recompositions of its readers, for repeated values.
            if (it != scrimStep.floatValue) {
                scrimStep.floatValue = it
            }
        }
        // The scrim and TopBar read scrimStep during this body's composition, so each stored
        // change recomposes this body.
        InkTopBarScrimBackdrop(
            scroll = scrimStep.floatValue,
            underSidebar = false,
        )
        TopBar(
            ctx = ctx,
            step = scrimStep.floatValue,
            onDismiss = onDismiss,
            topInset = safe.top,
        )
        // The sheet is pinned to the bottom center. It slides up from its full height with a
        // spring and fades in. It leaves by sliding down and fading out over 200ms.
        AnimatedVisibility(
            visible = gloss.value != null,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter =
                slideInVertically(SwiftUIAnimation.spring(0.34f, 0.86f)) { it } +
                    fadeIn(SwiftUIAnimation.spring(0.34f, 0.86f)),
            exit =
                slideOutVertically(
                    animationSpec = tween(200, easing = easeOut),
                ) { it } +
                    fadeOut(tween(200, easing = easeOut)),
        ) {
            // The sheet gets the state holder itself rather than its value, so it can read or
            // clear the gloss directly.
            GlossSheetContent(gloss)
        }
    }
}

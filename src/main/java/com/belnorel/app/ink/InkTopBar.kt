package com.belnorel.app.ink

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.AppTypography
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.InkTopBarButtonStyle
import com.belnorel.app.design.pressable
import kotlinx.coroutines.flow.distinctUntilChanged

/*
 * The shared top-bar pieces of the pages: the round back button, the capsule button and its label,
 * the scrim backdrop and the scroll watcher that drives it. The pages call them under several
 * parameter names for the same value; each such name is a parameter here and folds into one.
 */

/**
 * Round glyph button at the leading edge of a top bar. [onPaper] (also passed as solid, solidIcon,
 * highContrast, onDark, showScrim, countsAsDark, outlined, enabled, prefersLightAppearance or
 * onLightSurface) switches from the dark translucent fill to the paper fill once the scrim shows;
 * [floating] keeps the dark fill. With [emphasizeAsDelayAction] and a [delayLabel] the button is a
 * capsule carrying that label.
 */
@Composable
fun InkTopBarBackButton(
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
    glyph: InkGlyphKind = InkGlyphKind.Back,
    contentDescription: String? = null,
    onPaper: Boolean = false,
    solid: Boolean = false,
    solidIcon: Boolean = false,
    highContrast: Boolean = false,
    onDark: Boolean = false,
    showScrim: Boolean = false,
    countsAsDark: Boolean = false,
    outlined: Boolean = false,
    enabled: Boolean = false,
    prefersLightAppearance: Boolean = false,
    onLightSurface: Boolean = false,
    floating: Boolean = false,
    onBack: (() -> Unit)? = null,
    emphasizeAsDelayAction: Boolean = false,
    delayLabel: String? = null,
    accessibilityHint: String? = null,
) {
    val paper = !floating && (onPaper || solid || solidIcon || highContrast || onDark || showScrim ||
        countsAsDark || outlined || enabled || prefersLightAppearance || onLightSurface)
    val action = onBack ?: onClick
    val label = listOfNotNull(contentDescription ?: delayLabel ?: glyph.defaultLabel, accessibilityHint)
        .joinToString("，")
    if (emphasizeAsDelayAction && delayLabel != null) {
        InkTopBarCapsuleButton(delayLabel, action, modifier.semantics { this.contentDescription = label }, onPaper = paper)
        return
    }
    Box(
        modifier
            .size(AppTopBarMetrics.buttonHitTargetSize)
            .semantics(mergeDescendants = true) {
                this.contentDescription = label
                role = Role.Button
            }
            .pressable(onClick = action),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .size(AppTopBarMetrics.buttonSize)
                .background(InkTopBarButtonStyle.fill(paper), CircleShape)
                .border(0.5.dp, InkTopBarButtonStyle.stroke(paper), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            InkGlyph(
                kind = glyph,
                iconSize = InkTopBarButtonStyle.iconSize,
                label = label,
                color = InkTopBarButtonStyle.foreground(paper),
            )
        }
    }
}

/**
 * Capsule button of a top bar: [startSlot] (the trailing lambda) then [text] (or [title]). The
 * paper look follows [onPaper] and its other names, as in [InkTopBarBackButton]. Nothing is shown
 * while [visible] is false.
 */
@Composable
fun InkTopBarCapsuleButton(
    text: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onPaper: Boolean = false,
    enabled: Boolean = false,
    showScrim: Boolean = false,
    solid: Boolean = false,
    prefersLightAppearance: Boolean = false,
    title: String = text,
    visible: Boolean = true,
    startSlot: @Composable () -> Unit = {},
) {
    if (!visible) return
    val paper = onPaper || enabled || showScrim || solid || prefersLightAppearance
    CompositionLocalProvider(LocalContentColor provides InkTopBarButtonStyle.foreground(paper)) {
        Box(
            modifier
                .height(AppTopBarMetrics.buttonSize)
                .semantics { role = Role.Button }
                .pressable(onClick = onClick)
                .background(InkTopBarButtonStyle.fill(paper), CircleShape)
                .border(0.5.dp, InkTopBarButtonStyle.stroke(paper), CircleShape)
                .padding(horizontal = InkTopBarButtonStyle.capsuleHorizontalPadding),
            contentAlignment = Alignment.Center,
        ) {
            InkTopBarCapsuleLabel(label = title, icon = startSlot)
        }
    }
}

/** Content of a top-bar capsule: [icon] then the label ([label], by default [text]). */
@Composable
fun InkTopBarCapsuleLabel(
    text: String = "",
    modifier: Modifier = Modifier,
    label: String = text,
    icon: @Composable () -> Unit = {},
) {
    Row(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(InkTopBarButtonStyle.capsuleContentSpacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon()
        Text(label, style = AppTypography.capsule, color = LocalContentColor.current, maxLines = 1, softWrap = false)
    }
}

/**
 * Paper band behind the top bar: solid down to the bar's bottom, then fading out over
 * [InkTopBarScrim.fadeHeight], drawn at the scrim step [stickyProgress] (also passed as step, scroll,
 * chromeAlpha, progress, scrimStep, opacity or scrimOpacity). The flags after [modifier] are the
 * names the pages give their variant switch; every page passes false and no other variant exists.
 */
@Composable
fun InkTopBarScrimBackdrop(
    stickyProgress: Float = 0f,
    modifier: Modifier = Modifier,
    animated: Boolean = false,
    step: Float? = null,
    scroll: Float? = null,
    chromeAlpha: Float? = null,
    progress: Float? = null,
    scrimStep: Float? = null,
    opacity: Float? = null,
    scrimOpacity: Float? = null,
    underSidebar: Boolean = false,
    collapsed: Boolean = false,
    isNight: Boolean = false,
    inverse: Boolean = false,
    isBright: Boolean = false,
    drawsTopShade: Boolean = false,
    drawContainer: Boolean = false,
    extendedForLanding: Boolean = false,
) {
    val value = step ?: scroll ?: chromeAlpha ?: progress ?: scrimStep ?: opacity ?: scrimOpacity ?: stickyProgress
    if (value <= 0f) return
    val barBottom = InkTopBarScrim.barBottom()
    val height = barBottom + InkTopBarScrim.fadeHeight
    Box(
        modifier
            .fillMaxWidth()
            .height(height)
            .alpha(value.coerceIn(0f, 1f))
            .background(
                Brush.verticalGradient(
                    0f to BiographyStyle.paperDeep,
                    (barBottom / height) to BiographyStyle.paperDeep,
                    1f to BiographyStyle.paperDeep.copy(alpha = 0f),
                ),
            ),
    )
}

/**
 * Watches [scroll] (also passed as state or scrollState) and reports the scrim step from
 * [InkTopBarScrim.progress] each time it changes. [heroHeight] is the height of the hero the
 * content scrolls past (also passed as minLift, fadeStartDp, heroHeightPx, range, barHeight,
 * scrollDistance or bandPx); the step goes to [onStep] (also onStepChange, onStepChanged or
 * onScrollChange).
 */
@Composable
fun InkTopBarScroll(
    scroll: ScrollState? = null,
    heroHeight: Dp = 0.dp,
    state: ScrollState? = null,
    scrollState: ScrollState? = null,
    minLift: Dp? = null,
    fadeStartDp: Dp? = null,
    heroHeightPx: Dp? = null,
    range: Dp? = null,
    barHeight: Dp? = null,
    scrollDistance: Dp? = null,
    bandPx: Dp? = null,
    onStepChange: ((Float) -> Unit)? = null,
    onStepChanged: ((Float) -> Unit)? = null,
    onScrollChange: ((Float) -> Unit)? = null,
    onStep: (Float) -> Unit = {},
) {
    val source = scroll ?: state ?: scrollState ?: return
    val hero = minLift ?: fadeStartDp ?: heroHeightPx ?: range ?: barHeight ?: scrollDistance ?: bandPx ?: heroHeight
    val report by rememberUpdatedState(onStepChange ?: onStepChanged ?: onScrollChange ?: onStep)
    val density = LocalDensity.current.density
    val barBottom = InkTopBarScrim.barBottom()
    LaunchedEffect(source, hero, barBottom, density) {
        // ScrollState counts pixels; the scrim distances are in dp.
        snapshotFlow { InkTopBarScrim.progress(source.value / density, hero.value, barBottom.value) }
            .distinctUntilChanged()
            .collect { report(it) }
    }
}

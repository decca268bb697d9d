/*
 * Lays out the Today page from caller-supplied values and callbacks, keeping no state of its own.
 * SceneHeader wraps TodaySceneView in a box that drifts with the pull gesture. On top it can draw
 * corner buttons and the term inscription. BodyContent shows the first-visit card while a stage is
 * running, otherwise the daily cards, and reports its measured height. The seal shown in the scene
 * comes from both the passed sealLanding flag and the stored TodayFirstVisitMemory.sealLanded.
 * WenDaoOverlayContent renders the listening shelf.
 */
package com.belnorel.app.feature.today

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.memory.TodayFirstVisitStage
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.today.biography.TodayBiographyCard
import com.belnorel.app.feature.today.model.TodayBubbleLine
import com.belnorel.app.feature.today.model.TodayFeeling
import com.belnorel.app.feature.today.model.TodayPhenology
import com.belnorel.app.feature.today.model.TodayPlace
import com.belnorel.app.feature.today.model.TodayPlaceTool
import com.belnorel.app.feature.today.model.TodayTickerItem
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.reference.TodayReferenceCard
import com.belnorel.app.feature.today.scene.TodaySceneView
import com.belnorel.app.feature.today.scene.TodaySeasonScene
import com.belnorel.app.feature.today.support.TodayCal
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.feature.today.wendao.WenDaoHomeContent
import java.time.Instant

/** A section title on the Today page. */
@Composable
internal fun TodaySectionHeading(title: String, tone: TodayTone) {
    // The title is passed through ChineseScript.display before drawing; the 10dp bottom padding
    // separates it from the section below.
    Text(ChineseScript.display(title), style = TodayType.serif(17f, bold = true), color = tone.ink, modifier = Modifier.padding(bottom = 10.dp))
}

/**
 * The courtyard scene with its chrome: the season-skin pill, the biography (or create-profile)
 * button, the meditation corner and the term inscription.
 */
@Composable
internal fun SceneHeader(
    sceneHeight: Dp,
    sceneValue: Float,
    courtyardCollapsed: Boolean,
    pullPx: () -> Float,
    topInset: Dp,
    season: TodaySeasonScene,
    ground: Color,
    tone: TodayTone,
    showChrome: Boolean,
    bubbles: List<TodayBubbleLine>,
    shownSince: Instant?,
    bubbleDuration: Double,
    sealLanding: Boolean,
    isActive: Boolean,
    reduceMotion: Boolean,
    launchSceneFrozen: Boolean,
    tickerItems: List<TodayTickerItem>,
    phenology: TodayPhenology,
    lunar: String,
    hasFormalProfile: Boolean,
    hasSkinTerm: Boolean,
    skinTermLabel: String,
    profile: HomeProfile,
    onAmbientTap: () -> Unit,
    onPickPlace: (TodayPlace) -> Unit,
    onTickerTap: (TodayTickerItem) -> Unit,
    onOpenSeasonPicker: () -> Unit,
    onOpenPlaceTool: () -> Unit,
    onOpenBiography: () -> Unit,
    onCreateProfile: () -> Unit,
    onOpenSeasonTab: () -> Unit,
) {
    // pullPx is a lambda read inside graphicsLayer, so pulling moves only the layer, at half
    // speed: a 100 px pull shifts the scene up 50 px.
    Box(
        Modifier
            .fillMaxWidth()
            .height(sceneHeight)
            .background(ground)
            .graphicsLayer { translationY = -pullPx() * 0.5f },
    ) {
        // The deer is never lying here. The seal shows if it is landing now or landed before, but
        // only the live flag drives its landing.
        TodaySceneView(
            season = season,
            topInset = topInset.value,
            compact = courtyardCollapsed,
            tickerItems = tickerItems,
            reduceMotion = reduceMotion,
            deerLies = false,
            arrivalSeal = sealLanding || TodayFirstVisitMemory.sealLanded,
            arrivalText = TodayFirstVisitMemory.arrivalText(),
            bubbleSince = shownSince,
            bubbleLines = bubbles,
            bubbleLife = bubbleDuration,
            onTapBubble = onAmbientTap,
            onTapPlace = onPickPlace,
            isActive = isActive,
            launchSceneFrozen = launchSceneFrozen,
            arrivalSealLanding = sealLanding,
            modifier = Modifier.fillMaxWidth().height(sceneHeight),
        )
        // When chrome is hidden, only the scene remains, with no buttons or inscription.
        if (showChrome) {
            // The row starts 8dp under the top inset, and SpaceBetween spreads the skin pill, term
            // label, meditation corner and profile corner across the width.
            Row(
                Modifier.fillMaxWidth().padding(top = topInset + 8.dp, start = 14.dp, end = 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The test tags let UI tests find each corner.
                Box(Modifier.clickable(onClick = onOpenSeasonPicker).testTag("today_skin_pill")) {
                    TodayCornerButton(TodayCornerGlyph.Skin(hasSkinTerm), isActive = isActive)
                }
                Text(ChineseScript.display(skinTermLabel), style = TodayType.sans(12f), color = tone.ink2)
                // The meditation corner opens the place tool through the caller's onOpenPlaceTool.
                Box(Modifier.clickable(onClick = onOpenPlaceTool).testTag("today_meditate")) {
                    TodayCornerButton(TodayCornerGlyph.Meditate, isActive = isActive)
                }
                // One flag picks both the click target and the glyph, so the corner never shows a
                // profile initial while it leads to profile creation.
                Box(
                    Modifier.clickable(onClick = if (hasFormalProfile) onOpenBiography else onCreateProfile).testTag("today_profile_corner"),
                ) {
                    TodayCornerButton(
                        if (hasFormalProfile) TodayCornerGlyph.Profile(profile.name.take(1)) else TodayCornerGlyph.NewProfile,
                        isActive = isActive,
                    )
                }
            }
            // The inscription sits at the bottom left, and the whole column opens the season tab.
            Column(
                Modifier.align(Alignment.BottomStart).padding(start = 18.dp, bottom = 18.dp).clickable(onClick = onOpenSeasonTab),
            ) {
                // Term name and hou label are joined with a middle dot, as "termName · houLabel".
                Text(ChineseScript.display(phenology.termName + " · " + phenology.houLabel), style = TodayType.serif(20f, bold = true), color = tone.inscriptionInk)
                Text(ChineseScript.display(lunar), style = TodayType.sans(12f), color = tone.inscriptionInk2)
            }
        }
    }
}

/**
 * The body under the scene: the first-visit card while it runs; afterwards the daily dial, the
 * one-thing deck, the reference card and the biography card.
 */
@Composable
internal fun BodyContent(
    collapse: () -> Float,
    tone: TodayTone,
    ground: Color,
    phenology: TodayPhenology,
    now: Instant,
    firstVisit: Boolean,
    stage: TodayFirstVisitStage?,
    hasFormalProfile: Boolean,
    profile: HomeProfile,
    switchPosition: Pair<Int, Int>,
    oneThingContext: TodayOneThingContext,
    isActive: Boolean,
    bubbleTapToken: Int,
    onAnchor: (Float) -> Unit,
    onAction: (TodayOneThingCandidate.Action) -> Unit,
    onPickFeeling: (TodayFeeling) -> Unit,
    onPickBubble: (TodayBubbleLine, String) -> Unit,
    onBubbleDismiss: () -> Unit,
    onFirstDial: (MoodLevel) -> Unit,
    onCreateProfile: () -> Unit,
    onRefine: () -> Unit,
    onBrowse: () -> Unit,
    onOpenBiography: (BiographyChapter?) -> Unit,
    onSwitchProfile: (Int) -> Unit,
    onOpenReference: () -> Unit,
    onRouteIntercept: (TodayPlaceTool) -> Unit,
    reduceMotion: Boolean,
    onMeasuredHeight: (Float) -> Unit,
) {
    // onSizeChanged comes before padding, so the reported pixel height includes the 12dp vertical
    // padding.
    Column(
        Modifier
            .fillMaxWidth()
            .background(ground)
            .onSizeChanged { onMeasuredHeight(it.height.toFloat()) }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The first-visit card needs both the flag and a stage; a null stage falls through to the
        // daily cards even on a first visit.
        if (firstVisit && stage != null) {
            TodayFirstVisitCard(stage, tone, phenology, onFirstDial, onCreateProfile, onRefine, onBrowse)
        } else {
            // The dial's day key comes from the passed now, so it follows the caller's clock
            // rather than reading the time itself.
            TodayDailyDialCard(tone, TodayCal.dayKey(now), profile, onCreateProfile)
            TodayOneThingSection(oneThingContext, tone, isActive, bubbleTapToken, onAnchor, onAction, onPickFeeling, onPickBubble, reduceMotion)
            TodayReferenceCard(profile, hasFormalProfile, now, tone, onOpenReference, onCreateProfile)
            // onSwitchProfile receives the card's signed step count, and switchPosition is passed
            // through unchanged.
            TodayBiographyCard(profile, now, tone, onOpenBiography, switchPosition = switchPosition, onSwitch = onSwitchProfile)
        }
    }
}

/** The listening shelf over the page foot: today's poems and the WenDao picks with 换一换. */
@Composable
internal fun AnimatedVisibilityScope.WenDaoOverlayContent(
    wenDaoContent: WenDaoHomeContent,
    tone: TodayTone,
    onPlayPodcast: (WenDaoEpisode) -> Unit,
    onPlayPoetry: (Int) -> Unit,
    onRefreshRecommendations: () -> Boolean,
    poetryPicks: MutableState<List<PoetryTodayPick>>,
    feelingReply: MutableState<String?>,
) {
    // The shelf is built from the arguments and drawn with this AnimatedVisibilityScope passed in,
    // which is why this function is an extension on that scope.
    TodayViewShelfContent(wenDaoContent, tone, onPlayPodcast, onPlayPoetry, onRefreshRecommendations, poetryPicks, feelingReply).Content(this)
}

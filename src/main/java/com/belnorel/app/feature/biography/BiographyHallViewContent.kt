/*
 * Lays out the biography hall screen inside a BoxWithConstraints scope. It stacks a sky-colored
 * backdrop, a scrolling column (scene, heading, chapter bar, chapter sheets, disclaimer), a top
 * bar, two floating cards and, when presented, a profile picker. All shared state arrives as
 * holders owned by the caller. During layout this code writes the measurements: content root top,
 * viewport height, bar top and one top per chapter. Scene taps go through handleScenePoint, which
 * fills gloss or spotInfo, and those two values drive the cards. Chapter taps from the bar, the
 * top bar and the spot card all call jump with the same chapterTops map.
 */
package com.belnorel.app.feature.biography

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.biography.ink.inkSkyTop
import com.belnorel.app.feature.biography.ui.BiographyChapterBar
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.today.BiographyChapter
import com.belnorel.app.shared.TopBarProfileSwitcherOverlay
import com.belnorel.app.shared.TopPullStretchState

import kotlinx.coroutines.CoroutineScope

/**
 * Carries every dependency and state holder for the hall. invoke takes the enclosing
 * BoxWithConstraintsScope so that widths and heights come from its constraints.
 */
internal class BiographyHallViewContent(
    private val statusTop: Float,
    private val navBottom: Float,
    private val draft: BiographyDraft?,
    private val viewModel: BiographyViewModel,
    private val touch: BiographyTouchBox,
    private val pullStretch: TopPullStretchState,
    private val scrollState: ScrollState,
    private val profile: HomeProfile,
    private val topScrim: Float,
    private val isProfilePickerPresented: Boolean,
    private val onDismiss: () -> Unit,
    private val onProfilePickerPresentedChange: (Boolean) -> Unit,
    private val onUnroll: () -> Unit,
    private val haptic: HapticFeedback,
    private val topInset: Float,
    private val density: Density,
    private val scope: CoroutineScope,
    private val session: AppSession,
    private val onCreateProfile: () -> Unit,
    private val onSelectProfile: (HomeProfile) -> Unit,
    private val contentRootTopPx: MutableFloatState,
    private val viewportPx: MutableFloatState,
    private val gloss: MutableState<BiographyGloss?>,
    private val spotInfo: MutableState<BiographySpotInfo?>,
    private val glossAnchor: MutableState<Offset>,
    private val glossScrollY: MutableFloatState,
    private val chapterEnv: HallChapterEnv,
    private val currentChapter: MutableState<BiographyChapter>,
    private val chapterTops: SnapshotStateMap<BiographyChapter, Float>,
    private val barTopPx: MutableFloatState,
    private val expanded: MutableState<Set<BiographyChapter>>,
    private val barSticky: MutableState<Boolean>,
    private val pickerOpenedAtY: MutableState<Float>,
    private val profiles: State<List<HomeProfile>>,
) {
    // Emits its children in order into the caller's box, so each later one draws above the earlier
    // ones. The top bar, cards and picker therefore overlay the scrolling content.
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // w and h are the constraint sizes as plain floats in dp (Dp.value), and every size
        // computed below uses these numbers.
        val w = boxScope.maxWidth.value
        val h = boxScope.maxHeight.value
        // Scene height is 46% of the height left after the status and nav insets. With h = 800,
        // statusTop = 44 and navBottom = 34, the result is (800 - 78) * 0.46 = 332.12.
        val sceneH = (h - statusTop - navBottom) * 0.46f
        // Uses the sky-top color of the Birth moment, taken from the cached scene model for this
        // draft and journey. With no draft it falls back to a fixed hex color.
        val top = draft?.let {
            BiographySceneModel.cached(
                it,
                viewModel.journey.value,
                BiographySceneModel.Moment.Birth,
            ).inkSkyTop
        } ?: hex("A8B4D8")
        // Sits under the scroll container, which has no background of its own. When the column is
        // shifted down by the pull, the exposed space shows this color. Its height is capped at
        // 700dp or the available height, whichever is smaller.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(minOf(700.dp, boxScope.maxHeight))
                .background(top),
        )
        // The nested scroll connection sits outside verticalScroll, so it acts as a parent of the
        // scroll and can see its scroll deltas.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { coords ->
                    contentRootTopPx.value = coords.positionInRoot().y
                    viewportPx.value = coords.size.height.toFloat()
                }
                .touchRecorder(
                    onPoint = remember(touch, Unit) { { p: Offset -> touch.point = p } },
                    onTap = remember(gloss, spotInfo) {
                        {
                            // A tap anywhere on the content closes the cards, but only if one of
                            // them is showing. With no card open, the tap changes nothing.
                            if (gloss.value != null || spotInfo.value != null) {
                                dismissCards(gloss, spotInfo)
                            }
                        }
                    },
                )
                .nestedScroll(pullStretch.connection)
                .verticalScroll(scrollState),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .graphicsLayer {
                        // pullPx is read inside the graphicsLayer block, so a change in the pull
                        // updates the layer offset without recomposing the column.
                        translationY = pullStretch.pullPx
                    },
                horizontalAlignment = Alignment.Start,
            ) {
                // Holds the focus of the open spot card, or null when no spot card is showing.
                val hotspot = spotInfo.value?.focus
                // Scene taps are ignored while there is no draft. progress reports the pull in dp,
                // not pixels: 90px at density 3.0 gives 30.
                SceneBlock(
                    profile = profile,
                    viewModel = viewModel,
                    draft = draft,
                    width = w,
                    sceneHeight = sceneH,
                    statusTop = statusTop,
                    hotspot = hotspot,
                    onScenePoint = remember(
                        draft,
                        haptic,
                        touch,
                        viewModel,
                    ) {
                        { hit ->
                            if (draft != null) {
                                // Receives every state holder it may write, which means the gloss,
                                // spot info, anchor and scroll snapshot are filled by that call,
                                // not here.
                                handleScenePoint(
                                    hit = hit,
                                    draft = draft,
                                    viewModel = viewModel,
                                    touch = touch,
                                    glossAnchor = glossAnchor,
                                    gloss = gloss,
                                    spotInfo = spotInfo,
                                    glossScrollY = glossScrollY,
                                    haptic = haptic,
                                )
                            }
                        }
                    },
                    progress = remember(pullStretch, density) {
                        { pullStretch.pullPx / density.density }
                    },
                )
                // The paper section below the scene, with 56dp of bottom padding so the last
                // content clears the bottom edge.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(BiographyStyle.paperDeep)
                        .padding(bottom = 56.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    if (draft != null) {
                        // textWidth is w minus 48, matching the 24dp horizontal padding on each
                        // side.
                        Heading(
                            profile = profile,
                            draft = draft,
                            viewModel = viewModel,
                            textWidth = w - 48f,
                            chapterEnv = chapterEnv,
                            modifier = Modifier.padding(horizontal = 24.dp).padding(top = 8.dp),
                        )
                        // Reading currentChapter here recomposes the bar whenever the current
                        // chapter changes.
                        val chapter = currentChapter.value
                        // barTopPx is stored in content coordinates: root y minus content root top
                        // plus scroll offset. A root y of 500 with content top 80 and scroll 300
                        // gives 720, a value that stays fixed while scrolling.
                        BiographyChapterBar(
                            current = chapter,
                            onTap = remember(haptic, topInset, density, scope, scrollState) {
                                { selected: BiographyChapter ->
                                    // A chapter that has not been laid out yet has no entry, so
                                    // the tap does nothing, with no haptic and no scroll. The top
                                    // bar and the spot card jump the same way, so all three land
                                    // at the same offset.
                                    jump(haptic, chapterTops, topInset, density, scope, scrollState, selected)
                                }
                            },
                            modifier = Modifier
                                .padding(top = 20.dp)
                                .onGloballyPositioned(
                                    onGloballyPositioned = { e ->
                                        barTopPx.value = e.positionInRoot().y - contentRootTopPx.value + scrollState.value
                                    },
                                ),
                        )
                        // The beats are computed from the draft, the reading and the journey, but
                        // they are only recomputed when viewModel.draft or viewModel.book changes.
                        val narration = remember(viewModel.draft, viewModel.book) {
                            BiographyNarration.beats(draft, viewModel.reading.value, viewModel.journey.value)
                        }
                        Column(
                            modifier = Modifier
                                .padding(horizontal = 14.dp)
                                .padding(top = 20.dp),
                            verticalArrangement = Arrangement.spacedBy(20.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // Emits one sheet per chapter entry, in declaration order, spaced 20dp
                            // apart.
                            BiographyChapter.entries.forEach { pill ->
                                val isExpanded = pill in expanded.value
                                // Adds the chapter to the expanded set or removes it. Adding a
                                // chapter that is already expanded, or removing one that is not,
                                // leaves the set equal.
                                val setExpanded = remember(pill, Unit) {
                                    { exp: Boolean ->
                                        expanded.value = if (exp) expanded.value + pill else expanded.value - pill
                                    }
                                }
                                // Each sheet stores its content-relative top under its chapter,
                                // using the same formula as the bar. A chapter gets an entry only
                                // after its first layout, and jump reads these entries.
                                HallChapterSheet(
                                    c = pill,
                                    draft = draft,
                                    beats = narration,
                                    env = chapterEnv,
                                    expanded = isExpanded,
                                    onToggleExpanded = setExpanded,
                                    modifier = Modifier.onGloballyPositioned(
                                        onGloballyPositioned = { e ->
                                            chapterTops.put(pill, e.positionInRoot().y - contentRootTopPx.value + scrollState.value)
                                        },
                                    ),
                                )
                            }
                        }
                    } else if (viewModel.draft.isLoading) {
                        // Shown only while there is no draft and the draft is still loading. With
                        // no draft and no loading, only the disclaimer follows.
                        Text(
                            text = "元气在翻你的档案",
                            color = BiographyStyle.ink2,
                            modifier = Modifier
                                .padding(horizontal = 24.dp)
                                .padding(top = 18.dp),
                            style = TodayType.serif(15f),
                        )
                    }
                    // The disclaimer is drawn in every branch, after the sheets, after the loading
                    // line, or on its own.
                    Column(
                        modifier = Modifier
                            .padding(horizontal = 24.dp)
                            .padding(top = 36.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Held to one line and clipped rather than ellipsized or wrapped.
                        Text(
                            text = "小传只是把传统命理讲成人话，供自省参考，不构成预测或建议。",
                            color = BiographyStyle.ink3.copy(alpha = 0.8f),
                            overflow = TextOverflow.Clip,
                            maxLines = 1,
                            style = TodayType.serif(11f),
                        )
                    }
                }
            }
        }
        // Declared after the scroll container, so it draws above the scrolling content.
        HallTopBar(
            profile = profile,
            scrim = topScrim,
            barSticky = barSticky.value,
            currentChapter = currentChapter.value,
            isProfilePickerPresented = isProfilePickerPresented,
            onBack = remember(onDismiss, Unit) {
                {
                    // The click is logged before the dismiss callback runs.
                    Analytics.click("top_bar_dismiss")
                    onDismiss()
                }
            },
            onPickerToggle = remember(isProfilePickerPresented, touch, gloss, spotInfo, onProfilePickerPresentedChange) {
                {
                    Analytics.click("profile_switch_button_toggle_profile_picker")
                    // Only opening the picker records the current scroll Y and closes any open
                    // card. Closing it leaves both alone.
                    if (!isProfilePickerPresented) {
                        pickerOpenedAtY.value = touch.scrollY
                        dismissCards(gloss, spotInfo)
                    }
                    // The remember keys include isProfilePickerPresented, so this lambda always
                    // flips the current value.
                    onProfilePickerPresentedChange(!isProfilePickerPresented)
                }
            },
            onUnroll = remember(onUnroll, Unit) {
                {
                    Analytics.click("unroll_button_unroll")
                    onUnroll()
                }
            },
            onChapterTap = remember(haptic, topInset, density, scope, scrollState) {
                { selected: BiographyChapter ->
                    jump(haptic, chapterTops, topInset, density, scope, scrollState, selected)
                }
            },
        )
        // Last non-null gloss, kept as the card's content.
        val gossipHold = remember { mutableStateOf<BiographyGloss?>(null) }
        // Keeps the last gloss so the card still has content after gloss is cleared and visible
        // turns false.
        if (gloss.value != null) {
            gossipHold.value = gloss.value
        }
        // Last non-null spot info, kept as the card's content.
        val spotHold = remember { mutableStateOf<BiographySpotInfo?>(null) }
        // Same idea for the spot card: the held info outlives the cleared spotInfo.
        if (spotInfo.value != null) {
            spotHold.value = spotInfo.value
        }
        // Converts the anchor from pixels to dp. For example, 900px at density 3.0 gives 300.
        val anchorY = glossAnchor.value.y / density.density
        // True when at least 260dp remain below the anchor. With h = 800, an anchor at 300 leaves
        // 500 (true), and an anchor at 600 leaves 200 (false).
        val roomBelow = h - anchorY >= 260f
        // The gloss card uses the shared anchor and roomBelow with a rise of 26.
        PlacedCard(
            visible = gloss.value != null,
            yPt = anchorY,
            rise = 26f,
            roomBelow,
            h = h,
        ) {
            gossipHold.value?.let { heldGloss ->
                BiographyGossipCard(
                    gloss = heldGloss,
                    onDismiss = { gloss.value = null },
                )
            }
        }
        // The spot card uses the same anchor and room test but rises 34.
        PlacedCard(
            visible = spotInfo.value != null,
            yPt = anchorY,
            rise = 34f,
            roomBelow,
            h = h,
        ) {
            spotHold.value?.let { heldInfo ->
                val shade = uiAccentPalette(heldInfo.element)?.deep ?: Color.Transparent
                BiographySpotCard(
                    info = heldInfo,
                    shade = shade,
                    onDismiss = { spotInfo.value = null },
                    onJump = { jumped ->
                        val chapter = jumped.chapter
                        if (chapter != null && chapterTops[chapter] != null) {
                            spotInfo.value = null
                            jump(haptic, chapterTops, topInset, density, scope, scrollState, chapter)
                        }
                    },
                )
            }
        }
        // Only while presented is the picker composed, layered at zIndex 2.
        if (isProfilePickerPresented) {
            val pickerProfiles = run {
                val all = profiles.value
                // The current profile is always offered, even when missing from the list.
                if (all.any { it.id == profile.id }) all else all + profile
            }
            // The session wrapper is rebuilt only when the session or the offered list changes. A
            // selection is mapped back by id to a profile from the offered list, and an id that is
            // not in that list is ignored. The end inset depends on whether topScrim is below 1.
            TopBarProfileSwitcherOverlay(
                selectedProfile = HallTopBarProfile(profile),
                presented = true,
                onPresentedChange = onProfilePickerPresentedChange,
                session = remember(session, pickerProfiles) { HallProfileSession(session, pickerProfiles) },
                onSelect = { selected ->
                    pickerProfiles
                        .firstOrNull { it.id == selected.id }
                        ?.let(onSelectProfile)
                },
                onRequestCreateProfile = onCreateProfile,
                modifier = Modifier.zIndex(2f).padding(end = profilePopoverTrailingInset(topScrim < 1f).dp),
            )
        }
    }
}

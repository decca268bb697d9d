/*
 * Builds the pieces of the Ask feed screen: a wrapper that lets a host profile serve the shared
 * top bar, an animated feed card, the category strip, the pull indicator, the page footer, a
 * backdrop, and the nested-scroll connection behind pull to refresh. Pull to refresh works as
 * follows. ConnectionNestedScroll adds downward drag that the list leaves unused to pullRawPx. It
 * takes that pull back when the user pushes up. When the finger lifts, it passes all of its shared
 * states to AskTabPageBoxContent.releaseCheck. AskPullIndicator compares a pull amount against
 * AskTabPageMetrics.pullThreshold to choose its label.
 */
package com.belnorel.app.feature.ask

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.today.scene.TodaySceneBase
import com.belnorel.app.shared.AppActionItem
import com.belnorel.app.shared.AppSpinner
import com.belnorel.app.shared.TopBarProfile
import com.belnorel.app.shared.TopBarProfileChip
import com.belnorel.app.shared.appTapOrLongPressMenu
import kotlinx.coroutines.CoroutineScope

/** A host [HomeProfile] as the shared top bar sees it; [AskProfileSession] unwraps it again. */
class AskProfile(val profile: HomeProfile) : TopBarProfile {
    /**
     * Each getter reads the wrapped profile at the moment of access, and nothing is copied into
     * the wrapper.
     */
    override val id: String get() = profile.id
    override val name: String get() = profile.name
    override val isPreview: Boolean get() = profile.isPreview
}

/** One feed card: enters with [enterSpec], fades out while hiding; a long press offers hiding it. */
@Composable
fun AskWaterfallCard(
    instance: AskCardInstance,
    width: Dp,
    enterSpec: AnimationSpec<Float>?,
    isHiding: Boolean,
    onOpen: () -> Unit,
    onHide: () -> Unit,
) {
    // With a null enterSpec the card starts fully entered, so it appears at once. Otherwise it
    // starts at 0 and is animated to 1. The value is remembered without keys, so it is fixed at
    // the card's first composition.
    val enter = remember { Animatable(if (enterSpec == null) 1f else 0f) }
    // The effect is keyed on Unit, so the entrance plays once per card composition, even if
    // enterSpec changes later.
    LaunchedEffect(Unit) { if (enterSpec != null) enter.animateTo(1f, enterSpec) }
    // When isHiding turns true, this animates from 1 to 0 over 250 ms, and back to 1 if isHiding
    // turns false again.
    val hide by animateFloatAsState(if (isHiding) 0f else 1f, tween(250), label = "askCardHide")
    AskCardView(
        instance.card,
        width,
        Modifier
            .graphicsLayer {
                // Alpha is the product of the two animations, so either one at 0 hides the card.
                // For example, enter 0.5 with hide 1 gives alpha 0.5. These reads happen inside
                // the layer block, so animating only updates the layer and does not recompose the
                // card.
                alpha = enter.value * hide
                // The card rises from 24dp below its place: the offset is 24dp at enter 0, 12dp at
                // 0.5 and 0 at 1.
                translationY = (1f - enter.value) * 24.dp.toPx()
                // The card shrinks from full size toward 0.9 as hide falls. For example, hide 0.5
                // gives a scale of 0.95.
                scaleX = 0.9f + 0.1f * hide
                scaleY = 0.9f + 0.1f * hide
            }
            .appTapOrLongPressMenu(
                onTap = onOpen,
                eyebrow = instance.card.sign,
                title = instance.card.title,
                actions = { listOf(AppActionItem("不感兴趣", "eye.slash", action = onHide)) },
            ),
    )
}

/** Top bar of the Ask tab: the tab title and the profile chip. */
@Composable
fun AskTopBar(
    profile: HomeProfile,
    isProfilePickerPresented: Boolean,
    onToggleProfilePicker: () -> Unit,
    onCreateProfile: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on profile, so the wrapper is rebuilt only when a profile that is not equal to the
    // last one is passed.
    val topBarProfile = remember(profile) { AskProfile(profile) }
    Row(
        modifier = modifier.fillMaxWidth().height(AppTopBarMetrics.height).padding(horizontal = AppTopBarMetrics.horizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("元气", style = TodayType.serif(20f, true), color = BiographyStyle.ink)
        // The weighted spacer takes all the free width, which pushes the chip to the trailing
        // edge.
        Spacer(Modifier.weight(1f))
        TopBarProfileChip(topBarProfile, isProfilePickerPresented, onCreateProfile, onToggleProfilePicker)
    }
}

/** Horizontal row of the feed categories; the selected one is drawn in vermilion. */
@Composable
fun AskCategoryBar(selected: AskCategory, onSelect: (AskCategory) -> Unit, modifier: Modifier = Modifier) {
    // The padding sits after horizontalScroll, so it belongs to the scrolled content and moves
    // with it.
    Row(
        modifier = modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Categories appear in declaration order. Tapping the category that is already selected
        // does nothing, so onSelect fires only on a real change.
        for (item in AskCategory.entries) {
            Text(
                item.title,
                style = TodayType.serif(14f, item == selected),
                color = if (item == selected) BiographyStyle.vermilion else BiographyStyle.ink2,
                modifier = Modifier.pressable { if (item != selected) onSelect(item) },
            )
        }
    }
}

/** Shows how far the pull has gone; past the threshold it says release. */
@Composable
fun AskPullIndicator(pull: Float, isRefreshing: Boolean, modifier: Modifier = Modifier) {
    // Nothing is emitted for a zero or negative pull or while refreshing, so the indicator takes
    // no space then.
    if (pull <= 0f || isRefreshing) return
    // The box height equals the pull value read as dp, so it grows with the drag. For example, a
    // pull of 40 gives a 40dp box.
    Box(modifier.fillMaxWidth().height(pull.dp), contentAlignment = Alignment.Center) {
        Text(
            if (pull >= AskTabPageMetrics.pullThreshold) "松手换一批" else "下拉换一批",
            style = TodayType.serif(12f),
            color = BiographyStyle.ink3,
        )
    }
}

/** Footer under the columns: the page number, or a spinner while the next page loads. */
@Composable
fun AskPageTurnFooter(isLoading: Boolean, pageNumber: Int, animated: Boolean, modifier: Modifier = Modifier) {
    // The height is fixed at 36dp, so switching between the spinner and the text does not shift
    // the layout.
    Box(modifier.fillMaxWidth().height(36.dp), contentAlignment = Alignment.Center) {
        if (isLoading) {
            AppSpinner(BiographyStyle.ink3, 18.dp)
        } else {
            Text("第 $pageNumber 页 · 往下翻一页", style = TodayType.serif(12f), color = BiographyStyle.ink3)
        }
    }
}

/** Backdrop behind the top bar. Placeholder art: one plain band of the paper tone. */
@Composable
fun AskInkBackdrop(base: TodaySceneBase, term: Int, navBottom: Float, band: Float, modifier: Modifier = Modifier) {
    Box(modifier.background(BiographyStyle.paperDeep))
}

/** Pull to refresh: a downward drag at the top pulls the feed; releasing checks the threshold. */
internal class ConnectionNestedScroll(
    private val pullRawPx: MutableFloatState,
    private val scope: CoroutineScope,
    private val quantizedPull: State<Float>,
    private val isRefreshing: MutableState<Boolean>,
    private val refreshHold: MutableFloatState,
    private val loadsCatalog: Boolean,
    private val feed: AskFeedModel,
    private val transientEnter: MutableState<AnimationSpec<Float>?>,
    private val currentActiveProfileID: State<String>,
    private val currentUserSession: State<UserSession?>,
    private val isAtTop: MutableState<Boolean>,
) : NestedScrollConnection {
    /**
     * Runs before the list scrolls, so pushing up first shrinks an existing pull. For example,
     * with a 30px pull and available.y of -50, used is max(-50, -30) = -30. The pull drops to 0
     * and the remaining -20 goes on to the list.
     */
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // Pushing back up first takes back the pull.
        if (pullRawPx.floatValue > 0f && available.y < 0f) {
            val used = maxOf(available.y, -pullRawPx.floatValue)
            pullRawPx.floatValue += used
            return Offset(0f, used)
        }
        return Offset.Zero
    }

    /**
     * Only scroll left over after the list has moved reaches this point, so downward leftover
     * means the list is already at its top. Only UserInput counts, so a fling never adds pull. For
     * example, 12px left over adds 12px to the pull.
     */
    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
        if (available.y > 0f && source == NestedScrollSource.UserInput) {
            pullRawPx.floatValue += available.y
            return Offset(0f, available.y)
        }
        return Offset.Zero
    }

    /**
     * With no pull, this returns zero and the list flings normally. Otherwise releaseCheck decides
     * whether to refresh, and returning all of available consumes the velocity so the list does
     * not fling.
     */
    override suspend fun onPreFling(available: Velocity): Velocity {
        if (pullRawPx.floatValue <= 0f) return Velocity.Zero
        AskTabPageBoxContent.releaseCheck(
            scope, quantizedPull, isRefreshing, pullRawPx, refreshHold, loadsCatalog, feed,
            transientEnter, currentActiveProfileID, currentUserSession, isAtTop,
        )
        return available
    }
}

/*
 * Draws the almanac reader's layered page from page-level values and state holders passed into its
 * constructor, and must be invoked during composition with the enclosing BoxWithConstraints scope.
 * Several MutableState holders (gloss, scrimStep, pageEdge, isMonthPresented, lightFeedback,
 * selectedHour, showsStars) are shared between this code, the scroll content, the top bar and the
 * slots, so a write from any of them shows up in the others. Scrolling feeds the scrim progress
 * and also dismisses the gloss overlay through two separate paths. The top bar's align action
 * opens the month sheet, and the turn action and month slot also get pageEdge and gloss.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.SeasonCalendarDay
import com.belnorel.app.feature.season.SeasonHuangliDayRecord
import com.belnorel.app.feature.season.SeasonRuntime
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import com.belnorel.app.feature.tools.almanac.scene.BiographySceneModel
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.ink.InkTopBarScroll
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.AppModal
import com.belnorel.app.shared.AppModalConfiguration
import com.belnorel.app.shared.AppModalDetent

import java.time.Instant

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

// AlmanacReaderPage 中 BoxWithConstraints 的内容：底图 → 正文 → 顶栏滚动与遮罩 → 顶栏 →
// 用语浮层 → 点亮回执 → 月历 sheet。
internal class AlmanacReaderBoxContent(
    private val isTabRoot: Boolean,
    private val isToday: Boolean,
    private val onDismiss: () -> Unit,
    private val selectedDate: Instant,
    private val viewModel: SeasonViewModel,
    private val sceneModel: BiographySceneModel,
    private val isBright: Boolean,
    private val weather: AlmanacLexicon.StemWeather?,
    private val lunarDay: Int?,
    private val now: Instant,
    private val record: SeasonHuangliDayRecord?,
    private val selectedDay: SeasonCalendarDay?,
    private val isPast: Boolean,
    private val errandModel: AlmanacErrandModel,
    private val reduceMotion: Boolean,
    private val onOpenSeasonLifestyle: () -> Unit,
    private val onOpenScheduleMemoList: () -> Unit,
    private val onOpenFamilyArchive: () -> Unit,
    private val dayKey: String,
    private val jianChu: AlmanacLexicon.JianChu?,
    private val zhiShen: AlmanacLexicon.ZhiShen?,
    private val profile: HomeProfile,
    private val isBookmarked: Boolean,
    private val lightStore: AppLightInteractionStore,
    private val onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    private val pageEdge: MutableIntState,
    // 当前展示的用语；非空时显示用语浮层。
    private val gloss: MutableState<BiographyGloss?>,
    private val onOpenCompass: () -> Unit,
    private val onCreateProfile: () -> Unit,
    private val selectedHour: MutableIntState,
    private val showsStars: MutableState<Boolean>,
    private val lightFeedback: MutableState<AppLightFeedback?>,
    // 顶栏遮罩进度，由滚动位置驱动。
    private val scrimStep: MutableState<Float>,
    private val isMonthPresented: MutableState<Boolean>,
) {

    // Declared as an operator, so a holder can call it as content(scope); the opt-in is needed for
    // LocalOverscrollConfiguration.
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // Both bounds are Dp; later they are passed to children as raw dp floats via .value, not
        // as pixels.
        val screenWidth = scope.maxWidth
        val viewportHeight = scope.maxHeight
        // 紧凑场景高度按扣除上下安全区后的可用高度计算。
        val compactSceneHeight = BiographySceneLayout.compactSceneHeight(
            (viewportHeight - LocalAppSafeInsets.current.top - LocalAppSafeInsets.current.bottom).value,
        ).dp
        // One scroll state is shared by the pull helper, the scroll content, InkTopBarScroll and
        // the gloss-closing effect below, so they all see the same offset.
        val scrollState = rememberScrollState()
        // Used both to convert the viewport height to pixels for the pull helper and as the
        // Density receiver handed to the scroll content.
        val density = LocalDensity.current
        // 底图：顶部 700dp 为天色，其余铺纸色。
        Column(modifier = Modifier.fillMaxSize()) {
            // Inside the Column this fixed height is capped by the viewport, so on a viewport
            // shorter than 700dp the sky fills the whole area and the weighted paper box below
            // gets no height.
            Box(Modifier.fillMaxWidth().height(700.dp).background(sceneModel.inkSkyTop))
            Box(Modifier.fillMaxWidth().weight(1f).background(BiographyStyle.paperDeep))
        }
        // The pull helper gets the viewport height in pixels, while the scroll content below gets
        // dp values.
        val pull = rememberAlmanacPull(
            scrollState = scrollState,
            viewportHeightPx = with(density) { viewportHeight.toPx() },
        )
        // 正文区域关闭越界滚动效果。
        CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
            // Entering the density scope makes this a Density, which is what is passed as density
            // = this.
            with(density) {
                // sceneH and screenWidth are plain dp numbers, for example a 360dp-wide screen
                // passes 360f.
                AlmanacReaderScrollContent(
                    scroll = scrollState,
                    pull = pull,
                    sceneH = compactSceneHeight.value,
                    density = this,
                    sceneModel = sceneModel,
                    screenWidth = screenWidth.value,
                    isBright = isBright,
                    weather = weather,
                    lunarDay = lunarDay,
                    isToday = isToday,
                    selectedDate = selectedDate,
                    now = now,
                    record = record,
                    selectedDay = selectedDay,
                    isPast = isPast,
                    errandModel = errandModel,
                    viewModel = viewModel,
                    pageEdge = pageEdge,
                    gloss = gloss,
                    showsStars = showsStars,
                    onOpenCompass = onOpenCompass,
                    reduceMotion = reduceMotion,
                    isTabRoot = isTabRoot,
                    onOpenSeasonLifestyle = onOpenSeasonLifestyle,
                    onOpenScheduleMemoList = onOpenScheduleMemoList,
                    onOpenFamilyArchive = onOpenFamilyArchive,
                    dayKey = dayKey,
                    jianChu = jianChu,
                    zhiShen = zhiShen,
                    profile = profile,
                    onCreateProfile = onCreateProfile,
                    isBookmarked = isBookmarked,
                    lightFeedback = lightFeedback,
                    lightStore = lightStore,
                    onOpenScheduleMemo = onOpenScheduleMemo,
                    selectedHour = selectedHour,
                )
            }
        }

        // The bar height given to InkTopBarScroll is the compact scene height computed above.
        val closeScrimHeight = compactSceneHeight
        // Remembered without keys, so the lambda keeps the state holders from the first
        // composition and reads and writes through them; the equality check skips writing an
        // unchanged step, avoiding a needless recomposition of readers of scrimStep.
        val onScrollChange = remember {
            { step: Float ->
                if (step != scrimStep.value) scrimStep.value = step
                // 滚动时收起用语浮层。
                if (gloss.value != null) gloss.value = null
            }
        }
        InkTopBarScroll(
            state = scrollState,
            barHeight = closeScrimHeight,
            onScrollChange = onScrollChange,
        )
        // Lets the long-running effect read the current gloss without restarting each time the
        // gloss changes.
        val glossProxy by rememberUpdatedState(gloss.value)
        // Keyed on scrollState, so it starts once and only restarts if a different scroll state is
        // remembered.
        LaunchedEffect(scrollState) {
            // drop(1) skips the value emitted when collection starts, so merely showing the page
            // does not clear a gloss; only later offset changes do.
            snapshotFlow { scrollState.value }
                .drop(1)
                .distinctUntilChanged()
                .collectLatest {
                    // Clears the gloss on any further scroll movement, in addition to the clearing
                    // done in onScrollChange.
                    if (glossProxy != null) gloss.value = null
                }
        }
        // Passes false for isBright rather than the page's isBright value.
        InkTopBarScrimBackdrop(
            step = scrimStep.value,
            modifier = with(scope) { Modifier.align(Alignment.TopCenter) },
            isBright = false,
        )
        // The bar reads the same scrimStep as the backdrop, so both follow the scroll together.
        AlmanacTopBar(
            step = scrimStep.value,
            isTabRoot = isTabRoot,
            isToday = isToday,
            onDismissClick = remember(onDismiss) {
                {
                    // The click is logged before the dismiss callback runs.
                    Analytics.click("top_bar_dismiss")
                    onDismiss()
                }
            },
            onTurnClick = remember(selectedDate, viewModel) {
                {
                    Analytics.click("top_bar_turn")
                    // The turn uses a fresh SeasonRuntime.now() read at click time, not the now
                    // value held by this class.
                    almanacTurnTo(
                        selectedDate = selectedDate,
                        viewModel = viewModel,
                        pageEdge = pageEdge,
                        gloss = gloss,
                        baseNow = SeasonRuntime.now(),
                    )
                }
            },
            onAlignClick = remember(viewModel) {
                {
                    Analytics.click("top_bar_align_calendar_month_to_selection")
                    // The calendar month is aligned to the selection before the sheet is
                    // presented, so the sheet opens on the selected day's month.
                    viewModel.alignCalendarMonthToSelection()
                    isMonthPresented.value = true
                }
            },
            modifier = with(scope) { Modifier.align(Alignment.TopCenter) },
        )
        // 记住最后一个非空用语，浮层退场动画期间仍有内容可显示。
        val lastGloss = remember { arrayOfNulls<BiographyGloss>(1) }
        // lastGloss is a plain array, not state, so writing it during composition triggers no
        // recomposition; it keeps the last non-null gloss while gloss.value is already null during
        // the exit animation.
        if (gloss.value != null) {
            lastGloss[0] = gloss.value
        }
        // zIndex 5 lifts the overlay above siblings that keep the default zIndex 0, including ones
        // drawn after it.
        val glossModifier = with(scope) { Modifier.align(Alignment.BottomCenter) }.zIndex(5f)
        // Enter slides up from half the overlay's height with a fade over 360ms; exit reverses
        // that over 200ms, for example a 200px overlay starts or ends 100px lower.
        AnimatedVisibility(
            visible = gloss.value != null,
            modifier = glossModifier,
            enter = slideInVertically(
                animationSpec = tween(360, easing = EaseOut),
                initialOffsetY = { it / 2 },
            ) + fadeIn(animationSpec = tween(360), initialAlpha = 0f),
            exit = slideOutVertically(
                animationSpec = tween(200, easing = EaseOut),
                targetOffsetY = { it / 2 },
            ) + fadeOut(animationSpec = tween(200), targetAlpha = 0f),
        ) {
            // almanacGlossSlot returns a function of the AnimatedVisibility scope, which is
            // invoked immediately with this.
            almanacGlossSlot(lastGloss, isTabRoot, gloss)(this)
        }
        // The completion reads lightFeedback and writes any change back through the remembered
        // callback.
        AppLightCompletion(
            feedback = lightFeedback.value,
            onFeedbackChange = remember { { feedback: AppLightFeedback? -> lightFeedback.value = feedback } },
            accent = BiographyStyle.vermilion,
        )
        // The month sheet has a single 590dp detent, used both as the only stop and as the initial
        // one.
        val monthSheetContentHeight = 590.dp
        // onPresentedChange writes back into isMonthPresented, so a dismissal from inside the
        // modal also resets the flag the align action sets.
        AppModal(
            presented = isMonthPresented.value,
            onPresentedChange = remember { { visible: Boolean -> isMonthPresented.value = visible } },
            configuration = AppModalConfiguration(
                detents = listOf(AppModalDetent.Height(monthSheetContentHeight)),
                initialDetent = AppModalDetent.Height(monthSheetContentHeight),
            ),
            tintPrimary = BiographyStyle.vermilion,
        ) {
            // almanacMonthSlot builds a composable lambda that is called at once with (); it
            // receives isMonthPresented, pageEdge and gloss.
            almanacMonthSlot(
                viewModel = viewModel,
                selectedDate = selectedDate,
                isMonthPresented = isMonthPresented,
                pageEdge = pageEdge,
                gloss = gloss,
            )()
        }
    }
}

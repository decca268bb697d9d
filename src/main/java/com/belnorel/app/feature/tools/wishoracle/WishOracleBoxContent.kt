/*
 * Lays out the wish-oracle screen as stacked layers inside a BoxWithConstraints: a two-tone
 * background, a pull-stretch scrolling column that hosts the scene, a top-bar scrim with the top
 * bar over it, and a bottom card for the drawn result. The scroll position feeds InkTopBarScroll,
 * which writes a step into scrimStepState, and both the scrim backdrop and TopBar read that same
 * value. Later siblings draw above earlier ones, and the result card is lifted further with zIndex
 * 5.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.biography.ink.getInkSkyTop
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.ink.InkTopBarScroll
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.PullStretchScrollColumn
import com.belnorel.app.shared.TopPullStretchState

import java.time.Instant

@Composable
internal fun BoxWithConstraintsScope.WishOracleBoxContent(
    scrollState: ScrollState,
    pullStretch: TopPullStretchState,
    profile: HomeProfile,
    isProfilePickerPresented: Boolean,
    onToggleProfilePicker: () -> Unit,
    onDismiss: () -> Unit,
    onCreateProfile: () -> Unit,
    sceneModel: BiographySceneModel,
    oracleState: WishOracleState,
    sceneNow: Instant,
    scene: @Composable (WishOracleSceneArgs) -> Unit,
    bookState: MutableState<TodayDayBook?>,
    lightRecordsState: State<List<AppLightInteractionRecord>>,
    scrimStepState: MutableState<Float>,
) {
    // The scene takes 46% of the available height, so an 800.dp screen gives 368.dp. The same
    // value is the scroll band over which the scrim step is computed.
    val sheetHeight = maxHeight * 0.46f
    val fscaleW = maxWidth
    val safe = LocalAppSafeInsets.current
    val insetTop = safe.top
    val model = sceneModel
    Column(Modifier.fillMaxSize()) {
        // The sky band has a fixed 700.dp height, and the paper box fills whatever height is left
        // below it. On screens shorter than 700.dp, the paper box gets no height.
        Box(Modifier.fillMaxWidth().height(700.dp).background(getInkSkyTop(model)))
        Box(Modifier.fillMaxWidth().weight(1f).background(BiographyStyle.paperDeep))
    }
    PullStretchScrollColumn(
        state = scrollState,
        stretch = pullStretch,
        modifier = Modifier.fillMaxSize(),
        contentModifier = Modifier.imePadding(),
    ) {
        // Dp values are passed on as raw floats through .value. The call returns a function, which
        // is then invoked with the column's own scope.
        WishOracleSceneColumn(
            state = oracleState,
            sceneModel = sceneModel,
            width = fscaleW.value,
            sceneH = sheetHeight.value,
            topInset = insetTop.value,
            sceneNow = sceneNow,
            scene = scene,
            pullStretch = pullStretch,
            bookState = bookState,
            onCreateProfile = onCreateProfile,
            lightRecords = lightRecordsState,
        )(this)
    }
    // 顶栏遮罩随滚动进度变化。
    InkTopBarScroll(state = scrollState, bandPx = sheetHeight) { step ->
        if (step != scrimStepState.value) scrimStepState.value = step
    }
    // The scrim is drawn after the scroll column so it covers the content. It comes before TopBar
    // so the bar's own content stays on top.
    InkTopBarScrimBackdrop(scrimStepState.value, Modifier, false)
    TopBar(
        profile = profile,
        step = scrimStepState.value,
        insetTop = insetTop,
        isPickerPresented = isProfilePickerPresented,
        onToggle = onToggleProfilePicker,
        onDismiss = onDismiss,
        onCreateProfile = onCreateProfile,
    )
    // 抽签结果卡片：绝对底定浮层，滑入/滑出走 AnimatedVisibility（支持退出动画）。
    // 内容必须穿透到 transition 闭包里（最后一个掷签退出时 gloss 已 null，
    // 退出期间需用上一次的 gloss 持续渲染直至动画结束）。
    Box(Modifier.fillMaxSize().zIndex(5f), contentAlignment = Alignment.BottomCenter) {
        // A single-slot array is kept across recompositions to hold the last non-null gloss.
        val lastGloss = remember { arrayOfNulls<WishOracleGloss>(1) }
        // Writing into the array is not observed state, so this update during composition does not
        // trigger another recomposition.
        if (oracleState.gloss != null) lastGloss[0] = oracleState.gloss
        AnimatedVisibility(
            visible = oracleState.gloss != null,
            enter = slideInVertically(animationSpec = tween(220)) { it } + fadeIn(animationSpec = tween(220)),
            exit = slideOutVertically(animationSpec = tween(200)) { it } + fadeOut(animationSpec = tween(200)),
        ) {
            // The overlay receives the slot rather than the gloss itself. This lets it keep
            // rendering the retained value while oracleState.gloss is already null during the exit
            // animation.
            WishOracleGlossOverlay(lastGloss, oracleState)(this)
        }
    }
}

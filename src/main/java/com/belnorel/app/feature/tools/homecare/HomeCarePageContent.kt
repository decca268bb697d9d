/*
 * Builds the home-care screen as stacked layers inside a BoxWithConstraintsScope: a fixed two-tone
 * background, a pull-stretch scrolling column of cards, then the top bar, the gloss overlay and
 * the light-completion feedback drawn over them. The caller owns all shared state and passes it in
 * as MutableState or SnapshotStateMap. Tapping a room writes selectedArea and gloss, scrolling
 * writes scrimStep and closes gloss, and cycling an action bumps actionOverrides for the selected
 * area. The term-task and action cards both complete through done(...) with the same dayKey,
 * records, store, owner, clock and feedback state, and the undo row removes the day's record
 * through lightStore.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.season.SeasonTermContext
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.ink.InkTopBarScroll
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.PullStretchScrollColumn
import com.belnorel.app.shared.TopPullStretchState

import java.time.Instant

// HomeCare 主体：天空/纸背景 + 可拉伸滚动内容 + 顶部栏 + gloss 卡片 + 点亮反馈。
@Composable
internal fun BoxWithConstraintsScope.HomeCarePageContent(
    insets: SafeInsets,
    scroll: ScrollState,
    pullStretch: TopPullStretchState,
    termIndex: Int,
    phase: Double,
    lights: Map<HomeCareArea, HomeCareRoomLight>,
    segment: HomeCareTimeSegment,
    season: BiographySceneModel.Season,
    view: android.view.View,
    selectedArea: MutableState<HomeCareArea>,
    gloss: MutableState<HomeCareGloss?>,
    termName: String,
    context: SeasonTermContext,
    todayCompletedAreas: List<HomeCareArea>,
    hasAnyLight: Boolean,
    now: MutableState<Instant>,
    reduceMotion: Boolean,
    dayKey: String,
    recentRecords: List<AppLightInteractionRecord>,
    currentAction: HomeCareAction,
    selectedCompletionPayload: HomeCareCompletionPayload?,
    selectedCompletion: AppLightInteractionRecord?,
    lightStore: AppLightInteractionStore,
    ownerID: String,
    nowProvider: () -> Instant,
    lightFeedback: MutableState<AppLightFeedback?>,
    actionOverrides: SnapshotStateMap<HomeCareArea, Int>,
    termTask: HomeCareTermTask,
    isTermTaskDone: Boolean,
    termSubjectID: String,
    onOpenSeasonLifestyle: () -> Unit,
    onOpenCompass: () -> Unit,
    onOpenHomeArrangement: () -> Unit,
    scrimStep: MutableState<Float>,
    onDismiss: () -> Unit,
) {
    // 房间剖面高度 = 去掉顶底安全区后可用高度的 46%。
    val availableForLayout = maxHeight - insets.top - insets.bottom
    // Example: with maxHeight 800dp, top inset 40dp and bottom inset 20dp, 740dp is left and heroH
    // is 340.4dp. The same value sizes RoomProfile and RoomButtons and is the scroll distance
    // handed to InkTopBarScroll.
    val heroH: Dp = availableForLayout * 0.46f
    // This background does not scroll, because it is a sibling of the scroll column and is drawn
    // first, underneath it.
    Column(Modifier.fillMaxSize()) {
        // hero 区天空背景
        Box(Modifier.fillMaxWidth().height(700.dp).background(InkPalette(termIndex, phase).skyTop.color))
        Box(Modifier.fillMaxWidth().weight(1f).background(BiographyStyle.paperDeep))
    }
    // The scroll state given here is the same one InkTopBarScroll reads, so content position and
    // top-bar fade stay in step.
    PullStretchScrollColumn(
        scroll,
        pullStretch,
        Modifier.fillMaxSize()
    ) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        // insets.top plus 60dp pushes the first card below the status bar and the top-bar row,
        // which is drawn over this column.
        androidx.compose.foundation.layout.Spacer(Modifier.height(insets.top + 60.dp))

        // The column pads 16dp on each side, so the profile width is maxWidth minus 32dp to fit
        // inside that padding.
        RoomProfile(
            width = maxWidth - 32.dp,
            heightHint = heroH,
            lights = lights,
            segment = segment,
            phase = phase,
            season = season,
            termIndex = termIndex
        )

        androidx.compose.foundation.layout.Spacer(Modifier.height(18.dp))

        // A tap logs the click, plays a CONFIRM haptic and selects the area, which also changes
        // the area the action card and its completion use. It then opens a gloss with
        // completionLine left null.
        RoomButtons(
            heroHeight = heroH,
            segment = segment,
            seasonRaw = season.raw,
            onTap = { area ->
                Analytics.click("homecare_room_card")
                view.performHapticFeedback(android.view.HapticFeedbackConstants.CONFIRM)
                selectedArea.value = area
                gloss.value = HomeCareGloss(
                    area = area,
                    seasonOrTermName = termName,
                    arrangement = context.arrangementPlan(area),
                    completionLine = null,
                    actionTitle = HomeCareCopy.action(area, segment, season.raw)
                )
            }
        )

        androidx.compose.foundation.layout.Spacer(Modifier.height(18.dp))

        // 时令提示卡
        SeasonHintCard(lines = homeCareSeasonHintLines(termName, context, todayCompletedAreas, hasAnyLight))

        androidx.compose.foundation.layout.Spacer(Modifier.height(14.dp))

        // 时令安居任务卡（term 粒度；完成按子项 subjectID 写入）
        TermTaskCard(
            info = HomeCareTermTaskInfo(
                termName = termName,
                subjectID = termSubjectID,
                taskOverride = null,
                seed = null
            ),
            task = termTask,
            isDone = isTermTaskDone,
            now = now.value,
            reduceMotion = reduceMotion,
            onComplete = { payload -> done(payload, dayKey, recentRecords, lightStore, ownerID, nowProvider, lightFeedback) },
            onOpenSeasonLifestyle = onOpenSeasonLifestyle,
            onOpenCompass = onOpenCompass,
            onOpenHomeArrangement = onOpenHomeArrangement
        )

        // The action card below completes under the subkey "subjectID|segment.raw|n". Here n is
        // the area's actionOverrides entry, or 0 if it has none. After two cycles on one area n is
        // 2, so each cycled action for the same segment records under a different subkey.
        androidx.compose.foundation.layout.Spacer(Modifier.height(14.dp))

        // 当前动作卡
        ActionCard(
            area = selectedArea.value,
            season = season,
            segment = segment,
            action = currentAction,
            records = recentRecords,
            todayCompletion = selectedCompletionPayload,
            now = now.value,
            reduceMotion = reduceMotion,
            onComplete = {
                val area = selectedArea.value
                val subkey = area.subjectID + "|" + segment.raw + "|" + (actionOverrides[area] ?: 0)
                done(HomeCareCompletionPayload(area = area, segment = segment, subkey = subkey), dayKey, recentRecords, lightStore, ownerID, nowProvider, lightFeedback)
            },
            onOpenCompass = onOpenCompass,
            onOpenRoomArrangements = onOpenHomeArrangement,
            onCycleAction = {
                val area = selectedArea.value
                actionOverrides[area] = (actionOverrides[area] ?: 0) + 1
            }
        )

        androidx.compose.foundation.layout.Spacer(Modifier.height(14.dp))

        // 底部撤销条（今天已点亮时显示）
        if (selectedCompletion != null) {
            // The row shows only when the selected area already has a completion. Undo removes by
            // the record's own subjectID and subjectType, for this dayKey under
            // HomeCareLight.dayRule(), and passes no slot key.
            UndoLastLightRow(completion = selectedCompletion, now = now.value, reduceMotion = reduceMotion) {
                lightStore.remove(
                    records = recentRecords,
                    rule = HomeCareLight.dayRule(),
                    subjectID = selectedCompletion.subjectID,
                    subjectType = selectedCompletion.subjectType,
                    dayKey = dayKey,
                    slotKey = null
                ) { completed ->
                    if (completed) {
                        // Only a successful removal resets the override, setting the area's subkey
                        // counter back to 0. The area is looked up from the removed record's
                        // subjectID.
                        actionOverrides[HomeCareArea.fromSubjectID(selectedCompletion.subjectID)] = 0
                    }
                }
            }
        }

        // The bottom spacer gives the last card clearance from the screen edge when scrolled to
        // the end.
        androidx.compose.foundation.layout.Spacer(Modifier.height(28.dp))
    }
    }
    // 顶部栏背景随滚动显现：滚动时更新 scrimStep，并收起 gloss 卡片。
    InkTopBarScroll(scroll, heroH) { step ->
        if (step != scrimStep.value) scrimStep.value = step
        // Both writes are guarded, so the callback changes state only when the value actually
        // differs, which avoids needless recomposition. Any scroll event closes an open gloss.
        if (gloss.value != null) gloss.value = null
    }
    // collapsed is always false here, so only scrimStep drives the backdrop's visibility.
    InkTopBarScrimBackdrop(chromeAlpha = scrimStep.value, collapsed = false)
    // The row is offset by insets.top and drawn after the scroll column, so it floats over the
    // content.
    Row(
        modifier = Modifier
            .padding(top = insets.top)
            .fillMaxWidth()
            .height(AppTopBarMetrics.height)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // scrimStep > 0.5 时返回按钮切换为深色样式
        InkTopBarBackButton(
        onClick = {
            Analytics.click("top_bar_dismiss")
            onDismiss()
        },
        onDark = scrimStep.value > 0.5f
    )
        // The title's alpha equals scrimStep, so it is invisible at 0 and fades in as the backdrop
        // appears.
        Text(
            "安居雅事",
            style = TodayType.serif(17f, bold = true),
            color = BiographyStyle.ink,
            modifier = Modifier.alpha(scrimStep.value)
        )
    }

    // gloss 阅读层：点房间卡弹出/点遮罩收起
    HomeCareGlossHost(
        gloss = gloss.value,
        onDismiss = { gloss.value = null }
    )
    // It is drawn last, on top of everything. It receives the current feedback and a setter, so it
    // can replace or clear lightFeedback itself.
    AppLightCompletion(lightFeedback.value, { lightFeedback.value = it }, BiographyStyle.vermilion)
}

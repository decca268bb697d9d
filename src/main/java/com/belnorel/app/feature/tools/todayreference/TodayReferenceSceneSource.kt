/*
 * makeToday builds a scene model from the day book's scene, which may be null, and a fallback day
 * master string. Art then draws that model with a layout, pose, ramp value and walk phase.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.belnorel.app.core.api.TodayDayBook

/** 今日页的画面从这里来——实现可经 TodayReferencePorts 注入；缺省是 FallbackTodayReferenceSceneSource。 */
interface TodayReferenceSceneSource {
    @Composable
    fun Art(
        scene: TodayReferenceSceneModel,
        layout: TodayReferenceSceneLayout,
        birthRampPROutput: Float,
        pose: TodayReferenceDeerPose,
        walkPhase: Double,
        modifier: Modifier,
    )

    fun makeToday(scene: TodayDayBook.Scene?, fallbackDayMaster: String): TodayReferenceSceneModel
}

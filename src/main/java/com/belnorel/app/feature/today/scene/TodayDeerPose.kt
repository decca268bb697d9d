package com.belnorel.app.feature.today.scene

/** 鹿的姿态采样 */
class TodayDeerPose(
    val footX: Float,      // 足部位置
    val footY: Float,
    val facingRight: Boolean,
    val walking: Boolean,
    val gaitPhase: Double,
    val atHome: Double,
)

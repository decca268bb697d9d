/*
 * Shared launch timing constants. The first-screen gate reads the last four: it polls every 50 ms,
 * credits at most 0.1 s per tick, and stops at 3.0 s credited or 20.0 s of wall time.
 */
package com.belnorel.app.root

object LaunchTiming {
    const val minimumLaunchSeconds = 1.8
    const val launchLeaveSeconds = 1.4
    const val sessionPhaseAnimationMillis = 340
    const val minimumDurationAnimationMillis = 420
    const val launchDismissAnimationMillis = 150
    /** 预热延迟（毫秒） */
    const val prewarmDelayMillis = 250L
    /** 首屏数据等待上限（秒）：各项首屏就绪即各自放入，本值只是等待的上限 */
    const val firstScreenWaitSeconds = 3.0
    /** 门循环轮询步长（毫秒） */
    const val gateTickMillis = 50L
    /** 单步挂钟计入上限（秒） */
    const val gateMaxCreditPerTickSeconds = 0.1
    /** 首屏就绪条件不满足时的挂钟硬上限（秒） */
    const val firstScreenHardLimitSeconds = 20.0
}

/*
 * Launches biography-card and day-book warmups in the given scope, then polls the port's wenDao
 * check on the injected clock until all three are ready or a cap is hit. The launched coroutines
 * set local flags that the loop reads. Returns true only when a cap ended the wait.
 */
package com.belnorel.app.root

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 首屏数据门：小传卡 . 今日参考日书 . 问道首页内容 各自独立就绪。
 *  到达等待上限时返回 true，未就绪的卡片继续后台加载。 */
suspend fun runFirstScreenGate(
    scope: CoroutineScope,
    clock: LaunchClock,
    profile: WarmupProfile,
    content: RootContentPort,
    trace: LaunchTrace = LaunchTrace.Noop,
): Boolean {
    val endScope = trace.begin("首屏数据预热（等待上限 ${fmt(LaunchTiming.firstScreenWaitSeconds)}s）")
    var biographyReady = false
    var dayBookReady = false
    var wenDaoLogged = false
    if (profile.isPreview) {
        biographyReady = true
        trace.mark("首屏数据：示例档案，无小传卡，跳过")
    } else {
        scope.launch {
            // There is no runCatching here, so if warming throws, the flag stays false and the
            // gate waits until a cap.
            content.warmBiographyCard()
            biographyReady = true
            trace.mark("首屏数据：小传卡就绪")
        }
    }
    // 无出生时辰时跳过日书预热，直接视为就绪
    if (profile.hasBirthTime) {
        scope.launch {
            // A day-book failure is swallowed, so the flag is still set and a failure never holds
            // the gate.
            runCatching { content.warmDayBook() }
            dayBookReady = true
            trace.mark("首屏数据：今日参考日书就绪")
        }
    } else {
        dayBookReady = true
    }
    var target = LaunchTiming.firstScreenWaitSeconds
    var waited = 0.0
    // 等待以挂钟小步累计，每步计入不超过上限；另有挂钟硬上限兜底
    val hardDeadline = clock.nowMillis() + (LaunchTiming.firstScreenHardLimitSeconds * 1000).toLong()
    while (waited < target && clock.nowMillis() < hardDeadline) {
        val wenDaoReady = content.wenDaoUsesRemoteContent()
        // 问道首页内容首次就绪时只记录一次
        if (wenDaoReady && !wenDaoLogged) {
            trace.mark("首屏数据：问道首页内容就绪")
            wenDaoLogged = true
        }
        val ready = biographyReady && dayBookReady && wenDaoReady
        if (ready) break
        val before = clock.nowMillis()
        // Cancellation closes the trace segment here and then propagates, so the caller does not
        // treat the gate as finished.
        try { clock.delayMillis(LaunchTiming.gateTickMillis) } catch (e: CancellationException) { endScope(); throw e }
        // A 50 ms tick that actually takes 400 ms credits only 0.1 s, so the 3.0 s soft cap needs
        // at least 30 ticks.
        val elapsed = minOf(
            (clock.nowMillis() - before).toDouble() / 1000.0,
            LaunchTiming.gateMaxCreditPerTickSeconds,
        )
        waited += elapsed
    }
    val reachedCap = waited >= target || clock.nowMillis() >= hardDeadline
    endScope()
    if (reachedCap) {
        trace.mark(
            "首屏数据：到达等待上限，未就绪的卡片进入后自行继续加载 " +
                "小传=${biographyReady} 日书=${dayBookReady} 问道=${content.wenDaoUsesRemoteContent()}"
        )
    }
    return reachedCap
}

/** 未看过引导且没有正式档案时需要显示引导 */
fun needsIntro(introSeen: Boolean, hasFormalProfile: Boolean): Boolean =
    !introSeen && !hasFormalProfile

/**
 * Drops the fraction for whole numbers, so 3.0 gives "3" and 2.5 gives "2.5".
 */
private fun fmt(value: Double): String =
    if (value == value.toLong().toDouble()) value.toLong().toString() else value.toString()

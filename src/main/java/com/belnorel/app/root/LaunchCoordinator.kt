/*
 * Runs the cold-launch cover. start() launches separate coroutines on the given scope: a delayed
 * content prewarm, session bootstrap, a minimum-stay timer, a session-phase mirror that warms the
 * biography card on the first home phase, and season refreshes on later user-session versions.
 * Every state change goes through mutate. When shouldShowLaunch turns false during Loading, the
 * coordinator either shows the intro or begins the timed leave, which ends by marking the cover
 * removed.
 */
package com.belnorel.app.root

import com.belnorel.app.core.session.AppPhase
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * 冷启动编排：后台预热 / 最短停留 / 首帧小传 / 会话就绪与图层解除的顺序。
 */
class LaunchCoordinator(
    private val scope: CoroutineScope,
    private val clock: LaunchClock,
    private val session: RootSessionPort,
    private val content: RootContentPort,
    private val introMemory: LaunchIntroSeenStore,
    private val reporter: ColdLaunchReporter,
    private val trace: LaunchTrace = LaunchTrace.Noop,
) {
    /**
     * Seeded with the session's current phase, so the first state already matches the session
     * before any collector runs.
     */
    private val _state = MutableStateFlow(
        LaunchState(sessionPhase = session.phase.value),
    )
    val state: StateFlow<LaunchState> = _state

    /** RootView 占位文案，直接透传会话的状态文本 */
    val statusText: StateFlow<String>
        get() = session.statusText

    /**
     * Makes start() a no-op after its first call, so each coroutine below is launched once per
     * instance.
     */
    private var started = false
    private var leaveJob: Job? = null

    fun start() {
        if (started) return
        started = true

        trace.mark("RootView \u51fa\u73b0")

        scope.launch {
            try {
                // A cancelled delay returns without prewarming, unlike the leave delay below.
                clock.delayMillis(250)
            } catch (_: CancellationException) {
                return@launch
            }
            content.prewarmWenDao()
        }

        scope.launch {
            // The season session is updated both before and after bootstrap, so content sees the
            // session state on each side of it.
            content.updateSeasonSession()
            session.bootstrap()
            content.updateSeasonSession()
        }

        scope.launch {
            try {
                clock.delayMillis(1800)
            } catch (_: CancellationException) {
                return@launch
            }
            trace.mark("\u542f\u52a8\u9875\u6700\u77ed\u505c\u7559 1.8s \u5df2\u6ee1")
            mutate { it.copy(hasMetMinimumLaunchDuration = true) }
        }

        // 会话首次进入 home 且小传尚未预热时，等首屏预热闸门完成后再标记预热完成。
        scope.launch {
            // If a new phase arrives while the gate is still suspended, collectLatest cancels this
            // block and the warmed flag stays false. A later home phase then retries the gate.
            session.phase.collectLatest { nextPhase ->
                mutate { it.copy(sessionPhase = nextPhase) }
                if (nextPhase != AppPhase.home || _state.value.hasWarmedBiographyCard) return@collectLatest

                val profile = session.selectedProfileForWarmup()
                runFirstScreenGate(
                    scope,
                    clock,
                    profile,
                    content,
                    trace,
                )
                mutate { it.copy(hasWarmedBiographyCard = true) }
            }
        }

        scope.launch {
            var first = true
            // The first collected value is skipped, since the coroutine above already updates the
            // season session around bootstrap.
            session.userSessionVersion.collect {
                if (first) {
                    first = false
                    return@collect
                }
                content.updateSeasonSession()
            }
        }
    }

    fun onIntroFinished() {
        introMemory.seen = true
        beginLaunchLeave()
    }

    /**
     * Calls the handler only when shouldShowLaunch differs between the old and new state. The
     * handler may call mutate again, which re-runs this check.
     */
    private inline fun mutate(transform: (LaunchState) -> LaunchState) {
        val before = _state.value
        val after = transform(before)
        _state.value = after
        if (before.shouldShowLaunch != after.shouldShowLaunch) {
            onShouldShowLaunchChanged(after.shouldShowLaunch)
        }
    }

    private fun onShouldShowLaunchChanged(show: Boolean) {
        val s = _state.value
        trace.mark(
            "\u542f\u52a8\u9875\u662f\u5426\u7ee7\u7eed\u76d6\u7740=$show" +
                "\uff08\u6700\u77ed\u505c\u7559\u5df2\u6ee1=${s.hasMetMinimumLaunchDuration} " +
                "\u5c0f\u4f20\u9884\u70ed\u5b8c\u6210=${s.hasWarmedBiographyCard} " +
                "\u4f1a\u8bdd\u9636\u6bb5=${s.sessionPhase}\uff09",
        )
        // Only a drop to false while still Loading proceeds, so later flips after Intro or Leaving
        // do nothing.
        if (show || s.launchPhase != LaunchPhase.Loading) return

        if (needsIntro(introMemory.seen, session.hasFormalProfile())) {
            mutate { it.copy(launchPhase = LaunchPhase.Intro) }
        } else {
            beginLaunchLeave()
        }
    }

    private fun beginLaunchLeave() {
        // Both onIntroFinished and the shouldShowLaunch path reach here, so a repeat call after
        // Leaving is ignored.
        if (_state.value.launchPhase == LaunchPhase.Leaving) return
        mutate { it.copy(launchPhase = LaunchPhase.Leaving) }
        trace.mark("\u96fe\u5f00\u59cb\u6563\uff08\u542f\u52a8\u9875\u9000\u573a\u5f00\u59cb\uff09")

        leaveJob = scope.launch {
            try {
                clock.delayMillis(1400)
            } catch (_: CancellationException) {
                // 取消时也照常移除启动页
            }
            // 第五个字段置 true：启动页已移除
            mutate { it.copy(it.sessionPhase, it.hasMetMinimumLaunchDuration, it.hasWarmedBiographyCard, it.launchPhase, true) }
            trace.mark("\u542f\u52a8\u9875\u5df2\u79fb\u9664\uff0c\u4eca\u65e5\u9875\u53ef\u4ea4\u4e92")
            // Reporting, session settling and stopping the watchdog all run after the removed flag
            // is published.
            reporter.coldLaunchFinished()
            session.markLaunchSettled()
            trace.stopStallWatchdog()
        }
    }
}

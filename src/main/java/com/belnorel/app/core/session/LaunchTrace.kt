/*
 * Logs startup milestones with the time since the process started. It can also time a span through
 * a returned closure.
 */
package com.belnorel.app.core.session

import android.os.Process
import android.os.SystemClock
import android.util.Log

object LaunchTrace {
    private const val TAG = "Launch"
    val elapsedMs: Int
        get() = (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()).coerceAtLeast(0L).toInt()
    val stamp: String get() = "+${elapsedMs}ms"

    fun mark(event: String) {
        Log.i(TAG, "[启动 $stamp] $event")
    }

    /**
     * Call the returned function once, when the span ends. If it runs 250 ms later, it logs a
     * duration of 250ms.
     */
    fun begin(event: String): () -> Unit {
        val start = System.nanoTime()
        mark("$event 开始")
        return {
            val ms = ((System.nanoTime() - start) / 1_000_000).toInt()
            mark("$event 结束，耗时 ${ms}ms")
        }
    }

    // 卡顿看门狗为空实现。
    fun startStallWatchdog() {}
    fun stopStallWatchdog() {}
}

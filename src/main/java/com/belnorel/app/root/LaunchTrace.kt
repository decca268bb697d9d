/*
 * A tracing hook for launch timing. Noop's begin returns an empty closer, so callers can always
 * invoke the returned function without checking.
 */
package com.belnorel.app.root

/** 启动计时追踪；Noop 为不做任何事的实现 */
interface LaunchTrace {
    /** 标注一个耗时段；返回的函数在该段结束时调用 */
    fun begin(event: String): () -> Unit
    /** 标注一个阶段 */
    fun mark(event: String)
    /** 开启停滞看门 */
    fun startStallWatchdog()
    /** 停止停滞看门 */
    fun stopStallWatchdog()

    object Noop : LaunchTrace {
        override fun begin(event: String): () -> Unit = {}
        override fun mark(event: String) {}
        override fun startStallWatchdog() {}
        override fun stopStallWatchdog() {}
    }
}

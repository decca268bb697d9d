/*
 * Keeps one replaceable, process-wide stream executor; the default builds a new OkHttp executor on
 * the shared session for each open call.
 */
package com.belnorel.app.core.network

/**
 * 进程级注册点：流式执行器。
 *
 * 默认值在每次调用时走真实 OkHttp 流式执行器；可在该进程内替换为其他实现。
 */
object AppNetworkStreaming {
    /**
     * Volatile, so a replacement set on one thread is seen by later callers on any thread.
     */
    @Volatile
    var executor: AppStreamExecutor = object : AppStreamExecutor {
        override suspend fun open(request: AppHttpRequest): AppStreamResponse =
            OkHttpStreamExecutor(AppURLSession.shared).open(request)
    }
}

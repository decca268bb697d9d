/*
 * Turns a streamed HTTP response into a flow of text lines. The request is opened through an
 * executor. An anonymous session that gets a 401 may be renewed once and the request resent.
 * Non-2xx statuses are rejected. Lines are then read on the IO dispatcher and sent downstream one
 * by one. A watcher coroutine cancels the response when collection is cancelled, and the outer
 * finally closes the response on every exit path.
 */
package com.belnorel.app.core.network

import com.belnorel.app.core.analytics.AnalyticsNetworkMonitor
import com.belnorel.app.core.session.UserSession
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 按行读取的流式响应；renewOnUnauthorized 时匿名会话遇 401 会续期后重发一次。
 * [ensureAccessToken] is another name for [renewOnUnauthorized].
 */
fun AppNetworkClient.streamLines(
    request: AppHttpRequest,
    session: UserSession? = null,
    renewOnUnauthorized: Boolean = false,
    executor: AppStreamExecutor = AppNetworkStreaming.executor,
    ensureAccessToken: Boolean = false,
): Flow<String> = channelFlow {
    var response = executor.open(request)
    try {
        if ((renewOnUnauthorized || ensureAccessToken) && response.statusCode == 401 && session != null) {
            if (
                session.isAnonymous &&
                !request.path.endsWith("/user/anonymous/login")
            ) {
                // The first response is closed before renewal; the retry sends a copy of the
                // request carrying the renewed authorization, and there is no further retry.
                response.close()
                val renewed = renewalCenter.renew(session)
                val retry = request.copyRequest().also { applyAuthorization(renewed, it) }
                response = executor.open(retry)
            }
        }

        // A retry that fails again, for example with another 401, ends here as a server-status
        // error.
        if (response.statusCode !in 200..299) {
            throw AppNetworkError.serverStatus(response.statusCode)
        }
        // 独立 watcher：协程被取消时同步取消上游流。
        val cancelWatcher = launch {
            try {
                awaitCancellation()
            } finally {
                response.cancel()
            }
        }
        try {
            withContext(Dispatchers.IO) {
                while (true) {
                    val line = try {
                        // A null line means the stream has ended and finishes the flow normally.
                        response.body.readUtf8Line() ?: break
                    } catch (error: IOException) {
                        // A read failure after cancellation is reported as cancellation rather
                        // than mapped to a network error.
                        if (!isActive) throw CancellationException("流已取消")
                        throw OkHttpNetworkExecutor.mapTransportError(error, AnalyticsNetworkMonitor.shared.currentType == "none")
                    }
                    send(line)
                }
            }
        } finally {
            // Cancelling the watcher runs its finally block, so response.cancel() is called on
            // normal completion too, before close.
            cancelWatcher.cancel()
        }
    } finally {
        response.close()
    }
}

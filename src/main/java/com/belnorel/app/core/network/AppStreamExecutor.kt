/*
 * Opens a request as a streaming response; streamLines takes an executor as a parameter.
 */
package com.belnorel.app.core.network

/** 建立流式响应的执行器。 */
interface AppStreamExecutor {
    @Throws(AppNetworkError::class, URLError::class)
    suspend fun open(request: AppHttpRequest): AppStreamResponse
}

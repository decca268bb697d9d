/*
 * Pairs a status code with a body source and hands cancel and close to caller-supplied callbacks,
 * which do nothing by default.
 */
package com.belnorel.app.core.network

import java.io.Closeable
import okio.BufferedSource

/** 已建立的流式响应：状态码 + 按行读取的源 + 取消与关闭钩子。 */
class AppStreamResponse(
    val statusCode: Int,
    val body: BufferedSource,
    private val onCancel: () -> Unit = {},
    private val onClose: () -> Unit = {},
) : Closeable {
    fun cancel() = onCancel()
    override fun close() = onClose()
}

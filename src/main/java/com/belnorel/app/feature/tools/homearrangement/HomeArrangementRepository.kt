package com.belnorel.app.feature.tools.homearrangement

import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException

/** 执行 [block]：协程取消照常抛出，其它异常返回 null */
internal suspend fun <T> runCatchingNonCancel(block: suspend () -> T): T? =
    try { block() } catch (e: CancellationException) { throw e } catch (e: Throwable) { null }

/** 以 UTF-8 编码追加字符串 */
internal fun ByteArrayOutputStream.appendUTF8(s: String) { write(s.toByteArray(Charsets.UTF_8)) }

/*
 * Treats a tab or any Unicode space-separator character as a space, and runs a block into a Result
 * while letting coroutine cancellation escape.
 */
package com.belnorel.app.feature.tools.dreamjournal

import java.util.concurrent.CancellationException

// 12 is Character.SPACE_SEPARATOR.
internal fun Char.isSpaceSeparator(): Boolean =
    this == '\t' || Character.getType(this) == 12

private suspend inline fun <T> runCatchingCancellable(block: () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        Result.failure(error)
    }

/*
 * Suspends until a deferred nullable result completes, then returns it.
 */
package com.belnorel.app.feature.season

import kotlinx.coroutines.Deferred

private class AwaitOrNullTask<T>(private val task: Deferred<T?>) {
    suspend fun run(): T? = task.await()
}

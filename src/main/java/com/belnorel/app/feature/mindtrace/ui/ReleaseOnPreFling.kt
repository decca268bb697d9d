/*
 * Exposes a module-internal suspending extension that only awaits PullStretchState.release() and
 * returns its result.
 */
package com.belnorel.app.feature.mindtrace.ui

internal suspend fun PullStretchState.releaseOnPreFling() = release()

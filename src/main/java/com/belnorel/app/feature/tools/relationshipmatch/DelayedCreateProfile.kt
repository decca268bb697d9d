/*
 * Calls onCreateProfile after 300 ms; cancelling the coroutine first skips it.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.coroutines.delay

private class DelayedCreateProfile(
    private val onCreateProfile: () -> Unit,
) {
    suspend fun run() {
        delay(300)
        onCreateProfile()
    }
}

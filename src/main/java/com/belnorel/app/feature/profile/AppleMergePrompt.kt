package com.belnorel.app.feature.profile

import kotlinx.coroutines.CompletableDeferred

/** A pending merge question whose answer a caller suspends on until [answer] is called. */
internal class AppleMergePrompt(val profileCount: Int) {
    private val answer = CompletableDeferred<Boolean>()

    suspend fun await(): Boolean = answer.await()

    fun answer(merge: Boolean) {
        answer.complete(merge)
    }
}

/*
 * Singleton one-shot flag: stage() raises it, and consume() returns it then clears it, so later
 * consumes return false until staged again.
 */
package com.belnorel.app.feature.tools.relationshipmatch

internal object RelationshipMatchDemoTransfer {
    @Volatile
    private var pending = false

    fun stage() {
        pending = true
    }

    fun consume(): Boolean {
        val value = pending
        pending = false
        return value
    }
}

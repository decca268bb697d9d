/*
 * Contract for a mood journal store keyed by owner ID. Guest notes use the fixed guestOwnerID.
 */
package com.belnorel.app.core.session

interface MoodJournalStoring {
    companion object {
        const val guestOwnerID = "guest-local"
    }

    // 把访客笔记归到指定所有者名下。
    fun adoptGuestNotes(into: String): Int
    fun removeByOwner(ownerId: String)
    fun removeAll()
}

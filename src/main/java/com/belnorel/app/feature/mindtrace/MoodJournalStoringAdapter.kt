/*
 * Forwards the session's MoodJournalStoring calls to a MoodJournalStore, which is the shared
 * instance unless another is passed in.
 */
package com.belnorel.app.feature.mindtrace

import com.belnorel.app.core.session.MoodJournalStoring
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore

class MoodJournalStoringAdapter(
    private val store: MoodJournalStore = MoodJournalStore.shared,
) : MoodJournalStoring {
    override fun removeAll() { store.removeAll() }
    override fun removeByOwner(ownerId: String) { store.removeByOwner(ownerId) }
    /**
     * Returns the Int that the store reports, unchanged.
     */
    override fun adoptGuestNotes(into: String): Int = store.adoptGuestNotes(into)
}

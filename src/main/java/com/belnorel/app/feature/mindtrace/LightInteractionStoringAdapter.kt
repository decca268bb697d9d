/*
 * Implements AppLightInteractionStoring by forwarding each call directly to an
 * AppLightInteractionStore, which defaults to the process-shared instance; reassigning mood notes
 * passes the MoodNote kind along with the from and to identifiers to the store's reassign.
 */
package com.belnorel.app.feature.mindtrace

import com.belnorel.app.core.session.AppLightInteractionStoring
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore

/**
 * Default [AppLightInteractionStoring] backed by the process-shared [AppLightInteractionStore].
 */
class LightInteractionStoringAdapter(
    private val store: AppLightInteractionStore = AppLightInteractionStore.shared
) : AppLightInteractionStoring {

    override fun clearAll() = store.clearAll()

    override fun removeByOwner(ownerId: String) = store.removeByOwner(ownerId)

    override fun reassignMoodNotes(from: String, to: String) {
        store.reassign(AppLightInteractionKind.MoodNote, from, to)
    }
}

/*
 * Describes how a schedule memo entry is opened: an Intent tag plus the date, note ID or record ID
 * that tag uses. The companion factories build each case and set the fields that case does not use
 * to null.
 */
package com.belnorel.app.feature.season

import java.time.Instant

data class ScheduleMemoEntryContext(
    val intent: Intent,
    val date: Instant?,
    val noteID: String?,
    val recordID: String?,
    val activity: String? = null,
    val title: String? = null,
) {
    enum class Intent { directMemo, chooseDate, editNote, restoreFavorite, restoreHistory }

    companion object {
        fun directMemo(on: Instant, title: String? = null) =
            ScheduleMemoEntryContext(Intent.directMemo, date = on, noteID = null, recordID = null, title = title)

        fun chooseDate(from: Instant, activity: String? = null) =
            ScheduleMemoEntryContext(Intent.chooseDate, date = from, noteID = null, recordID = null, activity = activity)

        fun edit(noteID: String, on: Instant?) =
            ScheduleMemoEntryContext(Intent.editNote, date = on, noteID = noteID, recordID = null)

        /**
         * Both restore factories carry only recordID with a null date, while directMemo and
         * chooseDate always carry a non-null date.
         */
        fun restoreFavorite(id: String) =
            ScheduleMemoEntryContext(Intent.restoreFavorite, date = null, noteID = null, recordID = id)

        fun restoreHistory(id: String) =
            ScheduleMemoEntryContext(Intent.restoreHistory, date = null, noteID = null, recordID = id)
    }
}

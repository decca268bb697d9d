/*
 * Writes one mood note through MoodJournalStore, either rewriting an existing note or adding a new
 * one. It then logs a MoodNote light in AppLightInteractionStore under the same owner id and the
 * saved note's id. The store must still hold the note for the edit branch to run.
 */
package com.belnorel.app.feature.tools.moodjournal

import com.belnorel.app.feature.mindtrace.data.DayKeys
import com.belnorel.app.feature.mindtrace.data.MindTraceClock
import com.belnorel.app.feature.mindtrace.data.MoodForecastEntry
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.mindtrace.data.MoodNote
import com.belnorel.app.feature.mindtrace.data.moodOwnerID
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import java.util.Date

/**
 * 记一笔落盘的入口。
 * 编辑分支：所编辑的那一笔仍在时原地改写，并取回改写后的笔。
 * 新增分支：优先用 draft 选中的那一天（补记），否则用 MindTraceClock 的「现在」；补记取该日的云朵，否则用传入的 forecast。
 * 两个分支最后都留一笔记忆页光。
 */
object MoodJournalSaver {
    fun save(
        draft: MoodDraft,
        editing: MoodNote?,
        profileID: String,
        isPreview: Boolean,
        forecast: MoodForecastEntry?,
        store: MoodJournalStore,
        lightStore: AppLightInteractionStore,
    ) {
        val ownerID = moodOwnerID(profileID, isPreview)
        // If the note being edited is no longer in the store, this is null. The draft then falls
        // through to the add branch and is saved as a new note.
        val current = if (editing != null) store.note(editing.id) else null
        val savedEntry: MoodNote = if (editing != null && current != null) {
            store.update(editing.id, draft.level, draft.words, draft.causes, draft.text)
            // Rereading returns the rewritten note. If the reread is null, the copy from before
            // the update is used instead.
            store.note(editing.id) ?: current
        } else {
            val picked = draft.day
            val at = picked ?: MindTraceClock.now()
            store.add(
                ownerID,
                draft.level,
                draft.words,
                draft.causes,
                draft.text,
                // 补记取该日已落座的云朵；没选日子时用传入的 forecast
                if (picked == null) forecast else store.forecast(ownerID, DayKeys.dayKey(at)),
                at,
            )
        }
        lightStore.record(
            AppLightInteractionKind.MoodNote,
            ownerID,
            savedEntry.id,
            "记了一笔 · ${savedEntry.moodLevel.word}",
            if (savedEntry.words.isEmpty()) {
                // The detail uses the chosen words if there are any. Without words it uses the
                // free text, and if that is empty too, the level's plain phrase.
                savedEntry.text.ifEmpty { savedEntry.moodLevel.plain }
            } else {
                savedEntry.words.joinToString(" · ")
            },
            savedEntry.level.toString(),
            Date.from(savedEntry.createdAt),
        )
    }
}

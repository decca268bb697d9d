/*
 * Starts four loads at once in the caller's scope and waits for all of them before returning. Only
 * the day and notes results are kept, written into the two Ref holders the caller passes in. Each
 * needs flag and key goes to its matching loader.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.session.UserSession
import java.time.Instant
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/** 并行拉取 wellness、日、月、notes 四路数据;日与 notes 的结果写入对应引用。 */
internal suspend fun CoroutineScope.loadRemoteData(
    remoteDay: Ref.ObjectRef<SeasonHuangliDayRecord?>,
    remoteNotes: Ref.ObjectRef<List<SeasonNoteRecord>?>,
    needsWellness: Boolean,
    model: SeasonViewModel,
    date: Instant,
    session: UserSession,
    dateKey: String,
    needsDay: Boolean,
    needsMonth: Boolean,
    calendarDate: Instant,
    monthKey: String,
    needsNotes: Boolean,
) {
    val wellnessTask = async { loadWellnessResult(needsWellness, model, date, session, dateKey) }
    val dayTask = async { loadDayResult(needsDay, model, date, session, dateKey) }
    // The month load takes calendarDate and monthKey instead of date and dateKey.
    val monthTask = async { loadMonthResult(needsMonth, model, calendarDate, session, monthKey) }
    val notesTask = async { loadNotesResult(needsNotes, model, session) }
    // Awaiting one task at a time still lets all four run together. A failure in any task fails
    // the receiver scope and is thrown from its await.
    wellnessTask.await()
    remoteDay.element = dayTask.await()
    monthTask.await()
    remoteNotes.element = notesTask.await()
}

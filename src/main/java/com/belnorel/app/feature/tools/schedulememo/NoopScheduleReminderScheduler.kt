/*
 * Satisfies the reminder scheduling interface with methods that do nothing, so no reminder is ever
 * scheduled or cancelled.
 */
package com.belnorel.app.feature.tools.schedulememo

object NoopScheduleReminderScheduler : ScheduleReminderScheduling {
    override suspend fun requestAndSchedule(note: ToolNote) = Unit
    override suspend fun resyncAll(notes: List<ToolNote>) = Unit
    override suspend fun cancel(noteID: String) = Unit
}

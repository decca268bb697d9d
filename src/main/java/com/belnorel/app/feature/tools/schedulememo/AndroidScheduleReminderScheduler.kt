/*
 * Schedules one platform alarm per schedule note and records each in a reminder store, so alarms
 * can later be cancelled by note id. requestAndSchedule first clears the note's reminder. If the
 * note's rule is not none and notification permission is held or granted, it then computes the
 * next fire time, stores the reminder and sets the alarm. resyncAll rebuilds every reminder from
 * the given notes, but only when notifications are already enabled. The current time comes from
 * the injected clock, which defaults to the SeasonCal zone.
 */
package com.belnorel.app.feature.tools.schedulememo

import android.content.Context
import android.os.Build

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsPermission
import com.belnorel.app.core.analytics.AnalyticsResult
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.shared.NotificationPreAskCenter

import java.time.LocalDateTime

class AndroidScheduleReminderScheduler(
    context: Context,
    private val now: () -> LocalDateTime = { LocalDateTime.now(SeasonCal.zone) },
) : ScheduleReminderScheduling {
    private val context = context.applicationContext
    private val store = ScheduleReminderStore.of(this.context)
    private val settings = this.context.getSharedPreferences("youlu_schedule_reminders_state", Context.MODE_PRIVATE)

    override suspend fun requestAndSchedule(note: ToolNote) {
        // Cancelling first leaves no stale alarm when the rule became none or permission is
        // refused.
        cancel(note.id)
        if (ScheduleReminderRule.resolve(note.reminderRule) == ScheduleReminderRule.none) return
        if (!requestAuthorizationIfNeeded()) return
        schedule(note)
    }

    override suspend fun resyncAll(notes: List<ToolNote>) {
        if (!ScheduleReminderPlatform.notificationsEnabled(context)) return
        // All stored alarms are cancelled before the rebuild, so reminders for notes missing from
        // the list are dropped.
        cancelAll()
        for (note in notes) {
            if (ScheduleReminderRule.resolve(note.reminderRule) != ScheduleReminderRule.none) {
                schedule(note)
            }
        }
    }

    override suspend fun cancel(noteID: String) {
        ScheduleReminderPlatform.cancelAlarm(context, noteID)
        store.remove(noteID)
    }

    private fun cancelAll() {
        store.all().forEach { reminder ->
            ScheduleReminderPlatform.cancelAlarm(context, reminder.noteId)
        }
        store.clear()
    }

    private suspend fun requestAuthorizationIfNeeded(): Boolean {
        if (ScheduleReminderPlatform.notificationsEnabled(context)) return true
        // Below API 33 there is no runtime notification permission to request, so disabled
        // notifications mean no reminder.
        if (Build.VERSION.SDK_INT < 33) return false
        if (settings.getBoolean(KEY_SYSTEM_ASKED, false)) return false
        if (!NotificationPreAskCenter.shared.ask()) return false
        val granted = NotificationPermissionActivity.request(context)
        // Saved after the request, so the system dialog is shown at most once; later calls return
        // false while notifications stay off.
        settings.edit().putBoolean(KEY_SYSTEM_ASKED, true).apply()
        Analytics.permission(
            AnalyticsPermission.notification,
            if (granted) AnalyticsResult.granted else AnalyticsResult.denied,
            "schedule_memo",
        )
        return granted
    }

    private fun schedule(note: ToolNote) {
        val now = now()
        val fire = ScheduleReminderCalculator.nextFireDate(note, now)
        // A missing or non-future fire time schedules nothing.
        if (fire == null || fire <= now) return
        val reminder = StoredScheduleReminder(
            note.id,
            fire.withSecond(0).withNano(0).toString(),
            note.title?.scheduleNonEmpty ?: ChineseScript.display(ScheduleNoteKind.resolve(note.kind).title),
            ChineseScript.display(ScheduleReminderCalculator.notificationBody(note)),
        )
        store.put(reminder)
        ScheduleReminderPlatform.setAlarm(context, reminder)
    }

    private companion object {
        const val KEY_SYSTEM_ASKED = "notification.systemAsked"
    }
}

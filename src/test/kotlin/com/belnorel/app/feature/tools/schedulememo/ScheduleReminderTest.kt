/*
 * Checks the reminder path without any UI. AndroidScheduleReminderScheduler turns notes into
 * alarms and records them in ScheduleReminderStore. ScheduleReminderReceiver posts the
 * notification when an alarm fires, and ScheduleReminderRestoreReceiver re-arms alarms from that
 * ledger. The scheduler, restore and calculator all take an explicit now fixed at 09:00, so
 * offsets such as one hour before a 15:00 start come out the same on every run.
 */
package com.belnorel.app.feature.tools.schedulememo

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import com.belnorel.app.R
import com.belnorel.app.feature.season.SeasonCal
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** X11: a kept note's reminder is set as an alarm, and the alarm posts the notification. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScheduleReminderTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Every time in these tests is derived from this fixed moment.
     */
    private val now = LocalDateTime.of(2026, 3, 10, 9, 0)
    /**
     * A getter, so each access wraps the current AlarmManager in its shadow.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /**
     * A one-off, timed plan note; only the id, start and reminder rule vary between tests.
     */
    private fun note(id: String, start: LocalDateTime, rule: ScheduleReminderRule) = ToolNote(
        id = id,
        kind = ScheduleNoteKind.plan.rawValue,
        title = "搬家",
        allDay = false,
        startDate = ScheduleMemoDates.apiString(start),
        repeatRule = ScheduleRepeatRule.once.rawValue,
        reminderRule = rule.rawValue,
    )

    @Test
    fun reminderAlarmFiresNotification() = runBlocking {
        val scheduler = AndroidScheduleReminderScheduler(app, now = { now })
        // The note starts tomorrow at 15:00 with a one-hour reminder.
        scheduler.resyncAll(listOf(note("n1", now.plusDays(1).withHour(15), ScheduleReminderRule.hour1)))

        val alarm = alarms.scheduledAlarms.single()
        val fireAt = now.plusDays(1).withHour(14)
        // 15:00 minus one hour gives 14:00 tomorrow, converted through SeasonCal.zone to epoch
        // milliseconds for comparison with the alarm's trigger time.
        assertEquals(fireAt.atZone(SeasonCal.zone).toInstant().toEpochMilli(), alarm.triggerAtTime)

        val intent = shadowOf(alarm.operation).savedIntent
        ScheduleReminderReceiver().onReceive(app, intent)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(ScheduleReminderPlatform.CHANNEL_ID, posted.channelId)
        assertEquals(R.drawable.ic_schedule_reminder, posted.smallIcon.resId)
        // Once a one-off note's reminder has fired, the ledger holds nothing.
        assertTrue(ScheduleReminderStore.of(app).all().isEmpty())
    }

    @Test
    fun pastAndNoneRulesAreNotArmedAndRestoreKeepsOnlyFutureOnes() = runBlocking {
        val scheduler = AndroidScheduleReminderScheduler(app, now = { now })
        // The past note's start is already gone, the none rule arms nothing, and the soon note
        // starting at 12:00 fires at 11:30, so only soon is recorded.
        scheduler.resyncAll(
            listOf(
                note("past", now.minusHours(2), ScheduleReminderRule.onTime),
                note("none", now.plusDays(2), ScheduleReminderRule.none),
                note("soon", now.plusHours(3), ScheduleReminderRule.min30),
            )
        )
        assertEquals(listOf("soon"), ScheduleReminderStore.of(app).all().map { it.noteId })

        // After a reboot reminders still ahead are armed again; expired ones leave the ledger.
        ScheduleReminderRestoreReceiver.restore(app, now = now)
        assertEquals(listOf("soon"), ScheduleReminderStore.of(app).all().map { it.noteId })
        // At 13:00 the 11:30 reminder has already passed, so restore drops it and the ledger is
        // empty.
        ScheduleReminderRestoreReceiver.restore(app, now = now.plusHours(4))
        assertTrue(ScheduleReminderStore.of(app).all().isEmpty())
    }

    @Test
    fun weeklyNoteStartingWeeksAheadFiresBeforeItsStart() {
        // The first start is 20 days ahead at 15:00.
        val start = now.plusDays(20).withHour(15)
        val weekly = note("w1", start, ScheduleReminderRule.hour1).copy(repeatRule = ScheduleRepeatRule.weekly.rawValue)
        // The next fire is one hour before that first start, not a weekly occurrence earlier than
        // it.
        assertEquals(start.minusHours(1), ScheduleReminderCalculator.nextFireDate(weekly, now))
    }
}

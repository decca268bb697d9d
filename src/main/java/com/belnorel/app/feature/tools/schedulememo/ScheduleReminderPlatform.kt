/*
 * Android side of reminders. setAlarm turns a stored reminder into an AlarmManager broadcast aimed
 * at ScheduleReminderReceiver, and cancelAlarm looks up and cancels that same broadcast. post
 * builds and shows the notification when the alarm fires. Alarms and notifications are both keyed
 * by note id, so rescheduling or re-posting a note replaces its earlier entry. post calls
 * ensureChannel itself before using the channel.
 */
package com.belnorel.app.feature.tools.schedulememo

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.belnorel.app.R
import com.belnorel.app.feature.season.SeasonCal
import java.time.LocalDateTime

/**
 * AlarmManager + 本地通知的平台触达：通知渠道、闹钟调度、通知构造/投放集中在这里。
 */
object ScheduleReminderPlatform {
    /** 提醒到期广播 action，[ScheduleReminderReceiver] 监听之。 */
    const val ACTION_FIRE = "com.belnorel.app.schedulememo.FIRE"
    const val EXTRA_NOTE_ID = "noteId"
    const val EXTRA_TITLE = "title"
    const val EXTRA_BODY = "body"

    /**
     * Same id used when creating the channel and when building each notification.
     */
    const val CHANNEL_ID = "youlu.note"

    /**
     * Prefix for notification tags, giving each note a single notification slot.
     */
    const val NOTE_ID_PREFIX = "youlu.note."

    fun ensureChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // An existing channel is left as it is, so changed name or description strings are not
        // applied to it.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.schedule_reminder_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = context.getString(R.string.schedule_reminder_channel_description)
            },
        )
    }

    /**
     * All notes share request code 0; PendingIntent matching also compares the Intent's data URI,
     * so the per-note URI gives each note its own PendingIntent. Extras are not part of that
     * matching, which lets cancelAlarm find it with empty title and body.
     */
    private fun firePendingIntent(context: Context, item: StoredScheduleReminder, flags: Int): PendingIntent? {
        val intent = Intent(context, ScheduleReminderReceiver::class.java).apply {
            action = ACTION_FIRE
            data = Uri.parse("youlu-note://${Uri.encode(item.noteId)}")
            putExtra(EXTRA_NOTE_ID, item.noteId)
            putExtra(EXTRA_TITLE, item.title)
            putExtra(EXTRA_BODY, item.body)
        }
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            flags or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * 当地 [LocalDateTime] → 毫秒时间戳，按 `SeasonCal.zone` 解释钟表时间。
     */
    fun epochMillis(fireAt: LocalDateTime): Long =
        fireAt.atZone(SeasonCal.zone).toInstant().toEpochMilli()

    /**
     * 写入一条提醒闹钟（`setAndAllowWhileIdle`，Doze 下也能响，但不保证精确）。
     */
    fun setAlarm(context: Context, item: StoredScheduleReminder) {
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for this note, so
        // rescheduling updates title and body as well as the time.
        val pendingIntent = firePendingIntent(context, item, PendingIntent.FLAG_UPDATE_CURRENT) ?: return
        // fireAt is parsed as ISO local date-time text and read as wall-clock time in
        // SeasonCal.zone.
        val triggerAtMillis = epochMillis(java.time.LocalDateTime.parse(item.fireAt))
        // Setting an alarm again with the same PendingIntent replaces the earlier alarm for that
        // note.
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
    }

    /** 取消已写入的提醒（无对应 PendingIntent 时是安全 no-op）。 */
    fun cancelAlarm(context: Context, noteId: String) {
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return
        val pendingIntent = firePendingIntent(
            context,
            StoredScheduleReminder(noteId, "", "", ""),
            PendingIntent.FLAG_NO_CREATE,
        ) ?: return
        alarmManager.cancel(pendingIntent)
        // Cancelling the PendingIntent as well means a later FLAG_NO_CREATE lookup for this note
        // returns null.
        pendingIntent.cancel()
    }

    fun notificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** 投放一条已到期的提醒通知（[ScheduleReminderReceiver] 调用）。 */
    fun post(context: Context, noteId: String, title: String, body: String) {
        // With notifications disabled the method returns before building anything; the receiver
        // still removes the entry afterwards.
        if (!notificationsEnabled(context)) return
        ensureChannel(context)
        val openIntent = Intent(context, ScheduleReminderOpenActivity::class.java).putExtra(EXTRA_NOTE_ID, noteId)
        val tapPendingIntent = PendingIntent.getActivity(
            context,
            noteId.hashCode(),
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_schedule_reminder)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setDefaults(android.app.Notification.DEFAULT_SOUND)
            .setAutoCancel(true)
            .setContentIntent(tapPendingIntent)
            .build()
        try {
            // Tag is the prefix plus the note id with id 0, so a new post for the same note
            // replaces its shown notification.
            NotificationManagerCompat.from(context).notify(NOTE_ID_PREFIX + noteId, 0, notification)
        } catch (_: SecurityException) {
            // 缺少通知权限时静默丢弃本次展示。
        }
    }
}

/*
 * Handles the fire broadcast: it reads the note id, title and body extras, shows the notification
 * through post and drops the note from ScheduleReminderStore. A broadcast without a note id is
 * ignored, and a missing title or body becomes an empty string.
 */
package com.belnorel.app.feature.tools.schedulememo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 接收 [ScheduleReminderPlatform.ACTION_FIRE] 广播，弹出本地通知并从台账移除该条提醒。
 */
class ScheduleReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ScheduleReminderPlatform.ACTION_FIRE) return
        val noteId = intent.getStringExtra(ScheduleReminderPlatform.EXTRA_NOTE_ID) ?: return
        val title = intent.getStringExtra(ScheduleReminderPlatform.EXTRA_TITLE).orEmpty()
        val body = intent.getStringExtra(ScheduleReminderPlatform.EXTRA_BODY).orEmpty()
        ScheduleReminderPlatform.post(context, noteId, title, body)
        // Removal happens even when post shows nothing.
        ScheduleReminderStore.of(context).remove(noteId)
    }
}

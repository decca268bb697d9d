/*
 * Re-arms stored reminders after boot, an app update, or a time zone or clock change, dispatching
 * those actions to restore.
 */
package com.belnorel.app.feature.tools.schedulememo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belnorel.app.feature.season.SeasonCal
import java.time.LocalDateTime

/**
 * AlarmManager 闹钟不跨重启/时区/时钟变化持久存在，因此在这几类事件上，把 [ScheduleReminderStore]
 * 台账里仍未到期的提醒重新写入 AlarmManager，已过期或无法解析的则从台账移除。
 */
class ScheduleReminderRestoreReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_TIME_CHANGED,
            -> restore(context)
        }
    }

    companion object {
        /**
         * 从台账重新写入闹钟。`now` 默认取 `SeasonCal.zone` 下的当前本地时间，与台账中的本地时间比较。
         */
        internal fun restore(context: Context, now: LocalDateTime = LocalDateTime.now(SeasonCal.zone)) {
            val store = ScheduleReminderStore.of(context)
            for (item in store.all()) {
                // runCatching turns unparseable fireAt text into null, which sends the entry to
                // removal.
                val fireAt = runCatching { LocalDateTime.parse(item.fireAt) }.getOrNull()
                // Only times strictly after now are re-armed; a time equal to now counts as
                // expired.
                if (fireAt != null && fireAt > now) {
                    ScheduleReminderPlatform.setAlarm(context, item)
                } else {
                    store.remove(item.noteId)
                }
            }
        }
    }
}

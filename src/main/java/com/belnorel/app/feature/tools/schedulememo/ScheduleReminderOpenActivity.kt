/*
 * Handles a tap on a reminder notification by recording a notificationOpen analytics event tagged
 * local, schedule_memo and default. It then starts the app's launcher activity in a new or reset
 * task and finishes at once.
 */
package com.belnorel.app.feature.tools.schedulememo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsValue

/**
 * 提醒通知的点击落点：记录一次通知打开事件，把应用拉到前台（启动主 activity）后立即结束自身，
 * 避免停在一个空屏。
 */
class ScheduleReminderOpenActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.track(AnalyticsEvent.notificationOpen, mapOf(
            "channel" to AnalyticsValue.string("local"),
            "kind" to AnalyticsValue.string("schedule_memo"),
            "action" to AnalyticsValue.string("default"),
        ))
        // If the package has no launch intent, nothing is started, but the activity still
        // finishes.
        packageManager.getLaunchIntentForPackage(packageName)?.let { launchIntent ->
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            startActivity(launchIntent)
        }
        finish()
    }
}

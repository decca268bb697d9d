/*
 * Sends every broadcast it receives to the view model's day-change check and ignores the context
 * and intent, so the registering filter decides what arrives.
 */
package com.belnorel.app.feature.tools.schedulememo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** 跨零点广播：日期变化时刷新日程 */
class Page7Receiver(
    private val vm: ScheduleMemoViewModel
) : BroadcastReceiver() {
    override fun onReceive(
        context: Context?,
        intent: Intent?,
    ) {
        vm.refreshIfDayChanged()
    }
}

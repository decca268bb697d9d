/*
 * Ties a Page7Receiver's lifetime to the composition, so the view model hears system date, clock
 * and time-zone broadcasts while this effect stays active.
 */
package com.belnorel.app.feature.tools.schedulememo

import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

// 跨零点换日：注册日期广播，离开时注销
@Composable
internal fun ScheduleMemoDayChangeEffect(vm: ScheduleMemoViewModel) {
    val appContext = LocalContext.current.applicationContext
    // The effect is keyed on vm, so a new view model unregisters the old receiver and registers a
    // new one bound to it.
    DisposableEffect(vm) {
        val receiver = Page7Receiver(vm)
        val f =
            IntentFilter().apply {
                addAction(Intent.ACTION_DATE_CHANGED)
                addAction(Intent.ACTION_TIME_CHANGED)
                addAction(Intent.ACTION_TIMEZONE_CHANGED)
            }
        appContext.registerReceiver(receiver, f)
        onDispose {
            appContext.unregisterReceiver(receiver)
        }
    }
}

package com.belnorel.app.feature.tools.schedulememo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import com.belnorel.app.ink.InkPalette
import java.time.LocalDateTime

private class ScheduleDateChangeReceiver(
    private val model: ScheduleMemoViewModel,
) : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        // The intent action is not checked, so a date, clock or time zone change each cause a
        // refresh.
        model.refreshDate()
    }
}

/** Listens for date, clock and time zone changes while the effect is active. */
private fun DisposableEffectScope.registerDateTimeReceiver(
    context: Context,
    model: ScheduleMemoViewModel,
): DisposableEffectResult {
    val receiver = ScheduleDateChangeReceiver(model)
    val filter =
        IntentFilter().apply {
            addAction(Intent.ACTION_DATE_CHANGED)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
    context.registerReceiver(receiver, filter)
    // The returned result unregisters this same receiver instance, so each registration is undone
    // exactly once when the effect leaves composition or restarts.
    return ScheduleReceiverDisposable(context, receiver)
}

private class ScheduleReceiverDisposable(
    private val context: Context,
    private val receiver: BroadcastReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        context.unregisterReceiver(receiver)
    }
}

private fun MutableState<Boolean>.isScheduleFlagSet(): Boolean = value

private fun MutableState<Boolean>.setScheduleFlag(value: Boolean) {
    this.value = value
}

fun Modifier.scheduleAnchor(
    controller: ScheduleScrollController,
    id: String,
): Modifier = onGloballyPositioned { controller.register(id, it) }

/** Sky-top color of today's scene, or of the current time when no book is open. */
internal fun ScheduleMemoViewModel.skyTop(): Color {
    // A local copy lets the null check smart-cast and keeps one value for both uses even if book
    // changes meanwhile.
    val p = book
    if (p == null) {
        val (termIndex, phase) = fallbackInk()
        return InkPalette(termIndex, phase).skyTop.color
    }
    // A person without a dayMaster uses a fixed default stem, so the scene is still built.
    return ScheduleSceneModel.makeToday(p.scene, p.person.dayMaster ?: "甲").inkSkyTop
}

/** Term index and day phase of the given time, used when no book is open. */
internal fun fallbackInk(now: LocalDateTime = LocalDateTime.now()): Pair<Int, Double> =
    ScheduleSceneModel.currentTermIndex(now) to ScheduleSceneModel.phase(now)

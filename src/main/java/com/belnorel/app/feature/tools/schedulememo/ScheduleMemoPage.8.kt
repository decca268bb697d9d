package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.design.plainClickable
import com.belnorel.app.shared.AppPresentationStyle
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

// Dims the page and slides up the date or time panel while one is open. The last panel kind
// and settle are remembered so the panel keeps its content while it animates out.
@Composable
internal fun SelectionOverlay(context: ScheduleMemoPageContext) {
  val vm = context.vm
  val state = context.state
  val settle = vm.settle
  // Both the panel kind and a settle are required; either being null hides the overlay.
  val isPresented = state.panel != null && settle != null
  var lastPanel by remember { mutableStateOf(ScheduleDatePanelKind.Day) }
  state.panel?.let { lastPanel = it }
  var lastSettle by remember { mutableStateOf<ScheduleMemoViewModel.Settle?>(null) }
  settle?.let { lastSettle = it }
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
      AnimatedVisibility(visible = isPresented, enter = fadeIn(), exit = fadeOut()) {
              Box(
                  modifier = Modifier.fillMaxSize()
            .background(AppPresentationStyle.backdrop)
            .plainClickable {
              Analytics.click("selection_overlay_tap")
              // Tapping the backdrop closes the panel without applying any value.
              state.panel = null
            }
        )
      }
      AnimatedVisibility(visible = isPresented, modifier = Modifier.align(Alignment.BottomCenter), enter = slideInVertically(AppPresentationStyle.spring()) { it }, exit = slideOutVertically(AppPresentationStyle.spring()) { it }) {
              // Keying on the panel kind discards the panel's internal picker state when switching
              // between day and time, so the new initial value is applied.
              lastSettle?.let { s -> key(lastPanel) {
            val panel = lastPanel
            // An all-day settle carries no meaningful time, so the time panel opens at 09:00 on
            // that same date rather than on the stored time of day.
            val day: LocalDateTime = if (lastPanel == ScheduleDatePanelKind.Time && s.allDay) {
                LocalDateTime.of(s.day.toLocalDate(), LocalTime.of(9, 0))
            } else s.day
            val years = ScheduleMemoPageLogic.yearRange(LocalDate.now())
            // Confirm routes by panel kind: Day sets the day, any other kind sets the time.
            ScheduleDatePanel(kind = panel, initial = day, years = years, onClose = { state.panel = null }, onConfirm = { v ->
              if (lastPanel == ScheduleDatePanelKind.Day) vm.setDay(v) else vm.setTime(v)
              state.panel = null
            })
        } }
        }
    }
}

/*
 * Shows a destructive confirmation dialog whose visibility is held in the caller's Boolean state,
 * and on confirm logs a click and clears the shared read-history list.
 */
package com.belnorel.app.feature.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.feature.ask.AskReadHistory
import com.belnorel.app.shared.AppConfirmationDialog

// Asks before clearing the read-history list.
@Composable
fun ClearReadHistoryDialog(confirmClearRead: MutableState<Boolean>) {
    // Both callbacks set the flag back to false, so the dialog closes on cancel and on confirm
    // alike.
    AppConfirmationDialog(
        title = "清空看过的记录？",
        message = "只清掉这份列表，不影响之后给你推荐的内容。",
        onDismiss = { confirmClearRead.value = false },
        onConfirm = {
            confirmClearRead.value = false
            Analytics.click("ask_history_clear")
            AskReadHistory.shared.clear()
        },
        confirmLabel = "清空",
        isDestructive = true,
    )
}

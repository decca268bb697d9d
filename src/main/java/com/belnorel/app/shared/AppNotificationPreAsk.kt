/*
 * Presents the confirmation dialog while the center's isAsking flow is true and sends the user's
 * answer back to the center: confirm calls accept and the dismiss button calls decline.
 */
package com.belnorel.app.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

/**
 * 通知 PreAsk 弹窗宿主。
 *
 * `NotificationPreAskCenter.isAsking` 为 true 时以 `AppConfirmationDialog` 弹出确认：
 * - 主按钮「好」—— 调用 `center.accept()`；
 * - 次按钮「先不用」—— 调用 `center.decline()`；
 * - 弹窗在询问中被关闭时同样视为 `decline()`。
 */
@Composable
fun NotificationPreAskDialogHost(
    center: NotificationPreAskCenter = NotificationPreAskCenter.shared,
) {
    val asking by center.isAsking.collectAsState()
    // A close counts as decline only while isAsking is still true. This keeps a close that follows
    // the center's stop in asking from calling decline a second time.
    AppDialog(
        isPresented = asking,
        onIsPresentedChange = { presented ->
            if (!presented && center.isAsking.value) center.decline()
        },
    ) {
        AppConfirmationDialog(
            title = "到了那天，要不要我喊你一声？",
            message = "只在你记下的日子之前提醒一次，不发别的。答「好」之后，系统还会再问你一遍。",
            onDismiss = { center.decline() },
            onConfirm = { center.accept() },
            confirmLabel = "好",
            dismissLabel = "先不用",
        )
    }
}

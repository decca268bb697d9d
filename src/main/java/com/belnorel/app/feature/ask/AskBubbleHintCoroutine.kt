package com.belnorel.app.feature.ask

import androidx.compose.runtime.MutableState
import com.belnorel.app.core.i18n.ChineseScript
import kotlinx.coroutines.delay

// Shows the bubble hint once per process, then hides it again.
internal suspend fun runBubbleHint(
    isActive: Boolean,
    bubbleHint: MutableState<String?>,
) {
    if (!isActive || AskBubbleHintGate.shown) return
    // Set before the first delay, so a cancelled or relaunched run never shows the hint again.
    AskBubbleHintGate.shown = true
    delay(900)
    bubbleHint.value = ChineseScript.display("有事问我")
    delay(4500)
    bubbleHint.value = null
}

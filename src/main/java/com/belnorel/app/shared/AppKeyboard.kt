/*
 * Clears focus and hides the software keyboard, skipping whichever of the two is null.
 */
package com.belnorel.app.shared

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

object AppKeyboard {
    fun dismiss(
        focusManager: FocusManager?,
        keyboard: SoftwareKeyboardController? = null,
        softwareKeyboardController: SoftwareKeyboardController? = null,
    ) {
        // softwareKeyboardController is the name some callers use for keyboard.
        val keyboard = keyboard ?: softwareKeyboardController
        // force = true clears focus even when the focused node would keep it.
        focusManager?.clearFocus(force = true)
        keyboard?.hide()
    }
}

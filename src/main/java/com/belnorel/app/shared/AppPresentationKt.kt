package com.belnorel.app.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.sansStyle

/**
 * Null means no portal is provided, so readers must handle its absence.
 */
val LocalAppPresentationPortal = compositionLocalOf<AppPresentationPortal?> { null }
/**
 * Defaults to a no-op, so dismissing outside a presentation does nothing.
 */
val LocalAppPresentationDismiss = compositionLocalOf<() -> Unit> { {} }
val LocalAppBottomPanelChromeContext = compositionLocalOf { AppBottomPanelChromeContext() }

/** Mirrors the shell page-activity local. */
val LocalAppContentIsActive = com.belnorel.app.design.LocalAppContentIsActive

/** Whether the current presentation is active; defaults to true. */
val LocalPresentationActive = compositionLocalOf { true }

// Rounded only at the top corners.
private val AppBottomPanelShape = ContinuousRoundedRectShape(
    topStart = AppPresentationStyle.panelCornerRadius,
    topEnd = AppPresentationStyle.panelCornerRadius,
    bottomEnd = 0.dp,
    bottomStart = 0.dp,
)

@Composable
fun rememberAppKeyboardDismiss(): () -> Unit {
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Keyed on both locals, so the same lambda is returned across recompositions and only replaced
    // when either one changes. This keeps the key of dismissClick below stable.
    return remember(focusManager, keyboardController) {
        { AppKeyboard.dismiss(focusManager, keyboardController) }
    }
}

/**
 * Keyboard-action bar shown while the IME is visible, with a button
 * that dismisses the keyboard.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AppKeyboardDismissToolbar(modifier: Modifier = Modifier) {
    // Composes nothing while the IME is hidden. The bar appears and disappears as the IME inset
    // changes, so callers need no visibility check of their own.
    if (!WindowInsets.isImeVisible) return
    val dismissKeyboard = rememberAppKeyboardDismiss()

    // imePadding lifts the bar so it sits directly above the keyboard rather than behind it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .imePadding()
            .background(AppTheme.surfaceSubtle),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(AppTheme.hairline),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Because the row uses Arrangement.Start, this weighted spacer is what pushes the
            // button to the trailing edge.
            Spacer(Modifier.weight(1f))
            val dismissStyle = sansStyle(15f, FontWeight.SemiBold)
            val dismissClick = remember(dismissKeyboard) {
                {
                    // The tap is logged before the keyboard is dismissed.
                    SharedAnalytics.click("app_keyboard_dismiss_toolbar_modifier_tap")
                    dismissKeyboard()
                    Unit
                }
            }
            AppText(
                text = "完成",
                style = dismissStyle,
                color = AppTheme.interactionPrimary,
                modifier = Modifier.plainClickable(
                    onClick = dismissClick,
                ),
            )
        }
    }
}

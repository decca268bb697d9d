package com.belnorel.app.design

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Ícones da status bar escuros/claros por tela. Não faz nada no modo de
 * edição nem fora de uma Activity.
 */
@Composable
fun SetStatusBarDarkIcons(darkIcons: Boolean) {
    val view = LocalView.current
    if (view.isInEditMode) return
    // Contexts that are not an Activity leave the bars untouched.
    val activity = LocalContext.current as? Activity ?: return
    // This runs after every successful composition, so with several callers the one applied last
    // wins.
    SideEffect {
        WindowCompat.getInsetsController(activity.window, view)
            .isAppearanceLightStatusBars = darkIcons
    }
}

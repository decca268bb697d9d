package com.belnorel.app.design

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.union
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * The iPhone 15 Pro safe-area insets: 59dp top and 34dp bottom.
 * Used as the default when no insets are provided.
 */
val IPHONE_15_PRO_INSETS = SafeInsets(top = 59.dp, bottom = 34.dp)

/**
 * Read when no ProvideAppSafeInsets encloses the caller, so the fixed default applies.
 */
val LocalAppSafeInsets: ProvidableCompositionLocal<SafeInsets> = compositionLocalOf { IPHONE_15_PRO_INSETS }
@JvmField val localAppSafeInsets = LocalAppSafeInsets

/**
 * The screen height in dp, rescaled from the context's display density to the
 * composition's density.
 */
@Composable
fun appScreenHeightDp(): Float {
    val density = LocalDensity.current.density
    val scaledDensity = LocalContext.current.resources.displayMetrics.density
    val heightDp = LocalConfiguration.current.screenHeightDp
    // Rescales from the context's density to the composition's: 800dp with context density 3 and
    // composition density 2 gives 1200.
    return heightDp * scaledDensity / density
}

/**
 * Provides the device's safe insets: the status bar and display cutout at the
 * top, and the navigation bar at the bottom.
 */
@Composable
fun ProvideAppSafeInsets(content: @Composable () -> Unit) {
    val density = LocalDensity.current
    val androidTop = with(density) {
        // union takes the larger inset on each edge, so a cutout taller than the status bar sets
        // the top.
        WindowInsets.statusBars.union(WindowInsets.displayCutout).getTop(this).toDp()
    }
    val androidBottom = with(density) {
        // Only the navigation bar counts at the bottom; a bottom cutout is ignored.
        WindowInsets.navigationBars.getBottom(this).toDp()
    }
    CompositionLocalProvider(
        LocalAppSafeInsets provides SafeInsets(
            top = androidTop,
            bottom = androidBottom,
        ),
        content = content,
    )
}

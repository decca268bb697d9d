package com.belnorel.app.ink

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Placeholder art: the first commit names this fallback figure but holds no drawing for it, so one
 * solid paper-coloured shape stands in.
 */
@Composable
fun GoddessInkVisual(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize().background(InkMiscLaunch.paper))
}

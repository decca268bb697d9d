/*
 * Peak height and half base width of the dock's top bump.
 */
package com.belnorel.app.shell

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class HomeDockBulge(
    val rise: Dp = 16.dp,
    val halfWidth: Dp = 46.dp,
)

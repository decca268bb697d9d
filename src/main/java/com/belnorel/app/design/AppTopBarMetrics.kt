/*
 * Fixed top-bar dimensions: the hit target and player match the bar height, and the profile picker
 * starts 4dp below the hit target.
 */
package com.belnorel.app.design

import androidx.compose.ui.unit.dp

object AppTopBarMetrics {
    val horizontalPadding = 18.dp
    val height = 44.dp
    val contentVerticalOffset = (-4).dp
    val buttonSize = 36.dp
    val buttonHitTargetSize = height
    val playerHeight = height
    val profilePickerTopOffset = buttonHitTargetSize + 4.dp
}

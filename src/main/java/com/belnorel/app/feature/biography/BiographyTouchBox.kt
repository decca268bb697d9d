/*
 * A plain mutable holder for a scroll offset and a touch point.
 */
package com.belnorel.app.feature.biography

import androidx.compose.ui.geometry.Offset

internal class BiographyTouchBox {
	var scrollY = 0f
	var point   = Offset.Zero
}

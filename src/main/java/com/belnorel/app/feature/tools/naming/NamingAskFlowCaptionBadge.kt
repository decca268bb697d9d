/*
 * Overlays an optional caption as a translucent dark pill on a full-size box; a null caption
 * leaves the box empty.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.belnorel.app.design.TodayType

// Shows the caption, if any, as a pill in the bottom-start corner.
@Composable
fun NamingAskFlowCaptionBadge(caption: String?) {
    // The box fills its parent so the badge's own BottomStart alignment places it at the parent's
    // corner; TopStart affects nothing here.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        caption?.let {
            // Padding before background gives the 18/26 dp offset from the corner; padding after
            // it is the pill's inner spacing.
            NText(it, TodayType.serif(12f), Color.White.copy(alpha = 0.95f), Modifier.align(Alignment.BottomStart).padding(start = 18.dp, bottom = 26.dp).background(Color.Black.copy(alpha = 0.26f), CircleShape).padding(horizontal = 12.dp, vertical = 6.dp))
        }
    }
}

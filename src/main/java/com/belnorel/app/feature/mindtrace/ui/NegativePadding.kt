package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Shrinks the measured height by [top] + [bottom] and shifts the content up by [top]; [horizontal] does the same to the width on each side. */
fun Modifier.negativePadding(top: Dp = 0.dp, bottom: Dp = 0.dp, horizontal: Dp = 0.dp): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        val t = top.roundToPx()
        val b = bottom.roundToPx()
        val h = horizontal.roundToPx()
        // Height is floored at 0 so large insets never give a negative size. For example, 40px
        // content with t=30 and b=20 lays out as 0.
        layout((placeable.width - 2 * h).coerceAtLeast(0), (placeable.height - t - b).coerceAtLeast(0)) {
            // Placing at -t draws the top t pixels above the bounds. The bottom trim comes only
            // from the reduced height.
            placeable.place(-h, -t)
        }
    }

/*
 * Draws a rounded progress bar inside a box that knows its width: a faint full-size track, then a
 * gradient fill laid over it whose width follows the fraction p.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.today.model.TodayPalette
import kotlin.math.max

/**
 * p scales maxWidth directly, so 0.5 in a 200dp box gives a 100dp fill, and nothing here clamps
 * values above 1.
 */
private val NamingSeekingPanelFill: @Composable BoxWithConstraintsScope.(p: Double) -> Unit = { p ->
            Box(
                Modifier.fillMaxSize().background(BiographyStyle.ink2.copy(alpha = 0.14f), CircleShape),
            )
            Box(
                Modifier
                    .height(6.dp)
                    .width(
                        max(
                            6f,
                            maxWidth.value * p.toFloat(),
                        ).dp,
                    )
                    .background(
                        Brush.horizontalGradient(
                            listOf(TodayPalette.seal.copy(alpha = 0.75f), TodayPalette.seal),
                        ),
                        CircleShape,
                    ),
            )
        }

/*
 * Draws one yao line as pill-shaped bars sharing one fill and shadow: a yang line is one
 * full-width bar, and any other line is two shorter bars with a gap between them. A changing line
 * gets a gold fill and, in the same box, a glowing gold dot drawn past the bar's right end.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.black
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow

// Draws the sky-style view of a single yao line, sized by width and height,
// with a light or dark tone and a marker when the line is changing.
@Composable
internal fun WishOracleSkyYao(line: WishOracleReading.YaoLine, width: Dp, height: Dp, light: Boolean) {
    // The changing check comes first, so a changing line is opaque gold whatever the light flag
    // says.
    val fill = when {
        line.isChanging -> hex("F0C27A")
        light -> hex("FFF6E8", 0.92f)
        else -> hex("3A3550", 0.72f)
    }
    val shadow = black(if (light) 0.35f else 0.12f)
    // Fifty percent corners round each short end fully, giving pill-shaped bars.
    val shape = RoundedCornerShape(50)
    Box(Modifier.size(width, height), contentAlignment = Alignment.TopStart) {
        Row(Modifier.size(width, height), horizontalArrangement = Arrangement.spacedBy(width * 0.14f), verticalAlignment = Alignment.CenterVertically) {
            if (line.isYang) {
                Box(Modifier.size(width, height).iosShadow(shadow, 2.dp, 0.dp, 1.dp, shape).background(fill, shape))
            } else {
                // Two segments of 0.43 plus the 0.14 gap fill the width exactly: at 100dp that is
                // 43 + 14 + 43.
                val segmentWidth = width * 0.43f
                Box(Modifier.size(segmentWidth, height).iosShadow(shadow, 2.dp, 0.dp, 1.dp, shape).background(fill, shape))
                Box(Modifier.size(segmentWidth, height).iosShadow(shadow, 2.dp, 0.dp, 1.dp, shape).background(fill, shape))
            }
        }
        if (line.isChanging) {
            // Aligning the dot's end to the bar's end and shifting it 2.6 heights right leaves its
            // left edge one height past the bar (width − 1.6h + 2.6h).
            Box(
                Modifier.align(Alignment.CenterEnd).offset(x = height * 2.6f).size(height * 1.6f)
                    .iosShadow(hex("F0C27A", 0.8f), 4.dp, shape = CircleShape).background(hex("F0C27A"), CircleShape),
            )
        }
    }
}

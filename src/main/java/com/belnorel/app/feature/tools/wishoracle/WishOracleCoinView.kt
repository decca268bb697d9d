/*
 * Draws two Compose pieces, a slip and a coin, and sizes every part of each from one Dp value f,
 * so a caller scales the whole drawing by passing a single number. The slip stacks a short tinted
 * band on top of a taller paper-coloured body. The coin layers a gradient disc, an inset sheen
 * ring, a square hole and an optional glyph inside one centred Box. Setting face to true darkens
 * the colours and hides the glyph.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.black
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.white

/**
 * The band and the body have the same width, and the total height is 0.66 of f; for example, f =
 * 100dp gives a slip 8.5dp wide with a 10dp band over a 56dp body.
 */
@Composable
internal fun WishOracleSlip(f: Dp) {
    val w = f * 0.085f // slip width
    val h = f * 0.56f // slip height
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Vermilion band at top
        Box(
            Modifier
                .size(w, f * 0.1f)
                .background(BiographyStyle.vermilion.copy(alpha = 0.9f), shape = RoundedCornerShape(1.5.dp))
        )
        // Body of slip
        Box(
            Modifier.size(w, h).background(hex("EBDDBB"))
        )
    }
}

// MARK: - Oracle coin

@Composable
fun WishOracleCoinView(f: Dp, glyph: String? = null, face: Boolean = false, modifier: Modifier = Modifier) {
    val sheen = white(0.28f)

    // The face side uses a darker gradient, and the same flag also darkens the hole and suppresses
    // the glyph.
    val gradient = if (face) {
        Brush.linearGradient(listOf(hex("9C7A3C"), hex("6E521F")))
    } else {
        Brush.linearGradient(listOf(hex("D9B466"), hex("A47F3B")))
    }

    // The clip applies only to the modifiers after it and to the children, so the shadow is placed
    // before it and is not clipped.
    Box(
        modifier = modifier.size(f)
            .iosShadow(black(0.22f), 4.dp, 0.dp, 3.dp, CircleShape)
            .clip(CircleShape)
            .background(gradient),
        contentAlignment = Alignment.Center
    ) {
        // Inner ring (sheen)
        Box(
            Modifier.fillMaxSize().padding(f * 0.04f)
                .border(f * 0.05f, sheen, CircleShape)
        )
        // Central square hole
        Box(
            Modifier.size(f * 0.26f)
                .background(hex(if (face) "4A3714" else "5E4617", 0.9f), RoundedCornerShape(f * 0.03f))
        )
        // Glyph
        if (glyph != null && !face) {
            // For f = 60dp the glyph uses size 18 and is shifted 18dp upward, so it sits above the
            // 15.6dp hole instead of over it.
            val style = TodayType.serifFixed(f.value * 0.3f, true)
            Text(
                text = glyph,
                modifier = Modifier.offset(y = -f * 0.3f),
                color = hex("5E4617"),
                softWrap = false,
                maxLines = 1,
                style = style
            )
        }
    }
}

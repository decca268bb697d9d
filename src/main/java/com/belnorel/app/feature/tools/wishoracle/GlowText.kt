/*
 * Draws one line of text with a soft halo by stacking two identical copies in a Box, each carrying
 * a centred shadow with its own blur and opacity.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import kotlin.math.max

@Composable
internal fun GlowText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    alpha: Float = 1f,
) {
    // 用 Compose TextStyle.shadow 在背後疊兩圈柔光（半徑 10 與 3）。
    val density = LocalDensity.current.density

    // 把柔光半徑換算成 blurRadius（不小於 0），再乘上螢幕密度。
    fun glow(r: Float, a: Float): TextStyle {
        // For r = 10 this gives (5 − 0.5) / 0.57735 ≈ 7.79 times density; for r = 3 it gives ≈
        // 1.73 times density.
        val blurRadius = max((r / 2f - 0.5f) / 0.57735f, 0f) * density
        // The shadow takes its colour from paperDeep, not from the color argument, and its zero
        // offset spreads it evenly around the glyphs.
        return style.copy(
            shadow = Shadow(
                color = BiographyStyle.paperDeep.copy(alpha = a),
                offset = Offset.Zero,
                blurRadius = blurRadius,
            ),
        )
    }

    // Alpha is applied to the Box, so both layers fade together.
    Box(modifier = modifier.alpha(alpha), contentAlignment = Alignment.TopStart) {
        // The wide, fainter layer is drawn first, so the tight layer sits on top.
        listOf(10f to 0.7f, 3f to 0.9f).forEach { (r, a) ->
            Text(
                text = text,
                color = color,
                softWrap = false,
                maxLines = 1,
                style = glow(r, a),
            )
        }
    }
}

/*
 * Maps an element character to a fixed accent colour, falling back to BiographyStyle.ink3 for
 * anything else.
 */
package com.belnorel.app.feature.biography

import androidx.compose.ui.graphics.Color
import com.belnorel.app.design.BiographyStyle

/** Element accents (wood / fire / earth / metal / water). */
object BiographyElementPalette {
    /**
     * Matching is exact, so an empty string, spaces or multi-character input get the fallback
     * colour.
     */
    fun color(element: String): Color = when (element) {
        "木" -> Color(0.36f, 0.52f, 0.33f)
        "火" -> Color(0.76f, 0.34f, 0.24f)
        "土" -> Color(0.62f, 0.49f, 0.3f)
        "金" -> Color(0.62f, 0.6f, 0.54f)
        "水" -> Color(0.29f, 0.44f, 0.58f)
        else -> BiographyStyle.ink3
    }
}

/*
 * Groups the shared pen with the ink, paper and vermilion InkRGB colors.
 */
package com.belnorel.app.ink

object InkAudioKit {
    val pen: InkPen = InkPen
    val ink = InkRGB("2B2723")
    val paper = InkRGB("F3EDE0")
    val vermilion = InkRGB("C2453A")
}

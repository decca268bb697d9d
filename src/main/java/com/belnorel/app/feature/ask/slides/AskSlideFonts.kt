package com.belnorel.app.feature.ask.slides

import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.belnorel.app.design.AppFont
import com.belnorel.app.design.sansStyle
import com.belnorel.app.design.textLineHeightStyle

/**
 * Font selection for the slide cards. `songti` switches `serif` between the app's
 * serif family and the regular sans style; `@Volatile` so it can be set from any thread.
 */
object AskSlideFonts {

    /**
     * Volatile makes a write from one thread visible to later reads elsewhere.
     */
    @Volatile
    var songti: Boolean = false

    /** Sans style at the given size and weight. */
    fun sans(size: Double, weight: FontWeight = FontWeight.Normal): TextStyle = sansStyle(size.toFloat(), weight)

    /**
     * Serif style in `AppFont.serif` when `songti` is on, otherwise the regular sans style.
     */
    fun serif(size: Double, bold: Boolean): TextStyle {
        // With songti off, `bold` is ignored and the weight is always Normal.
        if (!songti) return sansStyle(size.toFloat(), FontWeight.Normal)
        // Line height is 1.19 times the size, e.g. 110 gives about 130.9sp.
        return TextStyle(
            fontFamily = AppFont.serif,
            fontSize = size.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            lineHeight = (size * 1.19f).sp,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
            lineHeightStyle = textLineHeightStyle,
        )
    }
}

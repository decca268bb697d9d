/*
 * Builds a composable that draws a headline in ink colour with a TodayType serif style at the
 * given size, with line spacing set to 0.4 of that size.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.Composable
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing

/**
 * For example, a size of 20.0 gives 8.0 line spacing.
 */
internal fun almanacHeadingHeadlineContent(
    size: Double,
    headline: String
): @Composable () -> Unit = {
    Text(
        headline,
        color = BiographyStyle.ink,
        style = TodayType.serif(size.toFloat(), true).withLineSpacing((size * 0.4).toFloat()),
    )
}

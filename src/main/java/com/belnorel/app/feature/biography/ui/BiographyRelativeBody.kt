/*
 * Draws a relative's body paragraph for BiographyRelativeRows, between its head and tip rows.
 */
package com.belnorel.app.feature.biography.ui

import androidx.compose.runtime.Composable
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.BiographyRulebook

@Composable
internal fun BiographyRelativeBody(r: BiographyRulebook.Relative) {
    // Serif size 14 with line spacing 6 in ink2, the same style BiographyYearItemBody uses.
    Text(r.body, style = TodayType.serif(14f).withLineSpacing(6f),
        color = BiographyStyle.ink2)
}

/*
 * Draws a day section's title as an accessibility heading, led by a small translucent vermilion
 * dot, in a row that centres both vertically with 7dp between them.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType

@Composable
fun AskBookDaySectionHeading(section: AskBookDaySection) {
    // The heading semantics let screen-reader users jump between day sections, and the larger top
    // padding separates each section from the items of the day before it.
    Row(
        modifier = Modifier.padding(top = 20.dp, bottom = 8.dp).semantics { heading() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        // The 4.5dp dot at 75% alpha is purely decorative and carries no semantics of its own.
        Box(
            Modifier.size(4.5.dp)
                .background(BiographyStyle.vermilion.copy(alpha = 0.75f), CircleShape),
        )
        // Letter spacing of 1sp is applied on top of the 12-size serif style.
        Text(
            text = section.title,
            color = BiographyStyle.ink2,
            letterSpacing = 1.sp,
            style = TodayType.serif(12f, true),
        )
    }
}

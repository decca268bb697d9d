package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.ui.BiographyGloss

// Draws the hour and term group: a heading line followed by the term words in rows of three.

@Composable
private fun AlmanacHourTermGroup(
    label: String,
    terms: List<String>,
    en: Boolean,
    onTermTap: (BiographyGloss) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(
            text = label,
            color = BiographyStyle.ink3,
            style = TodayType.serifFixed(10.5f).copy(letterSpacing = 0.6.sp),
        )
        // Rows sit 2.dp apart, tighter than the 4.dp gap between the heading and the terms.
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Seven terms give rows of 3, 3 and 1. An empty list draws no rows, so only the
            // heading shows.
            terms.chunked(3).forEach { thirdRow ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    thirdRow.forEach { term ->
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                            AlmanacTermWord(
                                term = term,
                                en = en,
                                onClick = onTermTap,
                                grey = true,
                            )
                        }
                    }
                    // Pad a short last row so every cell keeps a third of the width
                    repeat(3 - thirdRow.size) {
                        Box(modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.season.SeasonHuangliDayRecord
import com.belnorel.app.feature.season.support.BiographyCinnabarLink

// Direction sheet: the joy, wealth and fortune directions of the day, grouped per direction,
// with a link that opens the compass.
@Composable
fun AlmanacDirectionSheet(
    record: SeasonHuangliDayRecord,
    onOpenCompass: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Blank directions are dropped, so there may be fewer than three marks. An empty list means
    // the day has no direction data yet.
    val marks = listOf(
        "喜" to record.xiShen,
        "财" to record.caiShen,
        "福" to record.fuShen,
    ).filter { it.second.isNotBlank() }
    val meaning = mapOf("喜" to "见人喜事", "财" to "谈钱开张", "福" to "祈福安稳")
    val rows = groupedDirectionMarks(marks)
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        AlmanacKicker("出门往哪边", 3)
        // When every direction is blank, only the placeholder shows, with no rose and no compass
        // link.
        if (marks.isEmpty()) {
            AlmanacProse(
                text = "这一天的方位还在同步。",
                size = 13f,
                color = BiographyStyle.ink3,
            )
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(18.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AlmanacDirectionRose(marks = marks, size = 148f)
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Labels missing from the meaning map are skipped, not shown as blanks.
                    rows.forEach { (pos, values) ->
                        AlmanacDirectionRow(
                            values,
                            pos,
                            values.mapNotNull { meaning[it] }.joinToString(" · "),
                        )
                    }
                }
            }
            // The link names the first group's direction and falls back to the generic word when
            // there are no groups.
            BiographyCinnabarLink(
                text = "拿罗盘找${rows.firstOrNull()?.first ?: "方位"}",
                sub = "以家门口为中心",
                icon = "location.north.circle",
                onTap = onOpenCompass,
            )
        }
    }
}

package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.support.ShrinkText

/** 方位行：左侧为诸神名的朱砂方印，右侧为星名与说明；整行合并为一条无障碍描述。 */
@Composable
private fun AlmanacDirectionRow(list: List<String>, star: String, roleName: String) {
    // Merging descendants makes screen readers announce the whole row as one item, using the
    // description below.
    Row(
        modifier = Modifier.semantics(mergeDescendants = true) {
            // The spoken text is built separately from the visible text. For example, names
            // ["甲","乙"] with star "X" and role "Y" give "甲、乙神，X，Y". An empty list still yields a
            // leading "神".
            contentDescription = ChineseScript.display("${list.joinToString("、")}神，$star，$roleName")
        },
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 诸神名各成一枚小方印，整组略作倾斜。
        Row(
            modifier = Modifier.rotate(-2f),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each name gets one fixed 24dp seal. Long names are not resized here, and an empty
            // list draws no seals.
            list.forEach { name ->
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .background(
                            color = BiographyStyle.vermilion.copy(alpha = 0.9f),
                            shape = ContinuousRoundedRectShape(4.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) { Text(name, color = sealCream, style = TodayType.serifFixed(12f, true)) }
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
            // The star name is limited to one line so the row height stays stable.
            Text(
                star,
                color = BiographyStyle.ink,
                maxLines = 1,
                style = TodayType.serif(17f, true),
            )
            ShrinkText(
                roleName,
                style = TodayType.serifFixed(11f),
                color = BiographyStyle.ink3,
                minScale = 0.8f,
            )
        }
    }
}

package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.SeasonHuangliDayRecord
import com.belnorel.app.feature.season.SeasonHuangliHourRecord

/**
 * Order matches slotIndex 0..11, which names each placeholder hour.
 */
private val AlmanacBranches = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")

@Composable
private fun AlmanacJiLine(values: List<String>, onGloss: (BiographyGloss) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(20.dp)
                .border(0.8.dp, BiographyStyle.ink3, ContinuousRoundedRectShape(4.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text("慎", color = BiographyStyle.ink2, style = TodayType.serifFixed(12f, zh = true))
        }
        AlmanacDoItemsRow(values = values, onGloss = onGloss, modifier = Modifier.weight(1f), isAvoid = true)
    }
}

// Returns exactly twelve hour slots, filling any missing slot with a placeholder record.
fun almanacHourSlots(day: SeasonHuangliDayRecord?): List<SeasonHuangliHourRecord> {
    // A null day yields no slots, not twelve placeholders.
    if (day == null) return emptyList()
    val raw = day.hourSlots ?: emptyList()
    // With twelve or more records, the first twelve are kept in list order, and their slotIndex
    // values are not checked.
    if (raw.size >= 12) return raw.take(12)
    val byIndex = HashMap<Int, SeasonHuangliHourRecord>()
    raw.forEach { hour ->
        if (!byIndex.containsKey(hour.slotIndex)) byIndex[hour.slotIndex] = hour
    }
    return (0 until 12).map { index ->
        byIndex[index] ?: SeasonHuangliHourRecord(
            solarDate = day.solarDate,
            slotIndex = index,
            timeRange = if (index == 0) "23:00-00:59" else String.format("%02d:00-%02d:59", index * 2 - 1, index * 2),
            ganZhi = AlmanacBranches[index] + "时",
            auspicious = "--",
            suitable = "",
            avoid = "",
        )
    }
}

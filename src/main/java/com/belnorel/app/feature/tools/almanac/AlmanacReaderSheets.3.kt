package com.belnorel.app.feature.tools.almanac

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonHuangliDayRecord
import com.belnorel.app.feature.season.SeasonRuntime
import kotlinx.coroutines.delay

@Composable
fun AlmanacHoursSheet(
    record: SeasonHuangliDayRecord,
    showNow: Boolean,
    selectedIndex: Int,
    onSelectHour: (Int) -> Unit,
    onShow: (BiographyGloss?) -> Unit,
    modifier: Modifier = Modifier,
) {
    val slots = almanacHourSlots(record)
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        AlmanacKicker("十二时辰", compact = true)
        Row(
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 現時位置每分鐘更新；showNow=false 時唔傳俾時辰環。
            val nowFraction = remember { mutableStateOf(currentHourFraction()) }
            // Keyed on Unit, this loop starts once when the row enters composition and is
            // cancelled when it leaves. It keeps running while showNow is false.
            LaunchedEffect(Unit) {
                while (true) {
                    // The wait is not aligned to minute boundaries, so the marker can lag the
                    // clock by up to a minute.
                    delay(60_000)
                    nowFraction.value = currentHourFraction()
                }
            }
            AlmanacHourRing(
                slots = slots,
                selectedIndex = selectedIndex,
                onSelect = onSelectHour,
                currentHourFraction = if (showNow) nowFraction.value else null,
                modifier = Modifier.size(176.dp, (176f + 12).dp),
                ringSize = 176f,
            )
            // An out-of-range selectedIndex, such as -1, shows only the ring with no detail panel.
            val slot = slots.getOrNull(selectedIndex)
            if (slot != null) {
                // Each change of slot fades the detail over 200 ms.
                Crossfade(
                    targetState = slot,
                    modifier = Modifier.weight(1f),
                    animationSpec = tween(200),
                    label = "hourDetail",
                ) { current ->
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
                        AlmanacDeferred { hourDetailContent(current, onShow) }
                    }
                }
            }
        }
    }
}

// 現時嘅小時數加分鐘分數。
private fun currentHourFraction(): Double {
    val now = SeasonRuntime.now()
    // Worked example: hour 14 and minute 30 give 14.5.
    return SeasonCal.hour(now) + SeasonCal.minute(now) / 60.0
}

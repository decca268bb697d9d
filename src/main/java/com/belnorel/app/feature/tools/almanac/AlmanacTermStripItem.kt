package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belnorel.app.feature.season.SeasonHuangliDayRecord
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.season.almanac.AlmanacErrand
import java.time.Instant

// 节气横条里 LazyRow 的单项内容：按下标取节气并画成一格。
internal class AlmanacTermStripItem(
    private val spans: List<AlmanacTermSpan>,
    private val focus: AlmanacTermSpan,
    private val todaySpan: AlmanacTermSpan,
    private val errand: AlmanacErrand,
    private val today: Instant,
    private val now: Instant,
    private val record: SeasonHuangliDayRecord,
    private val errandModel: AlmanacErrandModel,
    private val viewModel: SeasonViewModel,
    private val onTurnTo: (Instant) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be a valid position in spans. Every other argument goes unchanged to each
        // cell, so all cells share one focus, todaySpan, errand and callback.
        AlmanacTermCell(
            spans[index],
            focus,
            todaySpan,
            errand,
            today,
            now,
            record,
            errandModel,
            viewModel,
            onTurnTo,
        )
    }
}

/*
 * Holds the read-only state of one almanac page (the day's record, the loading and date flags, and
 * the selected date) and derives a kind code from the record and the loading flag.
 */
package com.belnorel.app.feature.tools.almanac

import com.belnorel.app.feature.season.SeasonHuangliDayRecord
import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import java.time.Instant

/**
 * 单页黄历的只读状态快照。
 */
internal data class AlmanacPageSnapshot(
    val dayKey: String,
    val record: SeasonHuangliDayRecord?,
    val isLoading: Boolean,
    val isPast: Boolean,
    val isToday: Boolean,
    val selectedDate: Instant,
    val jianChu: AlmanacLexicon.JianChu?,
    val zhiShen: AlmanacLexicon.ZhiShen?,
    val isBright: Boolean,
    val inkTermIndex: Int,
) {
    // 0：已有记录；1：加载中；2：无记录。
    val kind: Int
        get() = when {
            // A non-null record gives 0 even while isLoading is true, so the record takes
            // precedence over loading.
            record != null -> 0
            // Reached only when record is null: loading gives 1, and otherwise 2.
            isLoading -> 1
            else -> 2
        }
}

/*
 * Builds the day's solar-term snapshot for the Today screen. make asks the shared
 * SeasonSolarTermCalendar for a context at the given moment, then copies the term name, hou label,
 * phase name and day in term from it. phrase fills the leading and trailing halves of the
 * phenology sentence. It returns fixed sentences for some terms and hou indices, and builds one
 * from the term's own data for every other term.
 */
package com.belnorel.app.feature.today.model

import com.belnorel.app.feature.season.SeasonSolarTerm
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import java.time.ZonedDateTime

/**
 * 今日的节气相位 + 物候短句，由 [SeasonSolarTermCalendar] 算出：今天处于哪个节气、哪一候、
 * 节气第几天、现在几相。
 */
data class TodayPhenology(
    /** 今日处于的节气名「小雪」。 */
    val termName: String,
    /** 候名。 */
    val houLabel: String,
    /** 相位名。 */
    val phaseName: String,
    /** 物候短句前半（含逗号，如「虹藏不见，」）。 */
    val leading: String,
    /** 物候短句后半（如「灯先亮起来」）。 */
    val trailing: String,
    /** 节气第几天。 */
    val dayInTerm: Int,
) {
    companion object {

        /** 今日相位（默认现在）。 */
        fun make(date: ZonedDateTime = ZonedDateTime.now()): TodayPhenology {
            // Only date.toInstant() is passed, so two ZonedDateTimes for the same instant give the
            // same result whatever their zones.
            val ctx = SeasonSolarTermCalendar.shared.context(date.toInstant())
            val phrase = phrase(ctx.term, ctx.houIndex)
            return TodayPhenology(
                termName = ctx.term.termName,
                houLabel = ctx.houLabel,
                phaseName = ctx.phaseName,
                leading = phrase.first,
                trailing = phrase.second,
                dayInTerm = ctx.dayInTerm,
            )
        }

        /**
         * 节气 + 候序 → 物候短句：(leading 含逗号, trailing)。
         */
        private fun phrase(term: SeasonSolarTerm, houIndex: Int): Pair<String, String> = when {
            term === SeasonSolarTerm.Xiaoxue && houIndex == 0 -> "虹藏不见，" to "灯先亮起来"
            term === SeasonSolarTerm.Xiaoxue && houIndex == 1 -> "天气上升，" to "地气往下收"
            term === SeasonSolarTerm.Xiaoxue && houIndex == 2 -> "闭塞成冬，" to "门关得早一些"
            term === SeasonSolarTerm.Lidong && houIndex == 0 -> "水始冰，" to "早晚添一件"
            term === SeasonSolarTerm.Lidong && houIndex == 1 -> "地始冻，" to "脚先暖起来"
            term === SeasonSolarTerm.Lidong && houIndex == 2 -> "雉入大水，" to "日子往里收"
            term === SeasonSolarTerm.Daxue && houIndex == 0 -> "鹖鴠不鸣，" to "夜长话也少"
            term === SeasonSolarTerm.Daxue && houIndex == 1 -> "虎始交，" to "炉边坐一会"
            term === SeasonSolarTerm.Daxue && houIndex == 2 -> "荔挺出，" to "雪下有生气"
            // Dongzhi, Xiaohan and Dahan ignore houIndex and give one sentence for every hou.
            term === SeasonSolarTerm.Dongzhi -> "冬至一阳生，" to "从今天起日子变长"
            term === SeasonSolarTerm.Xiaohan -> "小寒雁北乡，" to "手要捂热了"
            term === SeasonSolarTerm.Dahan -> "大寒水泽坚，" to "年味快到了"
            // The houIndex 1 case must come before the next branch, which matches Shuangjiang at
            // any index and would otherwise catch it.
            term === SeasonSolarTerm.Shuangjiang && houIndex == 1 -> "草木黄落，" to "早晚添一件"
            term === SeasonSolarTerm.Shuangjiang -> "霜降了，" to "把薄的换成厚的"
            // 其余节气：取该候标签（越界用节气名）与首条原则。
            else -> {
                // Both bounds are checked, so houIndex -1 or one past phaseLabels falls back to
                // termName. For example, label X at index 0 gives leading "X，".
                val label = if (houIndex >= 0 && houIndex < term.phaseLabels.size) {
                    term.phaseLabels[houIndex]
                } else {
                    term.termName
                }
                val leading = "$label，"
                // With empty principles, trailing falls back to "顺着日子过"; otherwise a first
                // principle P gives "P为先".
                val trailing = term.principles.firstOrNull()?.let { "${it}为先" } ?: "顺着日子过"
                leading to trailing
            }
        }
    }
}

package com.belnorel.app.feature.season

import java.time.Instant

/**
 * One viewed day as the season pages read it: the day, its solar term and 候, and the remote
 * payloads fetched for it (either may be null).
 */
data class SeasonArchive(
    val date: Instant,
    val termName: String,
    val phaseName: String,
    val progressText: String,
    val weekdayText: String,
    val isToday: Boolean,
    val wellness: SeasonWellnessPayload?,
    val huangli: SeasonHuangliDayRecord?,
) {
    companion object {
        private val weekdayNames = listOf("日", "一", "二", "三", "四", "五", "六")

        fun make(
            date: Instant,
            context: SeasonTermContext,
            wellness: SeasonWellnessPayload?,
            huangli: SeasonHuangliDayRecord?,
        ): SeasonArchive {
            val day = SeasonCal.startOfDay(date)
            return SeasonArchive(
                date = date,
                termName = context.term.termName,
                phaseName = context.phaseName,
                progressText = "第${SeasonTabText.han(context.dayInTerm + 1)}天",
                weekdayText = "星期" + weekdayNames[day.atZone(SeasonCal.zone).dayOfWeek.value % 7],
                isToday = SeasonCal.isSameDay(day, SeasonRuntime.now()),
                wellness = wellness,
                huangli = huangli,
            )
        }

        /** Cover asset name per "节气名|候名", one for each of the 72 pentads. */
        val phenologyCoverAssets: Map<String, String> by lazy {
            SeasonAlmanacData.pentads.associate { p ->
                "${SeasonAlmanac.termNames[p.termIndex]}|${p.name}" to "season_hou_${p.termIndex * 3 + p.houIndex}"
            }
        }
    }
}

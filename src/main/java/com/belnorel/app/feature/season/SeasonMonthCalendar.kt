package com.belnorel.app.feature.season

import java.time.Instant

/**
 * One month as a Monday-first grid of whole weeks. Days outside the month fill the first and last
 * rows and have isCurrentMonth false.
 */
data class SeasonMonthCalendar(
    val title: String,
    val subtitle: String,
    val days: List<SeasonCalendarDay>,
) {
    companion object {
        /**
         * [month] may be any instant in the month; its own day is the default selection. [meta] is
         * keyed by solarDate (yyyy-MM-dd); its holiday, when present, becomes a day tag.
         */
        fun make(
            month: Instant,
            context: SeasonTermContext,
            meta: Map<String, SeasonHuangliMonthMeta>,
        ): SeasonMonthCalendar {
            val first = SeasonCal.startOfMonth(month)
            val lead = (first.atZone(SeasonCal.zone).dayOfWeek.value + 6) % 7
            val gridStart = SeasonCal.addDays(first, -lead)
            val nextMonth = SeasonCal.addMonths(first, 1)
            val trail = (7 - (SeasonCal.dayDiff(gridStart, nextMonth) % 7)) % 7
            val count = SeasonCal.dayDiff(gridStart, nextMonth) + trail
            val now = SeasonRuntime.now()
            val calendar = SeasonSolarTermCalendar.shared
            val days = (0 until count).map { i ->
                val date = SeasonCal.addDays(gridStart, i)
                val key = SeasonDateText.key(date)
                val isToday = SeasonCal.isSameDay(date, now)
                val termStart = calendar.context(date).termStart
                val tags = listOfNotNull(
                    if (isToday) "今天" else null,
                    if (SeasonCal.isSameDay(termStart, date)) calendar.context(date).term.termName else null,
                    meta[key]?.fixedHoliday?.trim()?.takeIf { it.isNotEmpty() },
                    SeasonFestivalCalendar.festival(date)?.name,
                )
                SeasonCalendarDay(
                    key = key,
                    date = date,
                    dayText = "${SeasonCal.day(date)}",
                    lunarText = SeasonTabText.lunarShort(date),
                    tags = tags.distinct(),
                    isCurrentMonth = SeasonCal.isSameMonth(date, first),
                    isToday = isToday,
                    isSelectedDefault = SeasonCal.isSameDay(date, month),
                )
            }
            return SeasonMonthCalendar(
                title = "${SeasonCal.year(first)}年${SeasonCal.month(first)}月",
                subtitle = "${context.term.termName} · ${context.phaseName}",
                days = days,
            )
        }
    }
}

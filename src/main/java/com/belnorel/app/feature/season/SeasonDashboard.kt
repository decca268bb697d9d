/*
 * Assembles every section of the season screen from one viewed date plus optional fetched
 * payloads. make resolves solar-term contexts from the shared SeasonSolarTermCalendar, builds the
 * current archive and its neighbours, then derives lifestyle, family dates, schedules and the
 * month calendar from them.
 */
package com.belnorel.app.feature.season

import java.time.Instant

data class SeasonDashboard(
    val archive: SeasonArchive,
    val previousArchive: SeasonArchive?,
    val nextArchive: SeasonArchive?,
    val lifestyle: SeasonLifestyle,
    val familyDates: List<SeasonFamilyDate>,
    val schedules: List<SeasonScheduleItem>,
    val choosePlans: List<SeasonChooseDayPlan>,
    val calendar: SeasonMonthCalendar,
) {
    companion object {
        fun make(
            viewedDate: Instant = Instant.now(),
            calendarDate: Instant? = null,
            wellness: SeasonWellnessPayload? = null,
            previousWellness: SeasonWellnessPayload? = null,
            nextWellness: SeasonWellnessPayload? = null,
            huangliDay: SeasonHuangliDayRecord? = null,
            monthMeta: Map<String, SeasonHuangliMonthMeta> = emptyMap(),
            notes: List<SeasonNoteRecord> = emptyList(),
        ): SeasonDashboard {
            val snapTable = SeasonSolarTermCalendar.shared
            val context = snapTable.context(viewedDate)
            // The month grid may show a different date than the archive; without calendarDate both
            // use viewedDate.
            val calendarInstant = calendarDate ?: viewedDate
            val calendarContext = snapTable.context(calendarInstant)
            val archive = SeasonArchive.make(viewedDate, context, wellness, huangliDay)
            // Neighbours are found with offsets -1 and 1; a null result leaves that archive null
            // rather than failing.
            val previousInstant = snapTable.dateForAdjacentHou(viewedDate, -1)
            val nextInstant = snapTable.dateForAdjacentHou(viewedDate, 1)
            val previousArchive = previousInstant?.let {
                // Neighbour archives get their own wellness payloads but never a huangli record,
                // so only the current archive carries day details.
                SeasonArchive.make(it, snapTable.context(it), previousWellness, null)
            }
            val nextArchive = nextInstant?.let {
                SeasonArchive.make(it, snapTable.context(it), nextWellness, null)
            }
            return SeasonDashboard(
                archive = archive,
                previousArchive = previousArchive,
                nextArchive = nextArchive,
                lifestyle = SeasonLifestyle.make(context, wellness),
                familyDates = SeasonFamilyDate.make(viewedDate, notes),
                schedules = SeasonScheduleItem.make(viewedDate, archive, notes),
                choosePlans = SeasonChooseDayPlan.samples,
                calendar = SeasonMonthCalendar.make(calendarInstant, calendarContext, monthMeta),
            )
        }
    }
}

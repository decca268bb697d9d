/*
 * Filters home-care records for one owner, picks a day's completions by day key, and turns each
 * area's latest completion into a light from its age in days. It also builds day labels and dates.
 * All calendar math uses the device's default zone, so days roll over at local midnight.
 */
package com.belnorel.app.feature.tools.homecare

import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Date

/** 完成映射、每区状态、日期文案。 */
object HomeCareLogic {
    private fun zone(): ZoneId = ZoneId.systemDefault()

    /**
     * Only HomeCareDaily records whose ownerID matches are kept; todayCompletions and lights
     * expect this filtered list.
     */
    fun houseRecords(records: List<AppLightInteractionRecord>, ownerID: String): List<AppLightInteractionRecord> =
        records.filter { it.kind == AppLightInteractionKind.HomeCareDaily && it.ownerID == ownerID }

    /** 某 dayKey 下的打卡记录。 */
    fun todayCompletions(houseRecords: List<AppLightInteractionRecord>, dayKey: String): List<AppLightInteractionRecord> =
        houseRecords.filter { it.subjectID == dayKey || it.subjectID.startsWith("$dayKey|") }

    /** 每区状态：取其最新完成时间 → 距今亮度。 */
    fun lights(houseRecords: List<AppLightInteractionRecord>, now: Instant): Map<HomeCareArea, HomeCareRoomLight> {
        val last = HashMap<HomeCareArea, Date>()
        for (record in houseRecords) {
            // Records whose value does not decode, or whose areaID matches no HomeCareArea
            // rawValue, are skipped.
            val payload = HomeCareCompletionPayload.decode(record.value) ?: continue
            val area = HomeCareArea.entries.find { it.rawValue == payload.areaID } ?: continue
            val prev = last[area]
            // Because the test is strictly before, the first record with a given timestamp is
            // kept.
            if (prev == null || prev.before(record.occurredAt)) last[area] = record.occurredAt
        }
        val today = now.atZone(zone()).toLocalDate()
        // Every area gets an entry, including areas with no completions at all.
        return HomeCareArea.entries.associateWith { area ->
            val date = last[area]
            // A null day count means the area was never completed.
            val days = if (date == null) {
                null
            } else {
                val done = date.toInstant().atZone(zone()).toLocalDate()
                // Counts calendar days, not 24-hour spans: done at 23:50 yesterday with now at
                // 00:10 gives 1. A completion dated after now gives a negative count.
                ChronoUnit.DAYS.between(done, today).toInt()
            }
            HomeCareRoomLight.from(days)
        }
    }

    /**
     * Builds "dayKey|areaId", which is the form todayCompletions matches with its "dayKey|" prefix
     * test.
     */
    fun completionSubjectID(area: HomeCareArea, at: Instant = Instant.now()): String =
        "${AppLightInteractionStore.dayKey(at)}|${area.id}"

    /** 一个瞬间映射成「今天/昨天/M月d日」。 */
    fun relativeDayText(date: Date, now: Instant): String {
        val d = date.toInstant().atZone(zone()).toLocalDate()
        val today = now.atZone(zone()).toLocalDate()
        // Compares local dates, so any time yesterday yields 昨天 and older dates fall through to
        // the month-day form.
        return when (d) {
            today -> "今天"
            today.minusDays(1) -> "昨天"
            else -> "${d.monthValue}月${d.dayOfMonth}日"
        }
    }

    fun monthDay(date: Instant): String {
        val d = date.atZone(zone()).toLocalDate()
        return "${d.monthValue}月${d.dayOfMonth}日"
    }

    fun phase(date: Instant): Double {
        // 用 Daylight 的当前相位
        return com.belnorel.app.ink.InkDaylight.phase()
    }

    fun season(date: Instant): BiographySceneModel.Season =
        BiographySceneModel.season(date.atZone(zone()).dayOfYear)

    /**
     * Counts from local midnight today to nextTermStart; partial days truncate, so 09:00 two days
     * ahead gives 2.
     */
    fun daysUntil(now: Instant, nextTermStart: Instant): Int {
        val today = now.atZone(zone()).toLocalDate().atStartOfDay(zone())
        val nextDay = nextTermStart.atZone(zone())
        return ChronoUnit.DAYS.between(today, nextDay).toInt()
    }

    fun localDate(date: Instant): LocalDate = date.atZone(zone()).toLocalDate()
}

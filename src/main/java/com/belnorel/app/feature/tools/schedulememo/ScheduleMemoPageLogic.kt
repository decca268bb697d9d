/*
 * Stateless helpers for the schedule memo page. They hash text into a seed for picking from a
 * string pool, summarise avoided dates, build an answer key, and group events for the ask picker
 * with a common group placed first. They also place each day and avoided date on a 0..1 scale
 * between the book's from and to, to draw scene lamps and stones.
 */
package com.belnorel.app.feature.tools.schedulememo

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.ranges.IntRange

internal object ScheduleMemoPageLogic {
    /**
     * Name of the group that askGroups puts in front of all other groups when any common event key
     * matches.
     */
    const val commonGroup = "日常"

    data class AskGroup(
        val name: String,
        val items: List<SchedulePickBook.Event>,
    )

    // 64-bit FNV-1a over the UTF-8 bytes, masked to a non-negative Int.
    fun fnv(text: String): Int {
        var hash = 0xcbf29ce484222325u
        for (byte in text.toByteArray(Charsets.UTF_8)) {
            hash = hash xor (byte.toUByte().toULong())
            hash *= 0x100000001b3u
        }
        return (hash and 0x7fffffffu).toInt()
    }

    /**
     * Expects a non-negative seed such as fnv's result, for example seed 7 over a pool of 3 gives
     * index 1; an empty pool throws on the modulo by zero.
     */
    fun pick(
        pool: List<String>,
        seed: Int,
    ): String =
        pool[seed % pool.size]

    fun avoidSummary(
        avoid: List<SchedulePickBook.Avoid>,
        verb: String,
    ): String {
        // The reasons are joined into one string so that each marker character only needs one
        // contains check across all avoid entries.
        val reasons = avoid.joinToString("") { it.reason }
        val parts = mutableListOf<String>()
        if (reasons.contains("冲")) parts += "冲你的属相"
        if (reasons.contains("忌")) parts += "历书忌$verb"
        val dates = avoid.joinToString("、") { ScheduleMemoDates.shortDate(it.date) }
        // An empty avoid list gives an empty string, and with no matched reason only the dates are
        // returned.
        return when {
            parts.isEmpty() -> dates
            else -> dates + " · " + parts.joinToString("，")
        }
    }

    /**
     * Null fields become empty strings, so two books with equal event key, range, prefer and day
     * dates give the same key.
     */
    fun answerKey(book: SchedulePickBook): String =
        listOf(
            book.event?.key.orEmpty(),
            book.range.orEmpty(),
            book.prefer.orEmpty(),
            book.days.joinToString(",") { it.date },
        ).joinToString("|")

    fun askGroups(events: List<SchedulePickBook.Event>): List<AskGroup> {
        val order = mutableListOf<String>()
        val items = linkedMapOf<String, MutableList<SchedulePickBook.Event>>()
        for (event in events) {
            // The check comes before getOrPut because after it the entry always exists, so this
            // records each group once, in first-seen order.
            if (items[event.group] == null) order += event.group
            items.getOrPut(event.group) { mutableListOf() } += event
        }
        val groups = order.map { name -> AskGroup(name, items[name].orEmpty()) }.toMutableList()
        // Common picks follow the order of commonEventKeys and skip keys with no event, so an
        // event can appear both here and in its own group.
        val picks =
            ScheduleMemoViewModel.commonEventKeys.mapNotNull { key ->
                events.firstOrNull { event -> event.key == key }
            }
        if (picks.isNotEmpty()) groups.add(0, AskGroup(commonGroup, picks))
        return groups
    }

    /**
     * Unknown group keys pass through unchanged as their own title.
     */
    fun groupTitle(group: String): String =
        mapOf(
            "家" to "家宅",
            "喜" to "喜庆",
            "事" to "事业",
            "行" to "出行",
            "身" to "身体",
            "心" to "心愿",
        )[group] ?: group

    // Position of the date between the book's from and to, clamped to 0..1; 0.5 when any day is unknown.
    fun distance(
        date: String,
        book: SchedulePickBook,
    ): Double {
        val from = book.from?.let(ScheduleMemoDates::parseDay) ?: return 0.5
        val to = book.to?.let(ScheduleMemoDates::parseDay) ?: return 0.5
        val day = ScheduleMemoDates.parseDay(date) ?: return 0.5
        // The span is at least one second so that equal from and to do not divide by zero; with
        // from at day 0, to at day 10 and the date at day 5, the result is 0.5.
        val span = maxOf(ChronoUnit.SECONDS.between(from, to).toDouble(), 1.0)
        val done = ChronoUnit.SECONDS.between(from, day).toDouble()
        return minOf(maxOf(done / span, 0.0), 1.0)
    }

    fun lamps(
        book: SchedulePickBook,
        isSettled: (SchedulePickBook.Day) -> Boolean,
        isKept: (SchedulePickBook.Day) -> Boolean,
    ): List<ScheduleMemoScene.Lamp> =
        book.days.map { day ->
            ScheduleMemoScene.Lamp(
                id = day.date,
                distance = distance(day.date, book),
                bright = day.isBest,
                chosen = isSettled(day),
                kept = isKept(day),
                label = ScheduleMemoDates.shortDate(day.date),
            )
        }

    /**
     * Stones share the lamps' 0..1 scale, so avoided dates line up with the candidate days.
     */
    fun stones(book: SchedulePickBook): List<ScheduleMemoScene.Stone> =
        book.avoid.map { avoid ->
            ScheduleMemoScene.Stone(
                id = avoid.date,
                distance = distance(avoid.date, book),
            )
        }

    /**
     * For year Y this covers Y-1 through Y+3, five years.
     */
    fun yearRange(today: LocalDate): IntRange = (today.year - 1)..(today.year + 3)
}

/*
 * Defines, as kotlinx.serialization data classes, one day-book payload: a top-level record holding
 * the person, an optional scene, the current day, a week of days, optional term and month spans
 * and an optional string map. Flags, Action and HourWindow are shared by Day and WeekDay, and
 * PickDay lists hang off each TermSpan. Several types add a computed id with no backing field, so
 * it is neither written nor read when serializing and is rebuilt from other fields on each access.
 */
package com.belnorel.app.core.api

import kotlinx.serialization.Serializable

/**
 * Fields with a default may be absent from the input and decode to null; a field without one is
 * required, and decoding fails when it is missing.
 */
@Serializable
data class TodayDayBook(
    val version: String,
    val bazi: String,
    val anchor: String,
    val person: Person,
    val scene: Scene? = null,
    val day: Day,
    val week: List<WeekDay>,
    val terms: List<TermSpan>? = null,
    val months: List<MonthSpan>? = null,
    val closing: String? = null,
    val copy: Map<String, String>? = null,
) {
    /**
     * Optional on both Day and WeekDay, but when an action is present all three fields are
     * required.
     */
    @Serializable
    data class Action(
        val id: String,
        val doText: String,
        val why: String
    )

    /**
     * The full record for one date: story, notes and hours are required lists, while mood, plain,
     * action and the term fields may be missing.
     */
    @Serializable
    data class Day(
        val date: String,
        val weekday: String,
        val lunarText: String,
        val termName: String? = null,
        val termRelation: String? = null,
        val ganZhi: String,
        val gan: String,
        val zhi: String,
        val ganElement: String,
        val zhiElement: String,
        val weather: String,
        val weatherWord: String,
        val role: String,
        val tone: String,
        val toneWord: String,
        val intensity: Double,
        val flags: Flags,
        val headline: String,
        val sub: String,
        val mood: Int? = null,
        val plain: String? = null,
        val story: List<String>,
        val notes: List<Note>,
        val action: Action? = null,
        val hours: List<HourWindow>
    )

    /**
     * None of the seven booleans has a default, so a flags object missing any of them fails to
     * decode.
     */
    @Serializable
    data class Flags(
        val yongShen: Boolean,
        val xiShen: Boolean,
        val jiShen: Boolean,
        val chongRiZhi: Boolean,
        val xingRiZhi: Boolean,
        val heRiZhi: Boolean,
        val tianYi: Boolean,
    )

    /**
     * The id joins startHour, endHour and kind with hyphens, so a window from 23 to 1 of kind "x"
     * yields "23-1-x"; two windows with the same range and kind share an id.
     */
    @Serializable
    data class HourWindow(
        val branch: String,    // "子"
        val label: String,     // "子时 23:00-01:00"
        val ganZhi: String,
        val element: String,
        val startHour: Int,
        val endHour: Int,
        val kind: String,
        val why: String,
    ) {
        // Identifies a window by its hour range and kind.
        val id: String get() = "$startHour-$endHour-$kind"
    }

    /**
     * The id concatenates ganZhi and startDate with no separator between them.
     */
    @Serializable
    data class MonthSpan(
        val name: String,
        val ganZhi: String,
        val startTerm: String,
        val startDate: String,
        val endDate: String,
        val weather: String,
        val weatherWord: String,
        val role: String,
        val tone: String,
        val toneWord: String,
        val note: String,
        val isCurrent: Boolean,
    ) {
        // Identifies a span by its ganZhi together with its start date.
        val id: String get() = ganZhi + startDate
    }

    @Serializable
    data class Note(
        val term: String,
        val title: String,
        val text: String,
    ) {
        /**
         * Two notes with the same term get the same id.
         */
        val id: String get() = term
    }

    @Serializable
    data class Person(
        /** The user's day master. */
        val dayMaster: String,
        val element: String,
        val measure: String,
        val objectName: String,
        val level: String,
        /** The [level] in plain words. */
        val levelPlain: String,
        val remedyElement: String,
        val remedyRole: String,
    )

    /**
     * Listed inside a TermSpan, in either its bestDays or its careDays.
     */
    @Serializable
    data class PickDay(
        /** Also serves as the [id]. */
        val date: String,
        val weekday: String,
        val ganZhi: String,
        val weather: String,
        /** The [weather] as a word. */
        val weatherWord: String,
        val tone: String,
        /** The person-specific fit sentence. */
        val fit: String,
    ) {
        val id: String get() = date
    }

    /**
     * Only elements and supports are required; every other field defaults to null.
     */
    @Serializable
    data class Scene(
        val dayMaster: String? = null,
        val elements: List<ElementShare>,
        val level: String? = null,
        val remedyElement: String? = null,
        val supports: List<Support>,
        val geJuName: String? = null,
    ) {
        @Serializable
        data class ElementShare(val name: String, val percent: Int)
    

        @Serializable
        data class Support(val where: String, val ch: String)
    }

    /**
     * startDate alone is the id, so two spans that start on the same date share an id.
     */
    @Serializable
    data class TermSpan(
        val name: String,
        val startDate: String,
        val endDate: String,
        val monthGanZhi: String,                // 节气月干支
        val mood: String,
        val bestDays: List<PickDay>,
        val careDays: List<PickDay>,
    ) {
        // A span is identified by its start date
        val id: String get() = startDate
    }

    /**
     * Unlike Day, headline, action and hours are optional here, and the date alone serves as the
     * id.
     */
    @Serializable
    data class WeekDay(
        val date: String,
        val weekday: String,
        val lunarDay: String,
        val term: String? = null,
        val ganZhi: String,
        val weather: String,
        val weatherWord: String,
        val role: String,
        val tone: String,
        val intensity: Double,
        val mood: Int? = null,
        val isToday: Boolean,
        val note: String,
        val flags: Flags,
        val headline: String? = null,
        val plain: String? = null,
        val action: Action? = null,
        val hours: List<HourWindow>? = null
    ) { val id: String get() = date }
}

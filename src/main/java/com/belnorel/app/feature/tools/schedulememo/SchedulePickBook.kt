/*
 * Holds a serializable schedule-pick result: request fields echoed at the top, one highlighted
 * event plus the full event list, a person profile, per-day entries with their hours and notes,
 * and avoided days with reasons. When decoded with kotlinx.serialization, properties without
 * defaults must be present, and the rest become null when absent. Each nested type exposes an id
 * computed only from its own fields. These ids are getters with no backing field, so they are
 * never encoded or decoded.
 */
package com.belnorel.app.feature.tools.schedulememo

import com.belnorel.app.core.api.TodayDayBook
import kotlinx.serialization.Serializable

/**
 * 排期挑选的整盘结果（可序列化）：顶层请求回显字段 + 请主事项 event + 全部事项 events + person，
 * 以及 scene/headline/plain/sub、days、avoid、why、gloss、copy、closing。
 * events/person/days/avoid/why 为必填，其余字段缺省为 null。
 */
@Serializable
data class SchedulePickBook(
    val version: String? = null,
    /** 四柱（八字）文本；null = 无。 */
    val bazi: String? = null,
    val anchor: String? = null,
    val from: String? = null,
    val to: String? = null,
    val range: String? = null,
    val rangeName: String? = null,
    val prefer: String? = null,
    /** 喜用神中文名。 */
    val preferName: String? = null,
    /** 请主事项；无则 null。 */
    val event: Event? = null,
    /** 全部事项。 */
    val events: List<Event>,
    val person: Person,
    val scene: TodayDayBook.Scene? = null,
    val headline: String? = null,
    val plain: String? = null,
    val sub: String? = null,
    val days: List<Day>,
    val avoid: List<Avoid>,
    val why: List<String>,
    /** 释义文案字典。 */
    val gloss: Map<String, String>? = null,
    /** 客户端文案字典。 */
    val copy: Map<String, String>? = null,
    /** 底部免责语。 */
    val closing: String? = null,
) {
    /** 命主画像。 */
    @Serializable
    data class Person(
        val dayMaster: String? = null,
        val element: String? = null,
        val measure: String? = null,
        val objectName: String? = null,
        val level: String? = null,
        val levelPlain: String? = null,
        val zodiac: String? = null,
    )

    /** 排期事项。 */
    @Serializable
    data class Event(
        val key: String,
        val name: String,
        val group: String,
        val verb: String,
        val yi: List<String>,
        val prep: List<String>,
        val hourHint: String? = null,
        /** 习俗提示；可为 null。 */
        val customs: List<String>? = null,
    ) {
        /**
         * Always returns key unchanged, so two events with the same key share an id.
         */
        val id: String get() = key
    }

    /** 一天的排期。 */
    @Serializable
    data class Day(
        val date: String,
        val weekday: String,
        val lunarText: String,
        val ganZhi: String? = null,
        val term: String? = null,
        val holiday: String? = null,
        val weekend: Boolean,
        /** best = 最吉（见 [isBest]）。 */
        val level: String,
        val first: Boolean? = null,
        val edge: String? = null,
        val tone: String? = null,
        val toneWord: String? = null,
        /** 心气值。 */
        val mood: Int? = null,
        val tags: List<String>,
        val plain: String,
        val hours: List<Hour>,
        val notes: List<Note>,
        // ── 黄历字段 ──
        val yiText: String? = null,
        val jiText: String? = null,
        val chongSha: String? = null,
        val zhiShen: String? = null,
        val jianChu: String? = null,
    ) {
        /**
         * The date string is the key, so two Day entries for the same date get the same id.
         */
        val id: String get() = date
        /**
         * An exact, case-sensitive match: "best" gives true, while "Best" or "best " gives false.
         */
        val isBest: Boolean get() = level == "best"
        /**
         * first is a nullable Boolean, and both null and false give false here.
         */
        val isFirst: Boolean get() = first == true
    }

    /** 时辰。 */
    @Serializable
    data class Hour(
        val branch: String,
        val label: String,
        val startHour: Int,
        val endHour: Int,
        val source: String,
        val why: String,
    ) {
        /**
         * Built only from the two bounds. For example, 23 and 1 give "23-1". Hours that differ
         * only in branch or label share an id.
         */
        val id: String get() = "$startHour-$endHour"
    }

    /** 历法提示。 */
    @Serializable
    data class Note(
        val term: String,
        val title: String,
        val text: String,
    ) {
        /**
         * Joins the two strings with no separator. Term "ab" with title "c" and term "a" with
         * title "bc" both give "abc".
         */
        val id: String get() = term + title
    }

    /** 不宜的日子及原因。 */
    @Serializable
    data class Avoid(
        val date: String,
        val weekday: String,
        val lunarText: String,
        val reason: String,
    ) {
        /**
         * Keyed by date, the same way as Day.id.
         */
        val id: String get() = date
    }
}

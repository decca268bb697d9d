/*
 * Holds a biography draft as one serializable tree that kotlinx.serialization encodes and decodes
 * as a whole. The top record nests the thesis, figure, birth data with its pillars, weather with
 * element shares and strength, support items and structure, plus the claims list. Properties
 * without defaults must be present in the input, and properties with defaults may be absent.
 * Whether the birth hour is settled is read through isHourPending and varies, which combine
 * birth.hourPending with hourVaries.
 */
package com.belnorel.app.feature.biography

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if any property from version through claims is missing, since only hourVaries and
 * savedAt have defaults.
 */
@Serializable
data class BiographyDraft(
    val version: String,
    val bazi: String,
    val gender: Int,
    val thesis: Thesis,
    val figure: Figure,
    val birth: Birth,
    val weather: Weather,
    val support: Support,
    val structure: Structure,
    val claims: List<BiographyClaim>,
    val hourVaries: List<String>? = null,
    /** 上次保存时间 */
    val savedAt: String? = null,
) {

    /**
     * A null hourPending counts as false, so a draft decoded without that field is treated as
     * having a settled hour.
     */
    val isHourPending: Boolean get() = birth.hourPending == true
    /**
     * Returns true only when the hour is pending and the key is listed. For example, with
     * hourPending true and hourVaries ["weather"], varies("weather") is true. With hourPending
     * null, the same call is false. A null hourVaries acts as an empty list.
     */
    fun varies(key: String): Boolean = isHourPending && key in (hourVaries ?: emptyList())

    /**
     * Only lessonRole may be missing when decoding.
     */
    @Serializable
    data class Thesis(
        val headline: String,
        val subject: String,
        val setting: String,
        val conflict: String,
        val lesson: String,
        val lessonElement: String,
        val lessonRole: String? = null,
    )

    @Serializable
    data class Figure(
        val dayMaster: String,
        val element: String,
        val objectName: String,
        val measure: String,
        val traits: List<String>,
        val line: String,
        /** Optional; left out of the encoded form while null. */
        val basis: String? = null,
    )

    /**
     * 出生数据。Fields with defaults may be missing, but dateText, line and pillars are required,
     * and decoding fails without them; nothing checks the pillars count.
     */
    @Serializable
    data class Birth(
        val dateText: String,
        val termName: String? = null,
        val daysAfterTerm: Int? = null,
        val seasonName: String? = null,
        val hourBranch: String? = null,
        val hourName: String? = null,
        val hourLight: String? = null,
        val hourPrecision: String? = null,
        val hourPending: Boolean? = null,
        /** 时段命名 */
        val hourBlockName: String? = null,
        /** 候选时辰支 */
        val hourCandidates: List<String>? = null,
        /** 十二生肖 */
        val shengXiao: String? = null,
        val line: String,
        /** 四柱 */
        val pillars: List<Pillar>,
        val hourRange: String? = null,
        val hourMonthPillar: String? = null,
    )

    @Serializable
    data class Pillar(
        val position: String,
        val gan: String,
        val zhi: String,
        val ganElement: String? = null,
        val zhiElement: String? = null,
        val naYin: String? = null,
        val zhuXing: String? = null,
        val zangGanShiShen: List<String>? = null,
        val diShi: String? = null,
    ) {
        // The id is the position text itself, so pillars that share a position share an id.
        val id: String get() = position
    }

    @Serializable
    data class Weather(
        val elements: List<ElementShare>,
        val dominant: String,
        val lacking: String,
        val line: String,
        val remedyElement: String,
        val remedyLine: String? = null,
        val strength: Strength,
        val basis: WeatherBasis? = null,
    )

    /**
     * Nothing here keeps percent within 0..100 or makes the shares add up to 100.
     */
    @Serializable
    data class ElementShare( // 五行百分比
        val name: String,
        val percent: Int,
        val isSelf: Boolean,
    ) {
        /**
         * The id is the element name, so duplicate names give duplicate ids.
         */
        val id get() = name
    }

    /** 某一维力量：程度 + 白话解释 + 三项判定。Decoding fails without deLing, deDi and deShi. */
    @Serializable
    data class Strength(
        val level: String? = null,
        val plain: String? = null,
        val deLing: Boolean,
        val deDi: Boolean,
        val deShi: Boolean,
    )

    // Six optional text fields for the weather analysis; all default to null.
    @Serializable
    data class WeatherBasis(
        val fuYi: String? = null,
        val tiaoHou: String? = null,
        val tongGuan: String? = null,
        val analysis: String? = null,
        val primaryYongShen: String? = null,
        val primaryXiShen: String? = null,
    )

    /**
     * Only plain is required; every other property may be missing.
     */
    @Serializable
    data class Structure(
        val geJuName: String? = null,
        val status: String? = null,
        val plain: String,
        val basisList: List<String>? = null,
        val levelEvaluation: String? = null,
        val advice: String? = null,
    )

    @Serializable
    data class Support(
        val items: List<SupportItem>,
        val line: String,
    )

    /**
     * where_ is read and written under the JSON key "where".
     */
    @Serializable
    data class SupportItem(
        @SerialName("where")
        val where_: String,
        val ch: String,
        val element: String,
        val plain: String,
    ) {
        /**
         * The id joins where_ and ch with no separator, so "ab" with "c" and "a" with "bc" both
         * give "abc".
         */
        val id get() = "$where_$ch"
    }
}

package com.belnorel.app.feature.tools.directioncompass

import kotlin.math.floor

/**
 * Static helpers mapping a heading or mountain index to the 二十四节气,
 * the 十二时辰, a 0…1 phase and the season.
 */
object CompassSky {

    /**
     * Order matters: index 0 is 冬至, and season() maps its index ranges onto this order.
     */
    val terms: List<String> = listOf(
        "冬至", "小寒", "大寒",
        "立春", "雨水", "惊蛰",
        "春分", "清明", "谷雨",
        "立夏", "小满", "芒种",
        "夏至", "小暑", "大暑",
        "立秋", "处暑", "白露",
        "秋分", "寒露", "霜降",
        "立冬", "小雪", "大雪",
    )

    val hours: List<String> = listOf(
        "子时", "丑时", "寅时", "卯时", "辰时", "巳时",
        "午时", "未时", "申时", "酉时", "戌时", "亥时",
    )

    /** 节气 term for a mountain index, wrapping negative and large indices. */
    fun term(forMountainIndex: Int): String {
        val n = terms.size
        // Kotlin % keeps the dividend's sign, so adding n maps -1 to 23 (大雪) and 25 to 1.
        val idx = ((forMountainIndex % n) + n) % n
        return terms[idx]
    }

    /** 十二时辰 for a heading (+15° offset so each 30° window is centred). */
    fun hour(forHeading: Double): String {
        // The +15° shift centres 子时 on north: 345° up to just under 15° gives index 0, and 15°
        // gives 丑时.
        val normalized = CompassAngle.normalize(forHeading + 15.0)
        val i = floor(normalized / 30.0).toInt() % hours.size
        return hours[i]
    }

    /** 0…1 phase from the heading. */
    fun phase(forHeading: Double): Double =
        CompassAngle.normalize(forHeading) / 360.0

    /** Season from the mountain index (four equal phases). */
    fun season(forMountainIndex: Int): CompassSeason {
        val i = ((forMountainIndex % 24) + 24) % 24
        return when {
            // Indices 0–2 and 21–23 (冬至…大寒, 立冬…大雪) fall through to Winter.
            i in 3..8 -> CompassSeason.Spring
            i in 9..14 -> CompassSeason.Summer
            i in 15..20 -> CompassSeason.Autumn
            else -> CompassSeason.Winter
        }
    }

    fun seasonName(season: CompassSeason): String = when (season) {
        CompassSeason.Spring -> "春"
        CompassSeason.Summer -> "夏"
        CompassSeason.Autumn -> "秋"
        CompassSeason.Winter -> "冬"
    }
}

/*
 * Holds one day's almanac fields as serializable strings, plus optional hourly records, and
 * derives display-ready values from them. Each derived property trims its pieces and drops blank
 * ones, so empty fields never leave stray separators or chips.
 */
package com.belnorel.app.feature.season

import kotlinx.serialization.Serializable

@Serializable
data class SeasonHuangliDayRecord(
    val solarDate: String,
    val lunarDate: String,
    val chuJi: String,
    val weekOfYear: String,
    val week: String,
    val fixedHoliday: String,
    val yiText: String,
    val jiText: String,
    val caiShen: String,
    val xiShen: String,
    val fuShen: String,
    val chongSha: String,
    val zhiShen: String,
    val jianChu: String,
    val xingXiu: String,
    val pengZuBaiJi: String,
    val ganZhi: String,
    val wuXing: String,
    val todayTaiShen: String,
    val jiShenYiQuText: String,
    val xiongShenYiJiText: String,
    val hourSlots: List<SeasonHuangliHourRecord>? = null
) {
    /**
     * For example, an empty lunarDate with ganZhi "甲子" yields just "甲子", with no dangling dot.
     */
    val displayLunarLine: String
        get() = listOf(lunarDate, ganZhi)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .joinToString(" · ")

    /**
     * Chips keep a fixed order: jianChu, zhiShen, chongSha, then caiShen with the 财神 prefix. A
     * blank zhiShen therefore leaves three chips.
     */
    val displayChips: List<String>
        get() = listOf(jianChu, zhiShen, chongSha, if (caiShen.isEmpty()) "" else "财神$caiShen")
            .map { it.trim() }
            .filter { it.isNotEmpty() }

    val yiItems: List<String>
        get() = splitItems(yiText)

    val jiItems: List<String>
        get() = splitItems(jiText)

    /**
     * Splits on spaces, the enumeration comma, and full-width and ASCII commas. Repeated
     * separators leave empty pieces that the filter drops, so "祭祀、、出行" gives two items.
     */
    private fun splitItems(text: String): List<String> = text
        .split(' ', '、', '，', ',')
        .map { it.trim() }
        .filter { it.isNotEmpty() }
}

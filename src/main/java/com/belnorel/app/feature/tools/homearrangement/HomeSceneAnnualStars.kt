/*
 * Builds a year's flying-star chart: year() picks a basis year that switches on February 4,
 * centerStar() derives the center star from it, and palaces() lays the stars over nine directions
 * in the order list.
 */
package com.belnorel.app.feature.tools.homearrangement

import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import kotlin.math.abs

/** 玄空飞星年度星位。 */
object HomeSceneAnnualStars {

    /**
     * Layout order: index 0 gets the center star, and each later direction gets the next star,
     * wrapping from 9 to 1.
     */
    private val order: List<HomeDirection> = listOf(
        HomeDirection.center,
        HomeDirection.northwest, HomeDirection.west, HomeDirection.northeast,
        HomeDirection.south, HomeDirection.north,
        HomeDirection.southwest, HomeDirection.east, HomeDirection.southeast,
    )

    data class Year(val basisYear: Int, val ganzhi: String, val from: String, val toInclusive: String)

    /** 立春切换年: 2/4 前用上一年。basisYear 决定中宫星。 */
    fun year(date: Instant): Year {
        val ld = date.atZone(ZoneId.systemDefault()).toLocalDate()
        var cal = ld.year
        // Dates in the system zone before February 4 count as the prior year, so 2024-02-03 gives
        // basis 2023, running 2023-02-04 to 2024-02-03.
        val afterLichun = ld.monthValue > 2 || (ld.monthValue == 2 && ld.dayOfMonth >= 4)
        if (!afterLichun) cal -= 1
        return Year(
            basisYear = cal, ganzhi = ganzhi(cal) + "年",
            from = String.format(Locale.ROOT, "%04d-02-04", cal),
            toInclusive = String.format(Locale.ROOT, "%04d-02-03", cal + 1),
        )
    }

    /** 九宫 [direction, 本年星 1–9], 按 order 从中宫星起依次 +1 顺排. */
    fun palaces(date: Instant): List<Pair<HomeDirection, Int>> {
        val center = centerStar(year(date).basisYear)
        // With center 3, northwest (i=1) gets ((2+1)%9)+1=4 and southeast (i=8) gets (10%9)+1=2.
        return order.mapIndexed { i, d -> d to (((center - 1 + i) % 9) + 1) }
    }

    /** 中宫年星 = digitalRoot(11 − digitalRoot(year)). */
    fun centerStar(year: Int): Int {
        val dr = digitalRoot(year)
        // 11 − dr lies in 2..10, so this second root maps 10 to 1; 2024 gives root 8, then 3.
        return digitalRoot(11 - dr)
    }

    /** 数字根; 结果为 0 时取 9. */
    private fun digitalRoot(value: Int): Int {
        var v = abs(value)
        while (v > 9) { var s = 0; while (v > 0) { s += v % 10; v /= 10 }; v = s }
        return if (v == 0) 9 else v
    }

    /** 飞星名 → 别称. */
    fun star(number: Int): Pair<String, String> = when (number) {
        1 -> "一白贪狼" to "桃花星"; 2 -> "二黑巨门" to "病符星"; 3 -> "三碧禄存" to "是非星"
        4 -> "四绿文曲" to "文昌星"; 5 -> "五黄廉贞" to "廉贞星"; 6 -> "六白武曲" to "偏财星"
        // Any number outside 1–8, including 9, falls to the else branch.
        7 -> "七赤破军" to "破财星"; 8 -> "八白左辅" to "正财星"; else -> "九紫右弼" to "喜庆星"
    }

    private fun ganzhi(year: Int): String {
        val g = listOf("甲","乙","丙","丁","戊","己","庚","辛","壬","癸")
        val z = listOf("子","丑","寅","卯","辰","巳","午","未","申","酉","戌","亥")
        val i = year - 1984
        // The offset from 1984 is kept non-negative for earlier years; 2024 gives i=40, stem 0 and
        // branch 4.
        return g[((i % 10) + 10) % 10] + z[((i % 12) + 12) % 12]
    }
}

/*
 * Works out the 24 solar term start dates around a year and, for any instant, which term and
 * five-day phase (hou) it falls in. termMonthDay gives each term's month and day. cachedEntries
 * turns these into a sorted list covering three years. context finds a day's place in that list,
 * and dateForAdjacentHou steps between phases using that result. Term lists per year and results
 * per day are kept in bounded maps guarded by one lock, and the work itself is done outside the
 * lock. The constructor is private, so callers use shared.
 */
package com.belnorel.app.feature.season

import java.time.Instant
import kotlin.math.floor

class SeasonSolarTermCalendar private constructor() {
    private data class TermEntry(
        val term: SeasonSolarTerm,
        val start: Instant,
    )

    private val lock = Any()
    /**
     * Keyed by the year passed to cachedEntries; each list also holds the terms of the years on
     * either side.
     */
    private val entriesByCenterYear = HashMap<Int, List<TermEntry>>()
    /**
     * Keyed by whole days counted from REFERENCE_EPOCH_SECONDS, so every instant on the same day
     * shares one entry.
     */
    private val contextByDay = HashMap<Long, SeasonTermContext>()

    fun nextTermName(termName: String): String? {
        val index = names.indexOf(termName)
        /**
         * Unknown names give null; the last name wraps to the first through the modulo.
         */
        if (index < 0 || names.isEmpty()) return null
        return names[(index + 1) % names.size]
    }

    fun context(date: Instant): SeasonTermContext {
        val target = SeasonCal.startOfDay(date)
        val epochSeconds = target.epochSecond
        // floorDiv rounds toward negative infinity, so days before the reference still get their
        // own distinct keys.
        val cacheKey = Math.floorDiv(epochSeconds - REFERENCE_EPOCH_SECONDS, 86400L)
        synchronized(lock) {
            contextByDay[cacheKey]?.let { return it }
        }

        val year = SeasonCal.year(target)
        val entries = cachedEntries(year)
        // Picks the last term starting on or before the day. If none qualifies, it falls back to
        // the first entry.
        val index = entries.indexOfLast { it.start <= target }
            .takeIf { it >= 0 } ?: 0
        val current = entries[index]
        // Clamping keeps next and previous in bounds at the list ends; the three-year list
        // normally leaves room on both sides.
        val next = entries[minOf(index + 1, entries.lastIndex)]
        val previous = entries[maxOf(index - 1, 0)]
        // houIndex is dayFromTerm / 5, capped at 2. Day 7 gives phase 1, and days 10 to 14 give
        // phase 2. termSpan is at least 1.
        val dayFromTerm = maxOf(SeasonCal.dayDiff(current.start, target), 0)
        val termSpan = maxOf(SeasonCal.dayDiff(current.start, next.start), 1)
        val context = SeasonTermContext(
            term = current.term,
            dateRange = dateRange(current.start, next.start),
            houIndex = minOf(dayFromTerm / 5, 2),
            dayInTerm = dayFromTerm,
            totalDaysInTerm = termSpan,
            termStart = current.start,
            nextTermStart = next.start,
            prevTermStart = previous.start,
        )
        synchronized(lock) {
            // The whole cache is dropped once it reaches 384 days; no entries are evicted one by
            // one.
            if (contextByDay.size >= 384) contextByDay.clear()
            contextByDay[cacheKey] = context
        }
        return context
    }

    /**
     * A positive direction moves forward, and zero or a negative value moves back. Forward steps
     * add five days per phase, and from the third phase it jumps to the next term's start.
     */
    fun dateForAdjacentHou(date: Instant, direction: Int): Instant {
        val context = context(date)
        if (direction > 0) {
            return if (context.houIndex < 2) {
                SeasonCal.addDays(context.termStart, (context.houIndex + 1) * 5)
            } else {
                context.nextTermStart
            }
        }
        return if (context.houIndex > 0) {
            SeasonCal.addDays(context.termStart, (context.houIndex - 1) * 5)
        } else {
            // From a term's first phase, stepping back lands on the previous term's third phase,
            // 10 days after its start.
            SeasonCal.addDays(context.prevTermStart, 10)
        }
    }

    private fun startDate(term: SeasonSolarTerm, year: Int): Instant? {
        val (month, day) = termMonthDay(term, year)
        return SeasonCal.date(year, month, day, 0)
    }

    /**
     * Builds terms for year - 1, year and year + 1, so dates near a year boundary can find
     * neighbouring terms. Concurrent callers may build the same year twice, and the later write
     * wins.
     */
    private fun cachedEntries(year: Int): List<TermEntry> {
        synchronized(lock) {
            entriesByCenterYear[year]?.let { return it }
        }
        val built = ArrayList<TermEntry>(SeasonSolarTerm.entries.size * 3)
        for (y in listOf(year - 1, year, year + 1)) {
            for (term in SeasonSolarTerm.entries) {
                // Terms for which SeasonCal.date returns null are left out.
                val start = startDate(term, y) ?: continue
                built += TermEntry(term, start)
            }
        }
        if (built.size > 1) built.sortBy { it.start }
        synchronized(lock) {
            // This cache is cleared whole at 12 years.
            if (entriesByCenterYear.size >= 12) entriesByCenterYear.clear()
            entriesByCenterYear[year] = built
        }
        return built
    }

    /**
     * The range is written as "month.day - month.day" and ends on the day before the next term
     * starts.
     */
    private fun dateRange(start: Instant, nextStart: Instant): String {
        val end = SeasonCal.addDays(nextStart, -1)
        return "${SeasonCal.month(start)}.${SeasonCal.day(start)} - ${SeasonCal.month(end)}.${SeasonCal.day(end)}"
    }

    companion object {
        val shared: SeasonSolarTermCalendar by lazy { SeasonSolarTermCalendar() }
        private const val REFERENCE_EPOCH_SECONDS = 978307200L

        val names = listOf(
            "立春", "雨水", "惊蛰", "春分",
            "清明", "谷雨", "立夏", "小满",
            "芒种", "夏至", "小暑", "大暑",
            "立秋", "处暑", "白露", "秋分",
            "寒露", "霜降", "立冬", "小雪",
            "大雪", "冬至", "小寒", "大寒",
        )

        private val centuryConstants = doubleArrayOf(
            3.87, 18.73, 5.63, 20.646,
            4.81, 20.1, 5.52, 21.04,
            5.678, 21.37, 7.108, 22.83,
            7.5, 23.13, 7.646, 23.042,
            8.318, 23.438, 7.438, 22.36,
            7.18, 21.94, 5.4055, 20.12,
        )

        private val formulaExceptions: Map<Pair<Int, Int>, Int> = mapOf(
            (SeasonSolarTerm.Yushui.rawValue to 2026) to -1,
            (SeasonSolarTerm.Xiaohan.rawValue to 2019) to -1,
            (SeasonSolarTerm.Dahan.rawValue to 2082) to 1,
            (SeasonSolarTerm.Chunfen.rawValue to 2084) to 1,
            (SeasonSolarTerm.Xiaoman.rawValue to 2008) to 1,
            (SeasonSolarTerm.Xiaoshu.rawValue to 2016) to 1,
            (SeasonSolarTerm.Liqiu.rawValue to 2002) to 1,
            (SeasonSolarTerm.Liqiu.rawValue to 2089) to 1,
            (SeasonSolarTerm.Lidong.rawValue to 2089) to 1,
            (SeasonSolarTerm.Daxue.rawValue to 2089) to 1,
            (SeasonSolarTerm.Dongzhi.rawValue to 2089) to 1,
            (SeasonSolarTerm.Dongzhi.rawValue to 2021) to -1,
        )

        val starts: List<Pair<Int, Int>> = listOf(
            2 to 4, 2 to 19,
            3 to 5, 3 to 20,
            4 to 4, 4 to 19,
            5 to 5, 5 to 20,
            6 to 5, 6 to 21,
            7 to 6, 7 to 22,
            8 to 7, 8 to 22,
            9 to 7, 9 to 22,
            10 to 8, 10 to 23,
            11 to 7, 11 to 22,
            12 to 6, 12 to 21,
            1 to 5, 1 to 20,
        )

        // Three five-day phases (hou) for each of the 24 terms
        val phaseLabels: List<List<String>> = listOf(
            listOf("东风解冻", "蛰虫始振", "鱼陟负冰"),
            listOf("獭祭鱼", "候雁北", "草木萌动"),
            listOf("桃始华", "仓庚鸣", "鹰化为鸠"),
            listOf("玄鸟至", "雷乃发声", "始电"),
            listOf("桐始华", "田鼠化为鴽", "虹始见"),
            listOf("萍始生", "鸣鸠拂其羽", "戴胜降于桑"),
            listOf("蝼蝈鸣", "蚯蚓出", "王瓜生"),
            listOf("苦菜秀", "靡草死", "麦秋至"),
            listOf("螳螂生", "鵙始鸣", "反舌无声"),
            listOf("鹿角解", "蜩始鸣", "半夏生"),
            listOf("温风至", "蟋蟀居壁", "鹰始鸷"),
            listOf("腐草为萤", "土润溽暑", "大雨时行"),
            listOf("凉风至", "白露降", "寒蝉鸣"),
            listOf("鹰乃祭鸟", "天地始肃", "禾乃登"),
            listOf("鸿雁来", "玄鸟归", "群鸟养羞"),
            listOf("雷始收声", "蛰虫坯户", "水始涸"),
            listOf("鸿雁来宾", "雀入大水为蛤", "菊有黄华"),
            listOf("豺乃祭兽", "草木黄落", "蛰虫咸俯"),
            listOf("水始冰", "地始冻", "雉入大水为蜃"),
            listOf("虹藏不见", "天气上升地气下降", "闭塞而成冬"),
            listOf("鹖鴠不鸣", "虎始交", "荔挺出"),
            listOf("蚯蚓结", "麋角解", "水泉动"),
            listOf("雁北乡", "鹊始巢", "雉始雊"),
            listOf("鸡始乳", "征鸟厉疾", "水泽腹坚"),
        )

        /**
         * Inside 2001–2099 the day is floor(yy × 0.2422 + constant) minus a leap count, plus any
         * listed exception. The month always comes from starts. For example, in 2026 a term
         * outside the four listed below, with constant 20.646, gives floor(6.2972 + 20.646) = 26,
         * minus 26 / 4 = 6, which is day 20.
         */
        fun termMonthDay(term: SeasonSolarTerm, year: Int): Pair<Int, Int> {
            val fallback = starts[term.rawValue]
            // Outside this range the fixed month and day from starts are used unchanged.
            if (year !in 2001..2099) return fallback

            val offset = year % 100
            // The four terms listed here count leap years from yy - 1.
            val leapAdjustment = if (
                term.rawValue == SeasonSolarTerm.Xiaohan.rawValue ||
                term.rawValue == SeasonSolarTerm.Dahan.rawValue ||
                term.rawValue == SeasonSolarTerm.Lichun.rawValue ||
                term.rawValue == SeasonSolarTerm.Yushui.rawValue
            ) {
                (offset - 1) / 4
            } else {
                offset / 4
            }
            val rawDay = floor((offset.toDouble() * 0.2422) + centuryConstants[term.rawValue]).toInt() - leapAdjustment
            // Per-term, per-year corrections of one day from formulaExceptions; pairs that are not
            // listed add 0.
            val exception = formulaExceptions[term.rawValue to year] ?: 0
            return fallback.first to rawDay + exception
        }
    }
}

package com.belnorel.app.feature.season

import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import java.time.LocalDate
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Solar-term math, the month grid and the almanac's readers of the server's raw text. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SeasonRulesTest {
    private val zone = ZoneId.of("Asia/Shanghai")
    private fun day(y: Int, m: Int, d: Int) = LocalDate.of(y, m, d).atStartOfDay(zone).toInstant()

    @Before
    fun pinZone() { SeasonCal.zoneOverride = zone }

    @After
    fun unpinZone() { SeasonCal.zoneOverride = null }

    @Test
    fun termStartsFollowTheFormulaAndItsExceptions() {
        assertEquals(2 to 4, SeasonSolarTermCalendar.termMonthDay(SeasonSolarTerm.Lichun, 2024))
        // 2026 雨水 is listed as an exception: the formula's 19 becomes 18.
        assertEquals(2 to 18, SeasonSolarTermCalendar.termMonthDay(SeasonSolarTerm.Yushui, 2026))
        assertEquals(12 to 21, SeasonSolarTermCalendar.termMonthDay(SeasonSolarTerm.Dongzhi, 2025))
    }

    @Test
    fun contextCountsDaysAndPentadsWithinTheTerm() {
        val ctx = SeasonSolarTermCalendar.shared.context(day(2026, 2, 10))
        assertEquals(SeasonSolarTerm.Lichun, ctx.term)
        assertEquals(6 to 1, ctx.dayInTerm to ctx.houIndex)
        assertEquals("2.4 - 2.17", ctx.dateRange)
        // From the third 候 the next one is the next term's start.
        val third = day(2026, 2, 15)
        assertEquals(day(2026, 2, 18), SeasonSolarTermCalendar.shared.dateForAdjacentHou(third, 1))
        // Early January still belongs to the previous December's 冬至 run.
        assertEquals(SeasonSolarTerm.Dongzhi, SeasonSolarTermCalendar.shared.context(day(2026, 1, 3)).term)
    }

    @Test
    fun monthGridIsWholeMondayFirstWeeks() {
        val month = SeasonMonthCalendar.make(day(2026, 12, 16), SeasonSolarTermCalendar.shared.context(day(2026, 12, 16)), emptyMap())
        assertEquals(0, month.days.size % 7)
        // 1 December 2026 is a Tuesday, so the grid opens on Monday 30 November.
        assertEquals("2026-11-30", month.days.first().key)
        assertEquals(false, month.days.first().isCurrentMonth)
        assertEquals(listOf("2026-12-16"), month.days.filter { it.isSelectedDefault }.map { it.key })
        assertTrue(month.days.first { it.key == "2026-12-22" }.tags.contains("冬至"))
        assertEquals("2026年12月", month.title)
    }

    @Test
    fun lexiconReadsClashPillarsAndTaiShen() {
        assertEquals(AlmanacLexicon.ChongSha("马", "午", "南"), AlmanacLexicon.chongSha("冲马(甲午)煞南"))
        assertNull(AlmanacLexicon.chongSha("煞南"))
        val ganZhi = "丙午年 庚子月 甲子日"
        assertEquals(listOf("丙午" to "年", "庚子" to "月", "甲子" to "日"), AlmanacLexicon.pillars(ganZhi))
        assertEquals("甲" to "子", AlmanacLexicon.dayStem(ganZhi) to AlmanacLexicon.dayBranch(ganZhi))
        assertEquals(AlmanacLexicon.TaiShen("门碓", "门口、石碓", "外东南"), AlmanacLexicon.taiShen("占门碓外东南"))
        // 鼠 clashes 马; read like a 子 day's record, whose 煞 lies south.
        assertEquals(AlmanacLexicon.ChongSha("马", "午", "南"), AlmanacLexicon.chongOppositeShaByAnimal("鼠"))
        assertEquals(true to false, AlmanacLexicon.zhiShen("青龙")?.isBright to AlmanacLexicon.zhiShen("白虎")?.isBright)
        val groups = AlmanacLexicon.grouped(listOf("祭祀", "交易", "诸事不宜"))
        assertEquals(listOf(AlmanacLexicon.Scene.Business to listOf("交易"), AlmanacLexicon.Scene.Rites to listOf("祭祀")), groups)
    }
}

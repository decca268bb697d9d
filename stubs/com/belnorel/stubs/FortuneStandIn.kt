// Stand-in for the backend's day book (GET /fortune/day, /fortune/day/moods): the day's facts (ganzhi, 宜忌, solar
// term, lunar date, hours) come from the served package cn.6tail:lunar; the person's chart is the eight characters of
// the birth time asked (the hour pillar is left out while the hour is pending, i.e. hourPrecision is given). Tone,
// weather and flags follow from the day's stem against the chart's day master; the sentences are plain ones built from
// those facts. Shapes are the app's TodayDayBook and MoodDayBookRange (core/api).
package com.belnorel.stubs

import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar
import com.nlf.calendar.util.LunarUtil
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal object FortuneStandIn {
    private const val VERSION = "daybook-1.7.0"
    private val elements = listOf("木", "火", "土", "金", "水")
    private val weatherOf = mapOf("木" to "wind", "火" to "sun", "土" to "cloud", "金" to "frost", "水" to "rain")
    private val weatherWordOf = mapOf("木" to "有风", "火" to "晴", "土" to "多云", "金" to "霜", "水" to "雨")
    private val figureOf = mapOf(
        "甲" to ("棵" to "大树"), "乙" to ("株" to "花草"), "丙" to ("轮" to "太阳"), "丁" to ("盏" to "灯火"),
        "戊" to ("座" to "高山"), "己" to ("片" to "田园"), "庚" to ("把" to "刀剑"), "辛" to ("枚" to "珠玉"),
        "壬" to ("条" to "江河"), "癸" to ("滴" to "雨露"),
    )
    private val zhiOrder = "子丑寅卯辰巳午未申酉戌亥"
    private val sixHe = setOf("子丑", "寅亥", "卯戌", "辰酉", "巳申", "午未")
    private val xing = setOf("子卯", "寅巳", "巳申", "申寅", "丑戌", "戌未", "未丑", "辰辰", "午午", "酉酉", "亥亥")
    private val tianYi = mapOf(
        "甲" to "丑未", "戊" to "丑未", "庚" to "丑未", "乙" to "子申", "己" to "子申", "丙" to "亥酉", "丁" to "亥酉",
        "壬" to "卯巳", "癸" to "卯巳", "辛" to "寅午",
    )

    /** Element produced by [e] (木→火). */
    private fun child(e: String) = elements[(elements.indexOf(e) + 1) % 5]
    private fun mother(e: String) = elements[(elements.indexOf(e) + 4) % 5]
    private fun controller(e: String) = elements[(elements.indexOf(e) + 3) % 5]

    /** The chart of a birth time ("yyyy-MM-dd HH:mm[:ss]", also with a T). */
    class Chart(birthTime: String, hourPending: Boolean) {
        val pillars: List<Pair<String, String>>
        val dayMaster: String
        val dayZhi: String
        val element: String
        val tally: Map<String, Int>
        val strong: Boolean
        val remedy: String

        init {
            val lunar = parseTime(birthTime).lunar
            val ec = lunar.eightChar
            pillars = listOf("年" to ec.year, "月" to ec.month, "日" to ec.day) + if (hourPending) emptyList() else listOf("时" to ec.time)
            dayMaster = ec.dayGan
            dayZhi = ec.dayZhi
            element = LunarUtil.WU_XING_GAN[dayMaster]!!
            val chars = pillars.flatMap { (_, gz) -> listOf(LunarUtil.WU_XING_GAN[gz.take(1)]!!, LunarUtil.WU_XING_ZHI[gz.drop(1)]!!) }
            tally = elements.associateWith { e -> chars.count { it == e } }
            strong = tally[element]!! + tally[mother(element)]!! > chars.size / 2
            remedy = if (strong) child(element) else mother(element)
        }
    }

    fun parseTime(text: String): Solar {
        val parts = text.trim().replace("T", " ").split(" ")
        val (y, m, d) = parts[0].split("-").map { it.toInt() }
        val hm = parts.getOrNull(1)?.split(":")?.map { it.toInt() } ?: listOf(12, 0)
        return Solar.fromYmdHms(y, m, d, hm[0], hm.getOrElse(1) { 0 }, 0)
    }

    fun dayOf(date: LocalDate): Lunar = Solar.fromYmd(date.year, date.monthValue, date.dayOfMonth).lunar

    private class Reading(val chart: Chart, val lunar: Lunar) {
        val gan: String = lunar.dayGan
        val zhi: String = lunar.dayZhi
        val ganElement: String = LunarUtil.WU_XING_GAN[gan]!!
        val zhiElement: String = LunarUtil.WU_XING_ZHI[zhi]!!
        val role: String = LunarUtil.SHI_SHEN_GAN[chart.dayMaster + gan] ?: "比肩"
        val yongShen = ganElement == chart.remedy
        val xiShen = ganElement == mother(chart.remedy)
        val jiShen = ganElement == controller(chart.remedy)
        val chong = (zhiOrder.indexOf(zhi) - zhiOrder.indexOf(chart.dayZhi) + 12) % 12 == 6
        val xing = (zhi + chart.dayZhi) in FortuneStandIn.xing || (chart.dayZhi + zhi) in FortuneStandIn.xing
        val he = (zhi + chart.dayZhi) in sixHe || (chart.dayZhi + zhi) in sixHe
        val tianYi = zhi in FortuneStandIn.tianYi[chart.dayMaster]!!
        val score = (if (yongShen) 2 else 0) + (if (xiShen) 1 else 0) - (if (jiShen) 2 else 0) - (if (chong) 2 else 0) -
            (if (xing) 1 else 0) + (if (he) 1 else 0) + (if (tianYi) 1 else 0)
        val tone = when { score >= 2 -> "good"; score <= -2 -> "bad"; else -> "flat" }
        val toneWord = when (tone) { "good" -> "顺"; "bad" -> "慎"; else -> "平" }
        val mood = (3 + score.coerceIn(-4, 4) / 2).coerceIn(1, 5)
        val intensity = (kotlin.math.abs(score) / 5.0).coerceIn(0.1, 1.0)
        val headline = when (tone) {
            "good" -> "${ganElement}气助你，宜主动一步"
            "bad" -> if (chong) "日支相冲，事缓则圆" else "${ganElement}气压身，守住节奏"
            else -> "${role}当值，按部就班"
        }
        val plain = "今天是${lunar.dayInGanZhi}日，${ganElement}气当令，对${chart.dayMaster}日主来说是「$role」。" +
            if (yongShen || xiShen) "正合你需要的${chart.remedy}，做事容易顺手。" else if (jiShen) "与你需要的${chart.remedy}相克，别硬扛。" else "不偏不倚，照常就好。"
        val actionDo = when (tone) { "good" -> "把拖着的那件事推进一步"; "bad" -> "少做决定，多留余地"; else -> "整理手头的事" }
        val actionWhy = "今日${ganElement}气对你是「$role」" + if (chong) "，又逢日支相冲" else ""

        fun flags() = buildJsonObject {
            put("yongShen", yongShen); put("xiShen", xiShen); put("jiShen", jiShen)
            put("chongRiZhi", chong); put("xingRiZhi", xing); put("heRiZhi", he); put("tianYi", tianYi)
        }

        fun action() = buildJsonObject { put("id", "${lunar.solar.toYmd()}-$tone"); put("doText", actionDo); put("why", actionWhy) }

        fun hours(): JsonArray = buildJsonArray {
            // getTimes() holds the early and the late 子 hour; the day's twelve windows are the first twelve.
            for (t in lunar.times.take(12)) {
                val start = (zhiOrder.indexOf(t.zhi) * 2 + 23) % 24
                val end = (start + 2) % 24
                val kind = if (t.tianShenLuck == "吉") "good" else "care"
                add(buildJsonObject {
                    put("branch", t.zhi)
                    put("label", "%s时 %02d:00-%02d:00".format(t.zhi, start, end))
                    put("ganZhi", t.ganZhi)
                    put("element", LunarUtil.WU_XING_ZHI[t.zhi])
                    put("startHour", start)
                    put("endHour", end)
                    put("kind", kind)
                    put("why", "${t.tianShen}（${t.tianShenType}）" + if (kind == "good") "，宜${t.yi.take(2).joinToString("、")}" else "，忌${t.ji.take(2).joinToString("、")}")
                })
            }
        }
    }

    private fun weekday(date: LocalDate) = "周" + "一二三四五六日"[date.dayOfWeek.value - 1]
    private fun LocalDate.key() = toString()
    private fun Solar.local(): LocalDate = LocalDate.of(year, month, day)

    fun day(birthTime: String, anchor: String?, hourPrecision: String?): JsonObject {
        val chart = Chart(birthTime, hourPrecision != null)
        val date = anchor?.takeIf { it.isNotEmpty() }?.let(LocalDate::parse) ?: LocalDate.now()
        val lunar = dayOf(date)
        val r = Reading(chart, lunar)
        val (measure, objectName) = figureOf[chart.dayMaster]!!
        val term = lunar.currentJieQi ?: lunar.prevJieQi
        return buildJsonObject {
            put("version", VERSION)
            put("bazi", chart.pillars.joinToString(" ") { it.second })
            put("anchor", date.key())
            putJsonObject("person") {
                put("dayMaster", chart.dayMaster)
                put("element", chart.element)
                put("measure", measure)
                put("objectName", objectName)
                put("level", if (chart.strong) "身强" else "身弱")
                put("levelPlain", if (chart.strong) "底气足，宜把力气用出去" else "底气偏薄，宜借力、养元气")
                put("remedyElement", chart.remedy)
                put("remedyRole", if (chart.strong) "食伤" else "印星")
            }
            putJsonObject("scene") {
                put("dayMaster", chart.dayMaster)
                putJsonArray("elements") {
                    val total = chart.tally.values.sum()
                    chart.tally.forEach { (e, n) -> add(buildJsonObject { put("name", e); put("percent", n * 100 / total) }) }
                }
                put("level", if (chart.strong) "身强" else "身弱")
                put("remedyElement", chart.remedy)
                putJsonArray("supports") {
                    chart.pillars.filter { (_, gz) -> LunarUtil.WU_XING_GAN[gz.take(1)] in setOf(chart.element, mother(chart.element)) }
                        .forEach { (where, gz) -> add(buildJsonObject { put("where", "${where}干"); put("ch", gz.take(1)) }) }
                }
                put("geJuName", null as String?)
            }
            putJsonObject("day") {
                put("date", date.key())
                put("weekday", weekday(date))
                put("lunarText", "${lunar.monthInChinese}月${lunar.dayInChinese}")
                put("termName", term.name)
                put("termRelation", if (term.solar.local() == date) "交节" else "节中")
                put("ganZhi", lunar.dayInGanZhi)
                put("gan", r.gan)
                put("zhi", r.zhi)
                put("ganElement", r.ganElement)
                put("zhiElement", r.zhiElement)
                put("weather", weatherOf[r.ganElement])
                put("weatherWord", weatherWordOf[r.ganElement])
                put("role", r.role)
                put("tone", r.tone)
                put("toneWord", r.toneWord)
                put("intensity", r.intensity)
                put("flags", r.flags())
                put("headline", r.headline)
                put("sub", "宜${lunar.dayYi.take(3).joinToString("、")}；忌${lunar.dayJi.take(3).joinToString("、")}")
                put("mood", r.mood)
                put("plain", r.plain)
                putJsonArray("story") {
                    add(kotlinx.serialization.json.JsonPrimitive(r.plain))
                    add(kotlinx.serialization.json.JsonPrimitive("黄历宜：${lunar.dayYi.joinToString("、")}。"))
                    add(kotlinx.serialization.json.JsonPrimitive("黄历忌：${lunar.dayJi.joinToString("、")}。"))
                }
                putJsonArray("notes") {
                    add(buildJsonObject { put("term", r.role); put("title", "十神·${r.role}"); put("text", "日干${r.gan}对日主${chart.dayMaster}为${r.role}。") })
                    add(buildJsonObject { put("term", term.name); put("title", "节气·${term.name}"); put("text", "${term.name}始于${term.solar.toYmd()}。") })
                }
                put("action", r.action())
                put("hours", r.hours())
            }
            putJsonArray("week") {
                val monday = date.with(DayOfWeek.MONDAY)
                for (i in 0L until 7L) {
                    val d = monday.plusDays(i)
                    val l = dayOf(d)
                    val w = Reading(chart, l)
                    add(buildJsonObject {
                        put("date", d.key())
                        put("weekday", weekday(d))
                        put("lunarDay", l.dayInChinese)
                        put("term", l.jieQi.takeIf { it.isNotEmpty() })
                        put("ganZhi", l.dayInGanZhi)
                        put("weather", weatherOf[w.ganElement])
                        put("weatherWord", weatherWordOf[w.ganElement])
                        put("role", w.role)
                        put("tone", w.tone)
                        put("intensity", w.intensity)
                        put("mood", w.mood)
                        put("isToday", d == date)
                        put("note", w.actionWhy)
                        put("flags", w.flags())
                        put("headline", w.headline)
                        put("plain", w.plain)
                        put("action", w.action())
                        put("hours", w.hours())
                    })
                }
            }
            putJsonArray("terms") {
                var start = term
                repeat(2) {
                    val next = dayOf(start.solar.local()).nextJieQi.let { if (it.solar.local() == start.solar.local()) dayOf(start.solar.local().plusDays(1)).nextJieQi else it }
                    val days = generateSequence(start.solar.local()) { it.plusDays(1) }.takeWhile { it < next.solar.local() }
                        .map { it to Reading(chart, dayOf(it)) }.toList()
                    add(buildJsonObject {
                        put("name", start.name)
                        put("startDate", start.solar.local().key())
                        put("endDate", next.solar.local().minusDays(1).key())
                        put("monthGanZhi", dayOf(start.solar.local()).monthInGanZhi)
                        put("mood", if (days.count { it.second.tone == "good" } >= days.count { it.second.tone == "bad" }) "顺多于阻" else "阻多于顺")
                        put("bestDays", pickDays(days.filter { it.second.tone == "good" }))
                        put("careDays", pickDays(days.filter { it.second.tone == "bad" }))
                    })
                    start = next
                }
            }
            putJsonArray("months") {
                var jie = lunar.currentJie ?: lunar.prevJie
                repeat(2) { i ->
                    val start = jie.solar.local()
                    val next = dayOf(start.plusDays(1)).nextJie
                    val monthGz = dayOf(start).monthInGanZhi
                    val monthElement = LunarUtil.WU_XING_GAN[monthGz.take(1)]!!
                    val tone = when (monthElement) { chart.remedy, mother(chart.remedy) -> "good"; controller(chart.remedy) -> "bad"; else -> "flat" }
                    add(buildJsonObject {
                        put("name", "${monthGz.drop(1)}月")
                        put("ganZhi", monthGz)
                        put("startTerm", jie.name)
                        put("startDate", start.key())
                        put("endDate", next.solar.local().minusDays(1).key())
                        put("weather", weatherOf[monthElement])
                        put("weatherWord", weatherWordOf[monthElement])
                        put("role", LunarUtil.SHI_SHEN_GAN[chart.dayMaster + monthGz.take(1)])
                        put("tone", tone)
                        put("toneWord", when (tone) { "good" -> "顺"; "bad" -> "慎"; else -> "平" })
                        put("note", "${monthGz}月，${monthElement}气当令。")
                        put("isCurrent", i == 0)
                    })
                    jie = next
                }
            }
            put("closing", "${term.name}时节，${chart.dayMaster}日主宜补${chart.remedy}。")
            putJsonObject("copy") {
                put("title", "今日")
                put("remedy", "宜补${chart.remedy}")
            }
        }
    }

    private fun pickDays(days: List<Pair<LocalDate, Reading>>) = buildJsonArray {
        days.take(3).forEach { (d, r) ->
            add(buildJsonObject {
                put("date", d.key())
                put("weekday", weekday(d))
                put("ganZhi", r.lunar.dayInGanZhi)
                put("weather", weatherOf[r.ganElement])
                put("weatherWord", weatherWordOf[r.ganElement])
                put("tone", r.tone)
                put("fit", r.actionWhy)
            })
        }
    }

    /** Days from..to inclusive (at most 400). */
    fun moods(birthTime: String, hourPrecision: String?, from: String, to: String): JsonObject {
        val chart = Chart(birthTime, hourPrecision != null)
        val start = LocalDate.parse(from)
        val end = LocalDate.parse(to)
        return buildJsonObject {
            put("version", VERSION)
            put("from", from)
            put("to", to)
            putJsonArray("days") {
                generateSequence(start) { it.plusDays(1) }.takeWhile { it <= end }.take(400).forEach { d ->
                    val r = Reading(chart, dayOf(d))
                    add(buildJsonObject {
                        put("date", d.key())
                        put("mood", r.mood)
                        put("tone", r.tone)
                        put("toneWord", r.toneWord)
                        put("weatherWord", weatherWordOf[r.ganElement])
                        put("headline", r.headline)
                        put("plain", r.plain)
                        put("actionDo", r.actionDo)
                        put("actionWhy", r.actionWhy)
                    })
                }
            }
        }
    }
}

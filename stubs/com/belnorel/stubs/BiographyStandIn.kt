// Stand-in for the backend's biography and chart answers, which can't be had here, written from the app's callers
// (feature/biography BiographyRepository and archive/ProfileArchiveRepository): GET /biography/draft and /biography/book
// (birthTime, gender, hourPrecision) and GET /mingli/chart, /mingli/geju, /mingli/enbal (birthTime). The eight characters,
// hidden stems, ten gods, 纳音, 旬空, solar terms, major eras (大运) and years come from the served package cn.6tail:lunar;
// element shares, strength, the helpful element and the structure (格局) follow plainly from them. The biography text is
// a plain stand-in built from those computed facts (no writer here). POST /biography/marks keeps the marks per account
// token. Shapes are the app's BiographyDraft, BiographyRulebook, BiographyMarkRequest and ProfileArchive* classes.
package com.belnorel.stubs

import com.nlf.calendar.EightChar
import com.nlf.calendar.Solar
import com.nlf.calendar.util.LunarUtil
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal object BiographyStandIn {
    private const val VERSION = "biography-1"
    private val elements = listOf("木", "火", "土", "金", "水")
    private val zhiOrder = "子丑寅卯辰巳午未申酉戌亥"
    private val positions = listOf("年", "月", "日", "时")
    private val figureOf = mapOf(
        "甲" to ("棵" to "大树"), "乙" to ("株" to "花草"), "丙" to ("轮" to "太阳"), "丁" to ("盏" to "灯火"),
        "戊" to ("座" to "高山"), "己" to ("片" to "田园"), "庚" to ("把" to "刀剑"), "辛" to ("枚" to "珠玉"),
        "壬" to ("条" to "江河"), "癸" to ("滴" to "雨露"),
    )
    private val traitsOf = mapOf(
        "木" to listOf("向上长", "有主见"), "火" to listOf("热心", "藏不住事"), "土" to listOf("稳当", "肯担事"),
        "金" to listOf("果断", "讲分寸"), "水" to listOf("灵活", "想得深"),
    )
    private val lackOf = mapOf("木" to "主见", "火" to "热乎劲", "土" to "定力", "金" to "决断", "水" to "变通")
    private val feelOf = mapOf("木" to "风大", "火" to "偏热", "土" to "偏燥", "金" to "偏凉", "水" to "偏湿")
    private val directionOf = mapOf("木" to "东", "火" to "南", "土" to "中", "金" to "西", "水" to "北")
    private val colorOf = mapOf("木" to "青色", "火" to "红色", "土" to "黄色", "金" to "白色", "水" to "黑色")
    private val numbersOf = mapOf("木" to listOf(3, 8), "火" to listOf(2, 7), "土" to listOf(5, 10), "金" to listOf(4, 9), "水" to listOf(1, 6))
    private val timeOf = mapOf("木" to "3—7 点", "火" to "9—13 点", "土" to "7—9 点、13—15 点", "金" to "15—19 点", "水" to "21—1 点")
    private val fieldsOf = mapOf(
        "木" to listOf("教育", "设计", "园艺"), "火" to listOf("传媒", "餐饮", "能源"), "土" to listOf("地产", "管理", "农事"),
        "金" to listOf("金融", "法务", "机械"), "水" to listOf("物流", "贸易", "研究"),
    )
    private val hourLightOf = listOf(
        "半夜", "鸡叫前", "天将亮", "日出时", "早饭时", "上午", "正午", "午后", "下午", "日落时", "天黑后", "夜深时",
    )
    private val blockNames = listOf("夜里到天亮前", "清晨到上午", "中午到下午", "傍晚到夜里")
    private val blockMidHours = listOf(2, 8, 14, 20)

    /** Marks per account token: "baziKey|gender|claimId" → mark. */
    private val marks = ConcurrentHashMap<String, ConcurrentHashMap<String, String>>()

    private fun child(e: String) = elements[(elements.indexOf(e) + 1) % 5]
    private fun wealth(e: String) = elements[(elements.indexOf(e) + 2) % 5]
    private fun controller(e: String) = elements[(elements.indexOf(e) + 3) % 5]
    private fun mother(e: String) = elements[(elements.indexOf(e) + 4) % 5]
    private fun ganElement(g: String) = LunarUtil.WU_XING_GAN[g]!!
    private fun zhiElement(z: String) = LunarUtil.WU_XING_ZHI[z]!!
    private fun yang(c: String) = if (c in "甲丙戊庚壬子寅辰午申戌") "阳" else "阴"

    /** One pillar of the chart, read from the served package. */
    private class Pillar(
        val position: String, val gan: String, val zhi: String, val naYin: String, val zhuXing: String,
        val hideGan: List<String>, val hideShiShen: List<String>, val diShi: String, val xun: String, val xunKong: String,
    )

    private fun pillars(ec: EightChar) = listOf(
        Pillar("年", ec.yearGan, ec.yearZhi, ec.yearNaYin, ec.yearShiShenGan, ec.yearHideGan, ec.yearShiShenZhi, ec.yearDiShi, ec.yearXun, ec.yearXunKong),
        Pillar("月", ec.monthGan, ec.monthZhi, ec.monthNaYin, ec.monthShiShenGan, ec.monthHideGan, ec.monthShiShenZhi, ec.monthDiShi, ec.monthXun, ec.monthXunKong),
        Pillar("日", ec.dayGan, ec.dayZhi, ec.dayNaYin, ec.dayShiShenGan, ec.dayHideGan, ec.dayShiShenZhi, ec.dayDiShi, ec.dayXun, ec.dayXunKong),
        Pillar("时", ec.timeGan, ec.timeZhi, ec.timeNaYin, ec.timeShiShenGan, ec.timeHideGan, ec.timeShiShenZhi, ec.timeDiShi, ec.timeXun, ec.timeXunKong),
    )

    /** The facts of a birth time: chart, element shares, strength, helpful element, structure. */
    private class Facts(val solar: Solar, withHour: Boolean) {
        val lunar = solar.lunar
        val ec: EightChar = lunar.eightChar
        val all = pillars(ec)
        val used = if (withHour) all else all.take(3)
        val dayMaster = ec.dayGan
        val self = ganElement(dayMaster)

        /** Stems weigh 1; a branch weighs 1, split over its hidden stems (main one heaviest). */
        val weights: Map<String, Double> = elements.associateWith { 0.0 }.toMutableMap().also { w ->
            for (p in used) {
                w[ganElement(p.gan)] = w.getValue(ganElement(p.gan)) + 1.0
                val split = when (p.hideGan.size) { 1 -> listOf(1.0); 2 -> listOf(0.7, 0.3); else -> listOf(0.6, 0.3, 0.1) }
                p.hideGan.forEachIndexed { i, g -> w[ganElement(g)] = w.getValue(ganElement(g)) + split[i] }
            }
        }
        val total = weights.values.sum()
        val percents: Map<String, Int> = weights.mapValues { Math.round(it.value * 100 / total).toInt() }
        val dominant = elements.maxBy { weights.getValue(it) }
        val lacking = elements.minBy { weights.getValue(it) }
        val support = (weights.getValue(self) + weights.getValue(mother(self))) / total
        val level = when { support >= 0.6 -> "身强"; support >= 0.5 -> "偏强"; support >= 0.35 -> "偏弱"; else -> "身弱" }
        val strong = support >= 0.5
        val deLing = zhiElement(ec.monthZhi) in setOf(self, mother(self))
        val deDi = used.any { p -> p.hideGan.any { ganElement(it) == self } }
        val deShi = used.filter { it.position != "日" }.count { ganElement(it.gan) in setOf(self, mother(self)) } >= 2
        val remedy = if (strong) child(self) else mother(self)
        val favour = if (strong) wealth(self) else self

        /** 格局 from the month branch's main hidden stem against the day master. */
        val monthHide = all[1].hideGan
        val benQiRole = LunarUtil.SHI_SHEN_GAN[dayMaster + monthHide[0]]!!
        val geJuName = when (benQiRole) { "比肩" -> "建禄格"; "劫财" -> "羊刃格"; else -> benQiRole + "格" }
        val stemRoles = used.filter { it.position != "日" }.map { it.zhuXing }
        val revealed = used.filter { it.position != "日" }.any { it.gan == monthHide[0] }
        val breaker = when (benQiRole) {
            "正官" -> "伤官"; "正印", "偏印" -> "正财"; "食神" -> "偏印"; "正财", "偏财" -> "劫财"; else -> null
        }
        val broken = breaker != null && breaker in stemRoles
        val status = when { broken -> "破格"; revealed -> "成格"; else -> "不透" }
        val headline = "一${figureOf.getValue(dayMaster).first}${figureOf.getValue(dayMaster).second}，要${remedy}来成全"
    }

    private fun hourPending(precision: String?) = precision == "block" || precision == "unknown"

    private fun facts(query: Map<String, String>): Facts =
        Facts(FortuneStandIn.parseTime(query["birthTime"]!!), !hourPending(query["hourPrecision"]))

    private fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.contentOrNull

    // ── /biography/draft ──

    fun draft(query: Map<String, String>): JsonObject {
        val f = facts(query)
        val precision = query["hourPrecision"]
        val pending = hourPending(precision)
        val gender = query["gender"]?.toInt() ?: 1
        val (measure, objectName) = figureOf.getValue(f.dayMaster)
        val solar = f.solar
        val term = f.lunar.getPrevJieQi(true)
        val hourIndex = zhiOrder.indexOf(f.ec.timeZhi)
        val block = if (precision == "block") blockMidHours.indexOf(solar.hour).takeIf { it >= 0 } ?: (((solar.hour + 1) % 24) / 6) else null
        val candidates = when {
            !pending -> emptyList()
            block != null -> (block * 3 until block * 3 + 3).toList()
            else -> (0 until 12).toList()
        }
        // What changes across the candidate hours: each candidate's facts with its own hour pillar.
        val hourVaries = if (!pending) null else candidates.map { i ->
            Facts(Solar.fromYmdHms(solar.year, solar.month, solar.day, if (i == 0) 0 else i * 2 - 1, 0, 0), true)
        }.let { list ->
            listOfNotNull(
                "strength".takeIf { list.map { it.level }.distinct().size > 1 },
                "remedy".takeIf { list.map { it.remedy }.distinct().size > 1 },
                "dominant".takeIf { list.map { it.dominant }.distinct().size > 1 },
                "structure".takeIf { list.map { it.geJuName + it.status }.distinct().size > 1 },
                "thesis".takeIf { list.map { it.headline }.distinct().size > 1 },
            )
        }
        val season = "春夏秋冬"[((zhiOrder.indexOf(f.ec.monthZhi) + 10) % 12) / 3]
        val seasonName = listOf("初", "仲", "晚")[((zhiOrder.indexOf(f.ec.monthZhi) + 10) % 12) % 3] + season
        val days = solar.subtract(term.solar)
        val supporters = f.used.filter { it.position != "日" && ganElement(it.gan) in setOf(f.self, f.mother()) }
        val claims = listOf(
            Triple("figure", "figure-${f.self}", "你${traitsOf.getValue(f.self).joinToString("，")}，认定的事不爱回头"),
            Triple("weather", "weather-${f.dominant}${f.lacking}", "你身上${f.dominant}多${f.lacking}少，${feelOf.getValue(f.dominant)}的时候容易累"),
            Triple("structure", "structure-${f.geJuName}", "${f.geJuName}的人，${structurePlain(f.benQiRole)}"),
        )
        return buildJsonObject {
            put("version", VERSION)
            put("bazi", f.used.joinToString(" ") { it.gan + it.zhi })
            put("gender", gender)
            putJsonObject("thesis") {
                put("headline", f.headline)
                put("subject", objectName)
                put("setting", seasonName)
                put("conflict", "${f.dominant}多${f.lacking}少")
                put("lesson", "借${f.remedy}之力")
                put("lessonElement", f.remedy)
            }
            putJsonObject("figure") {
                put("dayMaster", f.dayMaster)
                put("element", f.self)
                put("objectName", objectName)
                put("measure", measure)
                putJsonArray("traits") { traitsOf.getValue(f.self).forEach { add(it) } }
                put("line", "日主${f.dayMaster}${f.self}，像一$measure$objectName")
                put("basis", "日柱${f.ec.day}")
            }
            putJsonObject("birth") {
                put("dateText", "${solar.year}年${solar.month}月${solar.day}日")
                put("termName", term.name)
                put("daysAfterTerm", days)
                put("seasonName", seasonName)
                if (!pending) {
                    put("hourBranch", f.ec.timeZhi)
                    put("hourName", f.ec.timeZhi + "时")
                    put("hourLight", hourLightOf[hourIndex])
                    put("hourRange", "${(hourIndex * 2 + 23) % 24}—${hourIndex * 2 + 1} 点")
                }
                put("hourPrecision", precision)
                put("hourPending", pending)
                if (block != null) put("hourBlockName", blockNames[block])
                if (pending) putJsonArray("hourCandidates") { candidates.forEach { add(zhiOrder[it].toString()) } }
                put("shengXiao", f.lunar.yearShengXiao)
                put("line", "生在${term.name}后${days}天，${seasonName}${if (pending) "" else "的" + hourLightOf[hourIndex]}")
                putJsonArray("pillars") {
                    for (p in f.used) addJsonObject {
                        put("position", p.position)
                        put("gan", p.gan)
                        put("zhi", p.zhi)
                        put("ganElement", ganElement(p.gan))
                        put("zhiElement", zhiElement(p.zhi))
                        put("naYin", p.naYin)
                        put("zhuXing", p.zhuXing)
                        putJsonArray("zangGanShiShen") { p.hideShiShen.forEach { add(it) } }
                        put("diShi", p.diShi)
                    }
                }
            }
            putJsonObject("weather") {
                putJsonArray("elements") {
                    for (e in elements) addJsonObject { put("name", e); put("percent", f.percents.getValue(e)); put("isSelf", e == f.self) }
                }
                put("dominant", f.dominant)
                put("lacking", f.lacking)
                put("line", "${f.dominant}最多，${f.lacking}最少，天${feelOf.getValue(f.dominant)}")
                put("remedyElement", f.remedy)
                put("remedyLine", "多亲近${f.remedy}：${directionOf.getValue(f.remedy)}方、${colorOf.getValue(f.remedy)}。")
                putJsonObject("strength") {
                    put("level", f.level)
                    put("plain", if (f.strong) "自己的力量够，宜往外用" else "自己的力量薄，宜先养足")
                    put("deLing", f.deLing)
                    put("deDi", f.deDi)
                    put("deShi", f.deShi)
                }
                putJsonObject("basis") {
                    put("fuYi", if (f.strong) "身强宜泄，取${f.remedy}" else "身弱宜扶，取${f.remedy}")
                    put("analysis", "帮扶之力占${Math.round(f.support * 100)}%")
                    put("primaryYongShen", f.remedy)
                    put("primaryXiShen", f.favour)
                }
            }
            putJsonObject("support") {
                putJsonArray("items") {
                    for (p in supporters) addJsonObject {
                        put("where", p.position)
                        put("ch", p.gan)
                        put("element", ganElement(p.gan))
                        put("plain", if (ganElement(p.gan) == f.self) "同行的人" else "扶你的长辈")
                    }
                }
                put("line", if (supporters.isEmpty()) "天干上没有帮手" else supporters.joinToString("、") { it.position + "干" + it.gan } + "在扶你")
            }
            putJsonObject("structure") {
                put("geJuName", f.geJuName)
                put("status", f.status)
                put("plain", structurePlain(f.benQiRole))
                putJsonArray("basisList") {
                    add("月令${f.ec.monthZhi}本气${f.monthHide[0]}，为${f.benQiRole}")
                    if (f.revealed) add("${f.monthHide[0]}透出天干")
                    if (f.broken) add("${f.breaker}在干，破格")
                }
            }
            putJsonArray("claims") {
                for ((chapter, id, text) in claims) addJsonObject { put("id", id); put("chapter", chapter); put("text", text) }
            }
            if (hourVaries != null) putJsonArray("hourVaries") { hourVaries.forEach { add(it) } }
        }
    }

    private fun Facts.mother() = mother(self)

    private fun structurePlain(role: String) = when (role) {
        "正官" -> "守规矩，靠信用立身"
        "七杀" -> "敢闯，压力越大越有劲"
        "正印", "偏印" -> "爱学，靠底子吃饭"
        "食神" -> "会享受，手艺养人"
        "伤官" -> "有才气，不爱被管"
        "正财", "偏财" -> "会打算，肯做实事"
        else -> "靠自己，一步一步站稳"
    }

    // ── /biography/book ──

    fun book(query: Map<String, String>, today: LocalDate = LocalDate.now()): JsonObject {
        val f = facts(query)
        val gender = query["gender"]?.toInt() ?: 1
        val (measure, objectName) = figureOf.getValue(f.dayMaster)
        val eras = f.ec.getYun(if (gender == 1) 1 else 0).daYun.filter { it.index > 0 }
        val now = eras.firstOrNull { today.year in it.startYear..it.endYear }
        val nowRole = now?.let { LunarUtil.SHI_SHEN_GAN[f.dayMaster + it.ganZhi.take(1)] }
        val nowGood = now != null && ganElement(now.ganZhi.take(1)) in setOf(f.remedy, f.favour)
        // Relatives by the ten gods: the element each relative stands for, and how much of it the chart holds.
        val relatives = listOf(
            Triple("father", "父亲", wealth(f.self)), Triple("mother", "母亲", mother(f.self)),
            Triple("spouse", if (gender == 1) "妻子" else "丈夫", if (gender == 1) wealth(f.self) else controller(f.self)),
            Triple("children", "子女", if (gender == 1) controller(f.self) else child(f.self)),
            Triple("siblings", "兄弟姐妹", f.self),
        )
        val shadowElement = f.lacking
        return buildJsonObject {
            put("version", VERSION)
            putJsonObject("plain") {
                put("figure", "你像一$measure$objectName，${traitsOf.getValue(f.self).joinToString("，")}")
                put("weather", "身上${f.dominant}多${f.lacking}少，${f.level}")
                put("lamps", "${f.geJuName}：${structurePlain(f.benQiRole)}")
                put("thesisFigure", "一$measure$objectName")
                put("thesisConflict", "${f.dominant}多${f.lacking}少")
                put("thesisLesson", "借${f.remedy}之力")
                put("thesis", f.headline)
                put("lessonLine", "多亲近${f.remedy}，日子会顺一些")
                put("peopleHero", "对你最有助力的是属${f.remedy}的人和事")
                put("peoplePlain", "身边${f.mother()}气的人多扶你，${controller(f.self)}气的人多管你")
                if (now != null) put("journeyIntro", "眼下走的是${now.ganZhi}运，${now.startAge}到${now.endAge}岁")
            }
            putJsonObject("reading") {
                put("version", VERSION)
                putJsonArray("claims") {
                    addJsonObject { put("id", "strength-${f.level}"); put("chapter", "weather"); put("text", if (f.strong) "你自己能扛事，不太等别人帮" else "你做事前爱先找个依靠") }
                    addJsonObject { put("id", "remedy-${f.remedy}"); put("chapter", "lamps"); put("text", "遇到${f.remedy}旺的时候，你会觉得顺") }
                }
                putJsonArray("choices") {
                    addJsonObject {
                        put("id", "choice-${f.self}")
                        put("prompt", "事情来了，你更常怎么做？")
                        put("a", "先动手再说")
                        put("b", "先想清楚再动")
                        put("expected", if (f.strong) "a" else "b")
                        put("reveal", if (f.strong) "身强的人多半先动手" else "身弱的人多半先想清楚")
                    }
                }
                putJsonArray("shadow") {
                    addJsonObject { put("id", "shadow-$shadowElement"); put("chapter", "weather"); put("text", "${shadowElement}少的你，有时会缺一点${lackOf.getValue(shadowElement)}") }
                }
                put("closing", "这是从${f.used.joinToString(" ") { it.gan + it.zhi }}里读出的你。")
            }
            putJsonObject("sheet") {
                putJsonArray("tags") { add(f.self + "日主"); add(f.level); add(f.geJuName) }
                put("decision", if (f.strong) "自己拿主意，快" else "先问问人，稳")
                put("stress", "${feelOf.getValue(f.dominant)}的时候压力最大")
                put("recover", "去${directionOf.getValue(f.remedy)}边走走，穿点${colorOf.getValue(f.remedy)}")
                putJsonArray("strengths") { traitsOf.getValue(f.self).forEach { add(it) } }
                putJsonArray("cautions") { add("${f.dominant}太多，别过头") }
                putJsonArray("fields") { fieldsOf.getValue(f.remedy).forEach { add(it) } }
            }
            putJsonArray("relatives") {
                for ((id, label, e) in relatives) addJsonObject {
                    val share = f.percents.getValue(e)
                    put("id", id)
                    put("label", label)
                    put("seal", label.take(1))
                    put("head", "${label}属$e，占$share%")
                    put("body", if (share >= 20) "${label}在你这盘里分量足，来往多" else "${label}在你这盘里分量轻，各忙各的")
                    put("tip", if (e == f.remedy || e == f.favour) "${label}是帮你的人，多走动" else "和${label}相处，留点余地")
                }
            }
            if (now != null) putJsonObject("journey") {
                put("stageGanZhi", now.ganZhi)
                put("ageRange", "${now.startAge}—${now.endAge} 岁")
                put("yearRange", "${now.startYear}—${now.endYear}")
                put("startAge", now.startAge)
                put("theme", "这十年走${now.ganZhi}运，${nowRole}当头")
                put("tension", if (nowGood) "运里的${ganElement(now.ganZhi.take(1))}正合你用，宜进" else "运里的${ganElement(now.ganZhi.take(1))}不合你用，宜守")
                putJsonArray("ahead") {
                    eras.filter { it.startYear > now.startYear }.take(2).forEach { add("${it.startAge}岁起走${it.ganZhi}运") }
                }
                putJsonArray("timeline") {
                    for (era in eras) addJsonObject {
                        put("ganZhi", era.ganZhi)
                        put("startAge", era.startAge)
                        put("isCurrent", era === now)
                        put("title", LunarUtil.SHI_SHEN_GAN[f.dayMaster + era.ganZhi.take(1)])
                    }
                }
                put("basis", "${eras.first().startYear}年起运，每十年换一步")
                put("tone", if (nowGood) "good" else "flat")
                put("toneName", if (nowGood) "顺" else "平")
                put("peopleTrend", if (nowGood) "这几年遇到的人多帮你" else "这几年多靠自己")
            }
            putJsonArray("years") {
                for (year in today.year - 1..today.year + 3) addJsonObject {
                    val ganZhi = Solar.fromYmd(year, 7, 1).lunar.yearInGanZhiExact
                    val e = ganElement(ganZhi.take(1))
                    val good = e in setOf(f.remedy, f.favour)
                    val clash = (zhiOrder.indexOf(ganZhi[1]) - zhiOrder.indexOf(f.ec.dayZhi) + 12) % 12 == 6
                    put("year", year)
                    put("ganZhi", ganZhi)
                    put("age", year - f.solar.year + 1)
                    put("isNow", year == today.year)
                    put("head", "$ganZhi 年，${LunarUtil.SHI_SHEN_GAN[f.dayMaster + ganZhi.take(1)]}当值")
                    put("body", if (good) "${e}气合你所用，这一年顺手" else "${e}气不合你所用，这一年费力些")
                    put("act", if (good) "想做的事放在这一年" else "稳住手头的事")
                    if (clash) put("reminder", "流年冲日支，出行和搬动多留心")
                    putJsonArray("marks") {
                        if (good) add("用神年")
                        if (clash) add("冲日支")
                        if (ganZhi[1] == f.ec.yearZhi[0]) add("本命年")
                    }
                }
            }
            putJsonArray("shares") {}
        }
    }

    // ── /biography/marks ──

    fun mark(token: String, request: JsonObject): JsonElement {
        val key = listOf("baziKey", "gender", "claimId").joinToString("|") { request.text(it)!! }
        val mark = request.text("mark")!!
        val kept = marks.getOrPut(token) { ConcurrentHashMap() }
        if (mark == "clear") kept.remove(key) else kept[key] = mark
        return JsonPrimitive(true)
    }

    // ── /mingli/* ──

    fun chart(query: Map<String, String>): JsonObject {
        val f = Facts(FortuneStandIn.parseTime(query["birthTime"]!!), true)
        val keys = listOf("year", "month", "day", "hour")
        return buildJsonObject {
            put("shengXiao", f.lunar.yearShengXiao)
            f.all.forEachIndexed { i, p ->
                putJsonObject(keys[i]) {
                    put("tianGan", p.gan)
                    put("diZhi", p.zhi)
                    put("tianGanWuXing", ganElement(p.gan))
                    put("diZhiWuXing", zhiElement(p.zhi))
                    put("naYin", p.naYin)
                    putJsonObject("yinYang") { put("tianGan", yang(p.gan)); put("diZhi", yang(p.zhi)); put("wuXing", ganElement(p.gan)) }
                    put("zhuXing", p.zhuXing)
                    putJsonArray("zangGan") { p.hideGan.forEach { add(it) } }
                    putJsonArray("zangGanShiShen") { p.hideShiShen.forEach { add(it) } }
                    put("diShi", p.diShi)
                    put("xun", p.xun)
                    put("xunKong", p.xunKong)
                }
            }
        }
    }

    fun geJu(query: Map<String, String>): JsonObject {
        val f = Facts(FortuneStandIn.parseTime(query["birthTime"]!!), true)
        val basis = listOfNotNull(
            "月令${f.ec.monthZhi}本气${f.monthHide[0]}，为${f.benQiRole}",
            if (f.revealed) "${f.monthHide[0]}透出天干" else null,
            if (f.broken) "${f.breaker}在干" else null,
        )
        return buildJsonObject {
            put("geJuName", f.geJuName)
            put("geJuStatus", f.status)
            put("basis", basis.joinToString("；"))
            putJsonArray("basisList") { basis.forEach { add(it) } }
            put("isPoGe", f.broken)
            if (f.broken) put("poGeReason", "${f.breaker}透干，破${f.geJuName}")
            put("advice", structurePlain(f.benQiRole))
            put("benQi", f.monthHide[0])
            f.monthHide.getOrNull(1)?.let { put("zhongQi", it) }
            f.monthHide.getOrNull(2)?.let { put("yuQi", it) }
            put("riGan", f.dayMaster)
            put("yueZhi", f.ec.monthZhi)
            put("analysisBasis", "以月令本气定格")
            put("levelEvaluation", when (f.status) { "成格" -> "上"; "破格" -> "下"; else -> "中" })
        }
    }

    fun energy(query: Map<String, String>): JsonObject {
        val f = Facts(FortuneStandIn.parseTime(query["birthTime"]!!), true)
        val keys = mapOf("木" to "wood", "火" to "fire", "土" to "earth", "金" to "metal", "水" to "water")
        return buildJsonObject {
            putJsonObject("riZhuStrength") {
                put("level", f.level)
                put("isDeLing", f.deLing)
                put("isDeDi", f.deDi)
                put("isDeShi", f.deShi)
                put("keXieHaoType", if (f.strong) "宜克泄耗" else "宜生扶")
                put("analysis", "生扶之力占${Math.round(f.support * 100)}%，${f.level}")
                putJsonObject("reasoning") {
                    put("step1", "月令${f.ec.monthZhi}：${if (f.deLing) "得令" else "失令"}")
                    put("step2", if (f.deDi) "地支有根：得地" else "地支无根：失地")
                    put("step3", if (f.deShi) "天干多帮：得势" else "天干少帮：失势")
                    put("step4", "综合为${f.level}")
                }
            }
            putJsonObject("wuXingResult") {
                for (e in elements) put(keys.getValue(e), Math.round(f.weights.getValue(e) * 100 / f.total) / 100.0)
                put("fuYi", f.remedy)
                put("tongGuan", child(f.dominant))
            }
            putJsonObject("luckyInfo") {
                put("luckyDirection", directionOf.getValue(f.remedy))
                put("luckyColor", colorOf.getValue(f.remedy))
                put("luckyTimeRange", timeOf.getValue(f.remedy))
                put("luckyNumbers", numbersOf.getValue(f.remedy).joinToString(","))
                put("luckyNumber", numbersOf.getValue(f.remedy)[0])
            }
            put("primaryYongShen", f.remedy)
            put("primaryXiShen", f.favour)
            putJsonArray("yongShen") { add(f.remedy); add(f.favour) }
        }
    }
}

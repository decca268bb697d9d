// Stand-in for the backend's pair reading (GET /relationship-match/pair, /relationship-match/pair/demo), which can't be
// had here: both people's eight-character charts, zodiac and elements come from the served package cn.6tail:lunar (the
// hour pillar is left out while a side's hour is pending, i.e. hourPrecisionA/B is given); closeness, tone and the
// sentences follow plainly from the two day masters' elements and day branches. A pair read with a session is kept in
// that account's history (GET /relationship-match/history, kept per token here). Shapes are the app's
// RelationshipPairBook and RelationshipMatchLegacyRecord (feature/tools/relationshipmatch).
package com.belnorel.stubs

import com.nlf.calendar.util.LunarUtil
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Builds a pair reading as JSON from two people's query fields, with each Side taking its chart
 * and zodiac from FortuneStandIn. step measures how far apart the two day-master elements sit in
 * 木火土金水 order, so 木 to 火 gives 1 (a feeds b) and 木 to 土 gives 2 (a checks b). Closeness starts at
 * 0.6 for the same or a feeding element and 0.35 for a checking one. It adds 0.25 for a six-he
 * day-branch pair, subtracts 0.2 for branches six apart, and is clamped to 0..1, so 木 and 火 with
 * clashing branches give 0.4 and tone "mid". With a token, pair stores a summary record that
 * history lists newest first.
 */
internal object RelationshipStandIn {
    private val elements = listOf("木", "火", "土", "金", "水")
    private val figureOf = mapOf(
        "甲" to ("棵" to "大树"), "乙" to ("株" to "花草"), "丙" to ("轮" to "太阳"), "丁" to ("盏" to "灯火"),
        "戊" to ("座" to "高山"), "己" to ("片" to "田园"), "庚" to ("把" to "刀剑"), "辛" to ("枚" to "珠玉"),
        "壬" to ("条" to "江河"), "癸" to ("滴" to "雨露"),
    )
    private val zhiOrder = "子丑寅卯辰巳午未申酉戌亥"
    private val sixHe = setOf("子丑", "寅亥", "卯戌", "辰酉", "巳申", "午未")
    private val relations = listOf(
        "general" to "一般", "spouse" to "伴侣", "parent" to "父母", "child" to "子女", "sibling" to "手足", "friend" to "朋友",
    )
    private val history = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()

    private fun step(from: String, to: String) = (elements.indexOf(to) - elements.indexOf(from) + 5) % 5

    /** The pair of the query's two people; with [token], the reading is also kept in that account's history. */
    fun pair(query: Map<String, String>, token: String?): JsonObject {
        val book = book(query, demo = false)
        if (token != null) history.getOrPut(token) { CopyOnWriteArrayList() }.add(record(book))
        return book
    }

    /** The demo: two sample people, the same reading as a real pair. */
    fun demo(query: Map<String, String>): JsonObject = book(
        mapOf(
            "nameA" to "甲", "genderA" to "1", "birthTimeA" to "1990-03-05 08:00",
            "nameB" to "乙", "genderB" to "0", "birthTimeB" to "1992-08-17 20:00", "relation" to "spouse",
        ) + query.filterKeys { it == "anchor" },
        demo = true,
    )

    fun history(token: String): JsonArray = JsonArray(history[token].orEmpty().reversed())

    private class Side(val name: String, val gender: Int, birthTime: String, pending: Boolean) {
        val chart = FortuneStandIn.Chart(birthTime, pending)
        val zodiac: String = FortuneStandIn.parseTime(birthTime).lunar.yearShengXiao
        val bazi = chart.pillars.joinToString(" ") { it.second }
    }

    private fun book(query: Map<String, String>, demo: Boolean): JsonObject {
        val a = Side(query["nameA"]!!, query["genderA"]!!.toInt(), query["birthTimeA"]!!, query["hourPrecisionA"] != null)
        val b = Side(query["nameB"]!!, query["genderB"]!!.toInt(), query["birthTimeB"]!!, query["hourPrecisionB"] != null)
        val anchor = query["anchor"] ?: LocalDate.now().toString()
        val relationId = query["relation"] ?: "general"
        val ea = a.chart.element
        val eb = b.chart.element
        val he = (a.chart.dayZhi + b.chart.dayZhi) in sixHe || (b.chart.dayZhi + a.chart.dayZhi) in sixHe
        val chong = (zhiOrder.indexOf(a.chart.dayZhi) - zhiOrder.indexOf(b.chart.dayZhi) + 12) % 12 == 6
        // 0 same element, 1 a feeds b, 4 b feeds a, 2 a checks b, 3 b checks a.
        val bond = step(ea, eb)
        val (term, sentence) = when (bond) {
            0 -> "比和" to "${ea}与${eb}同气，彼此看得懂"
            1 -> "相生" to "${a.name}的${ea}生${b.name}的${eb}，多是${a.name}在给"
            4 -> "相生" to "${b.name}的${eb}生${a.name}的${ea}，多是${b.name}在给"
            2 -> "相克" to "${a.name}的${ea}克${b.name}的${eb}，${a.name}容易管得多"
            else -> "相克" to "${b.name}的${eb}克${a.name}的${ea}，${b.name}容易管得多"
        }
        val closeness = ((if (bond in setOf(0, 1, 4)) 0.6 else 0.35) + (if (he) 0.25 else 0.0) - (if (chong) 0.2 else 0.0)).coerceIn(0.0, 1.0)
        val tone = when { closeness >= 0.6 -> "close"; closeness >= 0.4 -> "mid"; else -> "far" }
        val tally = elements.associateWith { a.chart.tally[it]!! + b.chart.tally[it]!! }
        val lacking = tally.minByOrNull { it.value }!!.key
        val headline = when (tone) { "close" -> "两个人挨得近"; "mid" -> "两个人不远不近"; else -> "两个人隔着些距离" }
        return buildJsonObject {
            put("version", "pair-stand-in")
            put("anchor", anchor)
            put("pairKey", "${a.bazi}|${b.bazi}")
            put("isDemo", demo)
            put("a", person(a))
            put("b", person(b))
            putJsonObject("scene") {
                put("closeness", closeness)
                put("tone", tone)
                put("bridge", he || bond == 1 || bond == 4)
                put("gorge", chong)
                put("fog", bond == 2 || bond == 3)
                put("elements", shares(tally))
                put("lacking", lacking)
            }
            putJsonObject("head") {
                put("toneWord", when (tone) { "close" -> "近"; "mid" -> "中"; else -> "远" })
                put("headline", headline)
                put("plain", "$sentence。")
                put("sub", "${a.name}是${a.chart.dayMaster}${ea}日主，${b.name}是${b.chart.dayMaster}${eb}日主。")
            }
            putJsonObject("relation") {
                val label = relations.firstOrNull { it.first == relationId }?.second ?: relationId
                put("id", relationId)
                put("label", label)
                put("tag", label)
                put("sentence", "按${label}来看这两个人。")
                putJsonArray("options") {
                    relations.forEach { (id, text) ->
                        add(buildJsonObject { put("id", id); put("label", text); put("tag", text); put("sentence", "按${text}来看这两个人。") })
                    }
                }
            }
            putJsonArray("lines") {
                add(buildJsonObject { put("id", "elements"); put("term", term); put("title", "五行$term"); put("text", "$sentence。") })
                if (he || chong) add(buildJsonObject {
                    val word = if (he) "六合" else "六冲"
                    put("id", "branches"); put("term", word); put("title", "日支$word")
                    put("text", "日支${a.chart.dayZhi}与${b.chart.dayZhi}$word，" + if (he) "相处容易合拍。" else "朝夕相处容易起摩擦。")
                })
            }
            putJsonObject("give") {
                put("title", "彼此能给的")
                putJsonArray("items") {
                    add(buildJsonObject { put("direction", "aToB"); put("element", ea); put("text", "${a.name}带来${ea}气。") })
                    add(buildJsonObject { put("direction", "bToA"); put("element", eb); put("text", "${b.name}带来${eb}气。") })
                }
            }
            putJsonArray("snags") {
                if (chong) add(buildJsonObject {
                    put("id", "chong"); put("term", "六冲"); put("title", "日支相冲"); put("picture", "gorge")
                    put("text", "日支${a.chart.dayZhi}${b.chart.dayZhi}相冲，生活节奏不同。"); put("doText", "约好各自留些空间")
                })
            }
            putJsonArray("why") {
                add(buildJsonObject { put("term", term); put("chars", ea + eb); put("text", "$sentence。") })
            }
            putJsonArray("notes") {
                add(buildJsonObject { put("term", "缺$lacking"); put("title", "两人合看缺$lacking"); put("text", "两张命盘合起来，${lacking}最少。") })
            }
        }
    }

    private fun person(side: Side) = buildJsonObject {
        val chart = side.chart
        val (measure, objectName) = figureOf[chart.dayMaster]!!
        put("name", side.name)
        put("gender", side.gender)
        put("bazi", side.bazi)
        put("dayMaster", chart.dayMaster)
        put("element", chart.element)
        put("measure", measure)
        put("objectName", objectName)
        putJsonArray("traits") { add(JsonPrimitive("属${side.zodiac}")) }
        put("dayBranch", chart.dayZhi)
        put("level", if (chart.strong) "身强" else "身弱")
        put("levelPlain", if (chart.strong) "底气足" else "需要扶持")
        put("remedyElement", chart.remedy)
        put("elements", shares(chart.tally))
        putJsonArray("supports") {
            chart.pillars.forEach { (where, gz) ->
                gz.filter { (LunarUtil.WU_XING_GAN[it.toString()] ?: LunarUtil.WU_XING_ZHI[it.toString()]) == chart.remedy }
                    .forEach { add(buildJsonObject { put("where", where); put("ch", it.toString()) }) }
            }
        }
        putJsonArray("pillars") {
            chart.pillars.forEach { (position, gz) ->
                add(buildJsonObject {
                    put("position", position); put("gan", gz.take(1)); put("zhi", gz.drop(1))
                    put("shiShen", LunarUtil.SHI_SHEN_GAN[chart.dayMaster + gz.take(1)])
                    put("naYin", LunarUtil.NAYIN[gz])
                })
            }
        }
    }

    private fun shares(tally: Map<String, Int>): JsonArray {
        val total = tally.values.sum().coerceAtLeast(1)
        return JsonArray(tally.map { (name, n) -> buildJsonObject { put("name", name); put("percent", n * 100 / total) } })
    }

    /** The history record of a pair, as RelationshipMatchLegacyRecord reads it. */
    private fun record(book: JsonObject): JsonObject {
        val id = UUID.randomUUID().toString()
        fun side(key: String) = book[key]!!.jsonObject.let { p ->
            buildJsonObject {
                put("profileId", key)
                put("name", p["name"]!!)
                put("baZi", p["bazi"]!!)
                put("dayMaster", p["dayMaster"]!!)
                put("dayMasterElement", p["element"]!!)
            }
        }
        val relation = book["relation"]!!.jsonObject
        val head = book["head"]!!.jsonObject
        return buildJsonObject {
            put("id", id)
            put("historyId", id)
            put("createdAt", Instant.now().toString())
            putJsonObject("result") {
                put("version", book["version"]!!)
                put("historyId", id)
                put("relationshipType", relation["id"]!!)
                put("relationshipLabel", relation["label"]!!)
                put("primary", side("a"))
                put("secondary", side("b"))
                putJsonObject("basis") {
                    put("headline", head["headline"]!!.jsonPrimitive.content)
                    put("summary", head["plain"]!!.jsonPrimitive.content)
                    putJsonArray("evidence") {}
                    putJsonArray("elements") {}
                }
                putJsonObject("report") { put("closing", head["sub"]!!.jsonPrimitive.content); putJsonArray("sections") {} }
            }
        }
    }
}

// Stand-in for the backend's dream book (POST /dream/compose): a dream book is nothing a package can compute, so this
// builds a plain book from the request itself — the dream's own words as motifs (the characters it shares with a small
// table of images), the feeling given, the dream date's ganzhi from cn.6tail:lunar and, with a birth time, the
// person's remedy element. History and favourites (/dream/history, /dream/favorites) are kept per account by
// StandInServer. Shapes are the app's DreamComposeBook and ToolDreamAnalysis (feature/tools/dreamjournal).
package com.belnorel.stubs

import java.time.LocalDate
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal object DreamStandIn {
    /** Image, element, glyph. */
    private val images = listOf(
        Triple("水", "水", "drop"), Triple("河", "水", "drop"), Triple("海", "水", "drop"), Triple("雨", "水", "cloud.rain"),
        Triple("火", "火", "flame"), Triple("日", "火", "sun.max"), Triple("树", "木", "leaf"), Triple("花", "木", "leaf"),
        Triple("山", "土", "mountain"), Triple("房", "土", "house"), Triple("路", "土", "road"), Triple("金", "金", "sparkles"),
        Triple("刀", "金", "scissors"), Triple("飞", "木", "bird"), Triple("鱼", "水", "fish"), Triple("蛇", "火", "hare"),
        Triple("猫", "木", "pawprint"), Triple("狗", "土", "pawprint"), Triple("人", "土", "person"), Triple("门", "木", "door.left.hand.open"),
    )

    private fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotEmpty() }

    fun compose(request: JsonObject): JsonObject {
        val dream = request.text("dream") ?: error("dream")
        val feeling = request.text("feeling")
        val date = request.text("dreamDate")?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() } ?: LocalDate.now()
        val lunar = FortuneStandIn.dayOf(date)
        val chart = request.text("birthTime")?.let {
            runCatching { FortuneStandIn.Chart(it, request.text("hourPrecision") != null) }.getOrNull()
        }
        val motifs = images.filter { dream.contains(it.first) }.take(6)
        val tally = motifs.groupingBy { it.second }.eachCount()
        val dominant = tally.maxByOrNull { it.value }?.key
        val gist = dream.take(12) + if (dream.length > 12) "…" else ""
        val theme = motifs.firstOrNull()?.first ?: "梦"
        val legacy = buildJsonObject {
            putJsonObject("dreamAnalysis") {
                put("scene", gist)
                put("objects", motifs.joinToString("、") { it.first })
                put("emotions", feeling)
            }
            putJsonObject("classicalInterpretation") { put("conclusion", "梦见$theme，${dominant ?: "五行"}之象。") }
            put("coreTheme", theme)
            putJsonObject("psychologicalInsight") { put("symbolicMeaning", "梦里的「$theme」是你近来放在心上的事。") }
            putJsonObject("subconsciousEmotions") { put("primary", feeling) }
            putJsonArray("actionAdvice") { add(JsonPrimitive("醒来后把梦记下来")) }
            put("closingVerse", gist)
        }
        return buildJsonObject {
            put("version", "dream-stand-in")
            put("dream", dream)
            put("dreamDate", date.toString())
            putJsonObject("head") {
                put("themeKey", theme)
                put("title", "梦见$theme")
                put("plain", "你梦到了：$gist")
                put("metaphor", dominant?.let { "${it}之象" })
            }
            if (feeling != null) putJsonObject("feeling") { put("key", feeling); put("word", feeling); put("line", "醒来时的感觉是「$feeling」。"); put("chosen", true) }
            putJsonArray("motifs") {
                motifs.forEach { (word, element, glyph) ->
                    add(buildJsonObject {
                        put("entryId", "motif-$word"); put("word", word); put("element", element); put("glyph", glyph)
                        put("lookAt", "梦中的「$word」")
                    })
                }
            }
            putJsonObject("elements") {
                putJsonArray("tally") { tally.forEach { (name, n) -> add(buildJsonObject { put("name", name); put("count", n) }) } }
                put("dominant", dominant)
                put("source", "梦中意象")
                put("personRemedy", chart?.remedy)
                if (chart != null && dominant != null) put("relation", if (dominant == chart.remedy) "fit" else "other")
            }
            putJsonObject("yesterday") {
                val y = FortuneStandIn.dayOf(date.minusDays(1))
                put("date", date.minusDays(1).toString())
                put("ganZhi", y.dayInGanZhi)
                put("text", "前一日${y.dayInGanZhi}，宜${y.dayYi.take(2).joinToString("、")}。")
            }
            putJsonObject("wake") { put("step", "深呼吸三次"); put("intro", "梦记在${lunar.dayInGanZhi}日。") }
            putJsonArray("questions") { add(JsonPrimitive("梦里的「$theme」让你想到了谁？")) }
            put("legacy", legacy)
        }
    }
}

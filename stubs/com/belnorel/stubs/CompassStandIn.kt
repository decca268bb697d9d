// Stand-in for the backend's compass reference (GET /compass/reference?date=&profileId=), which can't be had here: the
// eight directions and twenty-four mountains are laid out on the client's geometry (north zero, clockwise, 45° and 15°
// sectors); the day's stem-branch, element and lucky directions (喜神, 福神, 财神, 阳贵, 阴贵 and the 煞 side) come from
// the served package cn.6tail:lunar; a profile's directions are its life trigram's group (east or west four houses),
// from the birth year and gender. Parts left empty here (targets, tips, notices) are filled by the client's built-in
// reference. Shape is the app's DirectionCompassReference (feature/tools/directioncompass).
package com.belnorel.stubs

import com.nlf.calendar.Solar
import com.nlf.calendar.util.LunarUtil
import java.time.LocalDate
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Builds the compass reference as a JSON object for the query's date. The eight directions and
 * twenty-four mountains come from the fixed tables below, centered at index times 45° and 15°, and
 * each mountain takes the direction whose three-mountain string holds its character. The day's
 * markers map each lucky position's trigram to its direction and the 煞 side through shaSide, with
 * centers from centerOf. When a profile is given, profileReference moves the birth year back one
 * if the birth falls before 立春, reduces that year to a trigram number, and returns the trigram's
 * group of four directions; a missing date, birthTime or id throws at its !!.
 */
internal object CompassStandIn {
    // code, name, trigram, element, the three mountains; centers run clockwise from north, 45° apart.
    private val directions = listOf(
        listOf("N", "正北", "坎", "水", "壬子癸"), listOf("NE", "东北", "艮", "土", "丑艮寅"),
        listOf("E", "正东", "震", "木", "甲卯乙"), listOf("SE", "东南", "巽", "木", "辰巽巳"),
        listOf("S", "正南", "离", "火", "丙午丁"), listOf("SW", "西南", "坤", "土", "未坤申"),
        listOf("W", "正西", "兑", "金", "庚酉辛"), listOf("NW", "西北", "乾", "金", "戌乾亥"),
    )
    private val mountains = "子癸丑艮寅甲卯乙辰巽巳丙午丁未坤申庚酉辛戌乾亥壬"
    private val shaSide = mapOf("北" to "N", "东" to "E", "南" to "S", "西" to "W")

    private fun codeOfTrigram(trigram: String) = directions.first { it[2] == trigram }[0]
    private fun centerOf(code: String) = directions.indexOfFirst { it[0] == code } * 45.0

    fun reference(query: Map<String, String>, profile: JsonObject?): JsonObject {
        val date = LocalDate.parse(query["date"]!!)
        val lunar = FortuneStandIn.dayOf(date)
        return buildJsonObject {
            put("referenceDate", date.toString())
            put("catalogVersion", "stand-in-1")
            put("schoolId", "common-twenty-four-mountains")
            put("schoolName", "通用二十四山基础盘")
            putJsonObject("coordinateSystem") {
                put("zero", "north")
                put("rotation", "clockwise")
                put("unit", "degree")
                put("directionHalfSpanDegrees", 22.5)
                put("mountainHalfSpanDegrees", 7.5)
                put("boundaryRule", "left_closed_right_open")
                putJsonArray("northReferences") { add(JsonPrimitive("magnetic")) }
            }
            putJsonArray("directions") {
                directions.forEachIndexed { i, (code, name, trigram, element, three) ->
                    add(buildJsonObject {
                        put("code", code)
                        put("name", name)
                        put("trigram", trigram)
                        put("element", element)
                        put("centerDegrees", i * 45.0)
                        put("halfSpanDegrees", 22.5)
                        putJsonArray("mountainNames") { three.forEach { add(JsonPrimitive(it.toString())) } }
                        put("traditionalNote", "${name}，传统方位中对应${trigram}卦与${element}。")
                        putJsonArray("practicalChecklist") { add(JsonPrimitive("记录${name}方向的采光与通风")) }
                    })
                }
            }
            putJsonArray("mountains") {
                mountains.forEachIndexed { i, ch ->
                    val code = directions.first { ch in it[4] }[0]
                    add(buildJsonObject {
                        put("index", i)
                        put("name", ch.toString())
                        put("directionCode", code)
                        put("centerDegrees", i * 15.0)
                        put("halfSpanDegrees", 7.5)
                        put("traditionalNote", "${ch}山以 ${i * 15}° 为中心，用于细分朝向；单一山向不代表吉凶。")
                    })
                }
            }
            putJsonArray("measurementTargets") {}
            putJsonObject("dailyReference") {
                put("ganZhi", lunar.dayInGanZhi)
                put("wuXing", LunarUtil.WU_XING_GAN[lunar.dayGan] + LunarUtil.WU_XING_ZHI[lunar.dayZhi])
                putJsonArray("markers") {
                    listOf(
                        Triple("喜神", lunar.dayPositionXi, lunar.dayPositionXiDesc),
                        Triple("福神", lunar.dayPositionFu, lunar.dayPositionFuDesc),
                        Triple("财神", lunar.dayPositionCai, lunar.dayPositionCaiDesc),
                        Triple("阳贵", lunar.dayPositionYangGui, lunar.dayPositionYangGuiDesc),
                        Triple("阴贵", lunar.dayPositionYinGui, lunar.dayPositionYinGuiDesc),
                    ).forEach { (label, trigram, desc) ->
                        val code = codeOfTrigram(trigram)
                        add(buildJsonObject {
                            put("kind", "lucky")
                            put("label", label)
                            put("sourceText", "${lunar.dayInGanZhi}日${label}在$desc")
                            put("directionCode", code)
                            put("centerDegrees", centerOf(code))
                        })
                    }
                    val sha = shaSide.getValue(lunar.daySha)
                    add(buildJsonObject {
                        put("kind", "sha")
                        put("label", "煞${lunar.daySha}")
                        put("sourceText", "${lunar.dayInGanZhi}日冲${lunar.dayChongShengXiao}，煞${lunar.daySha}")
                        put("directionCode", sha)
                        put("centerDegrees", centerOf(sha))
                    })
                }
            }
            if (profile != null) put("profileReference", profileReference(profile))
            putJsonArray("calibrationTips") {}
            put("privacyNotice", "")
            put("disclaimer", "")
        }
    }

    /** The life trigram from the birth year (from the year's 立春) and gender, and its four houses. */
    private fun profileReference(profile: JsonObject): JsonObject {
        val birthTime = profile["birthTime"]!!.jsonPrimitive.content
        val solar = FortuneStandIn.parseTime(birthTime)
        val liChun = Solar.fromYmd(solar.year, 6, 1).lunar.jieQiTable.getValue("立春")
        val year = solar.year - if (solar.toYmdHms() < liChun.toYmdHms()) 1 else 0
        val male = profile["gender"]?.jsonPrimitive?.intOrNull == 1
        val yy = year % 100
        var n = if (year < 2000) (if (male) (100 - yy) % 9 else (yy - 4 + 9) % 9) else (if (male) (99 - yy) % 9 else (yy + 6) % 9)
        if (n == 0) n = 9
        if (n == 5) n = if (male) 2 else 8
        val trigram = "坎坤震巽中乾兑艮离"[n - 1].toString()
        val east = trigram in "坎震巽离"
        val group = if (east) listOf("N", "E", "SE", "S") else listOf("NW", "SW", "NE", "W")
        return buildJsonObject {
            put("profileId", profile["id"]!!.jsonPrimitive.content)
            put("profileName", profile["name"]?.jsonPrimitive?.contentOrNull.orEmpty())
            put("basis", "命卦")
            put("sourceText", "${year}年生，命卦为${trigram}，属${if (east) "东" else "西"}四命")
            putJsonArray("directions") {
                group.forEach { code -> add(buildJsonObject { put("directionCode", code); put("centerDegrees", centerOf(code)) }) }
            }
            put("includesCenter", false)
        }
    }
}

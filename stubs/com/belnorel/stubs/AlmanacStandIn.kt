// Stand-in for the backend's almanac answers (GET /huangli/day, /huangli/month, /wellness): every calendar fact (lunar
// date, ganzhi, 宜忌, 神煞, 建除, 星宿, 彭祖百忌, hours, solar terms and 候) comes from the served package cn.6tail:lunar
// for the date asked. The wellness advice is a plain table per season (the four seasons of the term asked); sunrise and
// sunset are computed for a fixed place (Beijing). Shapes are the app's SeasonHuangliDayRecord, SeasonHuangliMonthMeta
// and SeasonWellnessPayload (feature/season).
package com.belnorel.stubs

import com.nlf.calendar.Lunar
import java.time.LocalDate
import java.time.temporal.IsoFields
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal object AlmanacStandIn {
    private val terms = listOf(
        "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑",
        "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒",
    )
    // lunar's table names the first terms of a year by their own keys (e.g. DONG_ZHI); map those back.
    private fun termName(raw: String) = mapOf("DONG_ZHI" to "冬至", "XIAO_HAN" to "小寒", "DA_HAN" to "大寒",
        "LI_CHUN" to "立春", "YU_SHUI" to "雨水", "JING_ZHE" to "惊蛰", "DA_XUE" to "大雪")[raw] ?: raw

    private fun lunarLine(l: Lunar) = "${l.monthInChinese}月${l.dayInChinese}"

    /** Short mark of a day: its term, else its festival, else the lunar day (the month on the first). */
    private fun chuJi(l: Lunar) = l.jieQi.takeIf { it.isNotEmpty() }
        ?: (l.festivals + l.solar.festivals).firstOrNull()
        ?: if (l.day == 1) "${l.monthInChinese}月" else l.dayInChinese

    private fun holiday(l: Lunar) = (l.festivals + l.solar.festivals).joinToString(" ")

    fun day(date: LocalDate): JsonObject {
        val l = FortuneStandIn.dayOf(date)
        return buildJsonObject {
            put("solarDate", date.toString())
            put("lunarDate", lunarLine(l))
            put("chuJi", chuJi(l))
            put("weekOfYear", "第${date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)}周")
            put("week", "星期${l.solar.weekInChinese}")
            put("fixedHoliday", holiday(l))
            put("yiText", l.dayYi.joinToString(" "))
            put("jiText", l.dayJi.joinToString(" "))
            put("caiShen", l.dayPositionCaiDesc)
            put("xiShen", l.dayPositionXiDesc)
            put("fuShen", l.dayPositionFuDesc)
            put("chongSha", "冲${l.dayChongDesc} 煞${l.daySha}")
            put("zhiShen", l.dayTianShen)
            put("jianChu", "${l.zhiXing}日")
            put("xingXiu", "${l.xiu}宿 ${l.xiuLuck}")
            put("pengZuBaiJi", "${l.pengZuGan} ${l.pengZuZhi}")
            put("ganZhi", "${l.yearInGanZhi}年 ${l.monthInGanZhi}月 ${l.dayInGanZhi}日")
            put("wuXing", l.dayNaYin)
            put("todayTaiShen", l.dayPositionTai.replace(" ", ""))
            put("jiShenYiQuText", l.dayJiShen.joinToString(" "))
            put("xiongShenYiJiText", l.dayXiongSha.joinToString(" "))
            putJsonArray("hourSlots") {
                l.times.take(12).forEachIndexed { i, t ->
                    add(buildJsonObject {
                        put("solarDate", date.toString())
                        put("slotIndex", i)
                        put("hourRange", "${t.minHm}-${t.maxHm}")
                        put("zhi", "${t.zhi}时")
                        put("luck", t.tianShenLuck)
                        put("yiText", t.yi.joinToString(" "))
                        put("jiText", t.ji.joinToString(" "))
                    })
                }
            }
        }
    }

    fun month(year: Int, month: Int): JsonArray = buildJsonArray {
        val first = LocalDate.of(year, month, 1)
        for (i in 0 until first.lengthOfMonth()) {
            val date = first.plusDays(i.toLong())
            val l = FortuneStandIn.dayOf(date)
            add(buildJsonObject {
                put("solarDate", date.toString())
                put("lunarDate", lunarLine(l))
                put("chuJi", chuJi(l))
                put("fixedHoliday", holiday(l))
            })
        }
    }

    private class SeasonAdvice(
        val bodyState: String, val principles: List<String>, val yi: List<String>, val ji: List<String>,
        val acupoint: List<String>, val exercise: Pair<String, String>, val dress: Triple<String, String, String>,
        val fabric: String, val recipes: List<Triple<String, String, String>>,
    )

    private val advice = listOf(
        SeasonAdvice("阳气生发，肝气渐旺", listOf("早睡早起", "舒展筋骨", "少酸多甘"), listOf("踏青", "梳头", "疏肝"), listOf("久坐", "动怒"),
            listOf("太冲", "疏肝理气", "足背第一、二跖骨间", "拇指按揉三分钟"), "八段锦" to "动作舒展，呼吸匀长",
            Triple("青绿", "7BA05B", "木"), "棉麻", listOf(Triple("韭菜炒蛋", "助阳", "春韭最鲜，温补阳气"))),
        SeasonAdvice("阳气最盛，心火易旺", listOf("晚睡早起", "午间小憩", "清淡饮食"), listOf("午休", "饮水", "养心"), listOf("贪凉", "暴晒"),
            listOf("内关", "宁心安神", "腕横纹上二寸两筋间", "按压至酸胀"), "太极" to "慢而不停，微汗即止",
            Triple("赤红", "C0392B", "火"), "真丝", listOf(Triple("绿豆汤", "清热", "解暑生津"))),
        SeasonAdvice("阳气收敛，燥气当令", listOf("早卧早起", "润燥养肺", "少辛多酸"), listOf("登高", "润肺", "敛神"), listOf("悲忧", "辛辣"),
            listOf("列缺", "宣肺止咳", "桡骨茎突上方", "轻揉两分钟"), "慢跑" to "量力而行，微汗为度",
            Triple("素白", "ECEAE4", "金"), "羊毛混纺", listOf(Triple("银耳梨汤", "润燥", "滋阴润肺"))),
        SeasonAdvice("阳气潜藏，阴气盛极", listOf("早卧晚起", "温补肾阳", "避寒就温"), listOf("泡脚", "温补", "静养"), listOf("熬夜", "大汗"),
            listOf("涌泉", "温肾固本", "足底前三分之一凹陷处", "搓热为度"), "站桩" to "松静自然，气沉丹田",
            Triple("玄黑", "2C3E50", "水"), "羽绒", listOf(Triple("当归生姜羊肉汤", "御寒", "温中补血"))),
    )

    private val meridians = listOf(
        "胆经" to "安睡养胆", "肝经" to "深睡养血", "肺经" to "熟睡养肺", "大肠经" to "起床饮水", "胃经" to "吃好早饭",
        "脾经" to "专心做事", "心经" to "小憩养心", "小肠经" to "饭后缓行", "膀胱经" to "多喝温水", "肾经" to "稍作休息",
        "心包经" to "散步放松", "三焦经" to "准备入睡",
    )

    /** Sunrise and sunset (local time, UTC+8) at Beijing, from the solar declination. */
    private fun sunTimes(date: LocalDate): Pair<String, String> {
        val n = date.dayOfYear
        val decl = 23.44 * PI / 180 * sin(2 * PI * (284 + n) / 365.0)
        val lat = 39.9 * PI / 180
        val half = acos((-tan(lat) * tan(decl)).coerceIn(-1.0, 1.0)) * 180 / PI / 15
        val b = 2 * PI * (n - 81) / 364.0
        val eot = (9.87 * sin(2 * b) - 7.53 * cos(b) - 1.5 * sin(b)) / 60
        val noon = 12 + (120 - 116.4) / 15 - eot
        fun hm(h: Double) = "%02d:%02d".format(h.toInt(), ((h - h.toInt()) * 60).toInt())
        return hm(noon - half) to hm(noon + half)
    }

    fun wellness(date: LocalDate): JsonObject {
        val l = FortuneStandIn.dayOf(date)
        val term = l.currentJieQi ?: l.prevJieQi
        val start = term.solar.let { LocalDate.of(it.year, it.month, it.day) }
        val next = FortuneStandIn.dayOf(start.plusDays(1)).nextJieQi
        val end = next.solar.let { LocalDate.of(it.year, it.month, it.day) }
        val prev = FortuneStandIn.dayOf(start.minusDays(1)).prevJieQi.solar
        val name = termName(term.name)
        val order = terms.indexOf(name) + 1
        val total = (end.toEpochDay() - start.toEpochDay()).toInt()
        val dayIn = (date.toEpochDay() - start.toEpochDay()).toInt() + 1
        val hou = ((dayIn - 1) / 5).coerceAtMost(2)
        val phases = (0..2).map { FortuneStandIn.dayOf(start.plusDays(it * 5L)).wuHou }
        val a = advice[((order - 1) / 6).coerceIn(0, 3)]
        val (sunrise, sunset) = sunTimes(date)
        val md = { d: LocalDate -> "${d.monthValue}月${d.dayOfMonth}日" }
        return buildJsonObject {
            putJsonObject("context") {
                put("termName", name)
                put("order", order)
                put("dateRange", "${md(start)}-${md(end.minusDays(1))}")
                put("houIndex", hou + 1)
                put("dayInTerm", dayIn)
                put("totalDaysInTerm", total)
                put("phaseLabel", phases[hou])
            }
            putJsonObject("term") {
                put("termName", name)
                put("order", order)
                putJsonArray("phaseLabels") { phases.forEach { add(JsonPrimitive(it)) } }
                put("bodyState", a.bodyState)
                putJsonArray("principles") { a.principles.forEach { add(JsonPrimitive(it)) } }
                putJsonObject("schedule") {
                    put("sunrise", sunrise)
                    put("sunset", sunset)
                    putJsonArray("entries") {
                        meridians.forEachIndexed { i, (meridian, action) ->
                            val h = (23 + i * 2) % 24
                            add(buildJsonObject { put("time", "%02d:00-%02d:00".format(h, (h + 2) % 24)); put("meridian", meridian); put("action", action) })
                        }
                    }
                }
            }
            putJsonObject("phenology") {
                putJsonObject("acupoint") {
                    put("name", a.acupoint[0]); put("why", a.acupoint[1]); put("location", a.acupoint[2]); put("technique", a.acupoint[3])
                }
                putJsonObject("exercise") { put("form", a.exercise.first); put("essentials", a.exercise.second) }
                putJsonObject("dress") {
                    putJsonArray("colors") {
                        add(buildJsonObject { put("name", a.dress.first); put("hex", a.dress.second); put("element", a.dress.third) })
                    }
                    put("fabric", a.fabric)
                }
            }
            putJsonArray("yi") { a.yi.forEach { add(JsonPrimitive(it)) } }
            putJsonArray("ji") { a.ji.forEach { add(JsonPrimitive(it)) } }
            putJsonArray("recipes") {
                a.recipes.forEach { (n, s, b) -> add(buildJsonObject { put("name", n); put("solves", s); put("brief", b) }) }
            }
            put("prevTermDate", prev.toYmd())
            put("nextTermDate", next.solar.toYmd())
        }
    }
}

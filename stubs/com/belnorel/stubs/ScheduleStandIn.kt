// Stand-in for the backend's schedule-memo answers, written from the app's callers (feature/tools/schedulememo
// ScheduleMemoRepository): GET /schedule/pick builds a pick book for the range asked, keeping the days whose 宜 (from the
// served package cn.6tail:lunar) hold the activity, whose 忌 don't, that don't clash with the person's zodiac and that
// fit the preference; the clashing or forbidding days become the days to avoid. Notes (/notes) and kept days
// (/huangli/favorites, /huangli/history) are kept in memory per account token. Shapes are the app's SchedulePickBook,
// ToolNote and ToolAuspiciousFavorite.
package com.belnorel.stubs

import com.nlf.calendar.Lunar
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.add
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Picks days for an activity, starting tomorrow and running for 30, 92 or 183 days; an unknown
 * event falls back to travel, and an unknown range throws. A day goes to the avoid list, of which
 * only the first three are reported, when it clashes with the birth zodiac or its 忌 holds one of
 * the activity's words. Otherwise the day is kept when it fits the weekday or weekend preference
 * and its 宜 shares a word. Up to five days are returned in date order, with 吉 days taken first.
 * handle keeps notes, favourites and history per token, and a POST replaces any entry that has the
 * same id.
 */
internal object ScheduleStandIn {
    /** key, name, group, verb, the almanac's 宜 words that allow it, things to prepare. */
    private class Event(val key: String, val name: String, val group: String, val verb: String, val yi: List<String>, val prep: List<String>)

    private val events = listOf(
        Event("move", "搬家", "家", "搬家", listOf("入宅", "移徙"), listOf("找好搬家公司", "打包贵重物品")),
        Event("bed", "安床", "家", "安床", listOf("安床"), listOf("备好新床品")),
        Event("renovate", "装修开工", "家", "开工装修", listOf("动土", "修造"), listOf("和师傅约好时间")),
        Event("clean", "大扫除", "家", "收拾屋子", listOf("扫舍", "除服"), listOf("备好清洁用品")),
        Event("wedding", "办婚礼", "喜", "办婚礼", listOf("嫁娶"), listOf("订好场地", "发请柬")),
        Event("engage", "订婚", "喜", "订婚", listOf("订盟", "纳采"), listOf("备好礼")),
        Event("gather", "请客聚会", "喜", "请客", listOf("会亲友", "宴会"), listOf("订好位子")),
        Event("open", "开业", "事", "开业", listOf("开市"), listOf("备好开业物料")),
        Event("sign", "签约", "事", "签约", listOf("立券", "交易"), listOf("再读一遍合同")),
        Event("buy", "置办大件", "事", "置办大件", listOf("纳财", "交易"), listOf("比好价")),
        Event("travel", "出远门", "行", "出远门", listOf("出行"), listOf("订好车票", "收拾行李")),
        Event("car", "提车", "行", "提车", listOf("出行", "交易"), listOf("带好证件")),
        Event("doctor", "体检", "身", "去体检", listOf("求医", "治病"), listOf("前一晚空腹")),
        Event("haircut", "剪头发", "身", "换个发型", listOf("理发", "剃头", "沐浴"), listOf("约好理发师")),
        Event("pray", "祈福还愿", "心", "去祈福", listOf("祈福", "祭祀"), listOf("备好香烛")),
    )

    private val days = mapOf("month" to 30L, "quarter" to 92L, "half" to 183L)
    private val rangeNames = mapOf("month" to "未来一个月", "quarter" to "未来三个月", "half" to "未来半年")
    private val preferNames = mapOf("any" to "不挑", "weekday" to "工作日", "weekend" to "周末")

    fun pick(query: Map<String, String>, today: LocalDate = LocalDate.now()): JsonObject {
        val range = query["range"] ?: "month"
        val prefer = query["prefer"] ?: "any"
        val event = events.firstOrNull { it.key == query["event"] } ?: events.first { it.key == "travel" }
        val birth = query["birthTime"]?.let { FortuneStandIn.parseTime(it).lunar }
        val zodiac = birth?.yearShengXiao
        val from = today.plusDays(1)
        val to = from.plusDays(days.getValue(range) - 1)
        val good = mutableListOf<Pair<LocalDate, Lunar>>()
        val avoid = mutableListOf<Pair<LocalDate, String>>()
        var date = from
        while (!date.isAfter(to)) {
            val l = FortuneStandIn.dayOf(date)
            val weekend = date.dayOfWeek == DayOfWeek.SATURDAY || date.dayOfWeek == DayOfWeek.SUNDAY
            val clash = zodiac != null && l.dayChongShengXiao == zodiac
            val forbidden = l.dayJi.any { it in event.yi }
            val fits = prefer == "any" || (prefer == "weekend") == weekend
            when {
                clash || forbidden -> avoid += date to listOfNotNull(
                    if (clash) "冲属$zodiac" else null, if (forbidden) "忌${event.verb}" else null,
                ).joinToString("，")
                fits && l.dayYi.any { it in event.yi } -> good += date to l
            }
            date = date.plusDays(1)
        }
        val picked = good.sortedByDescending { it.second.dayTianShenLuck == "吉" }.take(5).sortedBy { it.first }
        val first = picked.firstOrNull { it.second.dayTianShenLuck == "吉" } ?: picked.firstOrNull()
        return buildJsonObject {
            put("anchor", today.toString())
            put("from", from.toString())
            put("to", to.toString())
            put("range", range)
            put("rangeName", rangeNames[range])
            put("prefer", prefer)
            put("preferName", preferNames[prefer])
            put("event", event.json())
            putJsonArray("events") { events.forEach { add(it.json()) } }
            putJsonObject("person") {
                birth?.eightChar?.let { ec ->
                    put("dayMaster", ec.dayGan)
                    put("element", ec.dayWuXing.take(1))
                }
                put("zodiac", zodiac)
            }
            put("headline", if (picked.isEmpty()) "这段日子里，历书没有哪天宜${event.verb}" else null)
            putJsonArray("days") { picked.forEach { (d, l) -> add(day(d, l, event, d == first?.first)) } }
            putJsonArray("avoid") {
                avoid.take(3).forEach { (d, reason) ->
                    val l = FortuneStandIn.dayOf(d)
                    add(buildJsonObject {
                        put("date", d.toString()); put("weekday", "周${l.solar.weekInChinese}")
                        put("lunarText", "${l.monthInChinese}月${l.dayInChinese}"); put("reason", reason)
                    })
                }
            }
            putJsonArray("why") {
                add("只留历书里宜${event.yi.joinToString("、")}、又不忌的日子。")
                if (zodiac != null) add("冲属${zodiac}的日子都避开了。")
                if (prefer != "any") add("只看${preferNames[prefer]}。")
                add("黄道日排在前面。")
            }
        }
    }

    private fun Event.json() = buildJsonObject {
        put("key", key); put("name", name); put("group", group); put("verb", verb)
        put("yi", JsonArray(yi.map(::JsonPrimitive))); put("prep", JsonArray(prep.map(::JsonPrimitive)))
    }

    private fun day(date: LocalDate, l: Lunar, event: Event, first: Boolean) = buildJsonObject {
        put("date", date.toString())
        put("weekday", "周${l.solar.weekInChinese}")
        put("lunarText", "${l.monthInChinese}月${l.dayInChinese}")
        put("ganZhi", l.dayInGanZhi)
        put("term", l.jieQi.takeIf { it.isNotEmpty() })
        put("weekend", date.dayOfWeek == DayOfWeek.SATURDAY || date.dayOfWeek == DayOfWeek.SUNDAY)
        put("level", if (l.dayTianShenLuck == "吉") "best" else "good")
        put("first", first)
        put("tags", JsonArray(listOf(l.dayTianShen, "${l.zhiXing}日").map(::JsonPrimitive)))
        put("plain", "宜${l.dayYi.filter { it in event.yi }.joinToString("、")}，${l.dayTianShen}当值。")
        putJsonArray("hours") {
            l.times.take(12).filter { it.tianShenLuck == "吉" }.take(3).forEach { t ->
                add(buildJsonObject {
                    put("branch", t.zhi); put("label", "${t.zhi}时")
                    put("startHour", t.minHm.take(2).toInt()); put("endHour", t.maxHm.take(2).toInt())
                    put("source", "黄道"); put("why", "${t.tianShen}当值")
                })
            }
        }
        putJsonArray("notes") {}
        put("yiText", l.dayYi.joinToString(" "))
        put("jiText", l.dayJi.joinToString(" "))
        put("chongSha", "冲${l.dayChongDesc} 煞${l.daySha}")
        put("zhiShen", l.dayTianShen)
        put("jianChu", "${l.zhiXing}日")
    }

    private val notes = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()
    private val favorites = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()
    private val history = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()

    /** /notes, /huangli/favorites and /huangli/history of one account: list, save and delete by id. */
    fun handle(method: String, token: String, path: String, body: JsonElement, reply: (Int, String, JsonElement) -> Unit) {
        val base = path.substringBeforeLast("/").takeIf { path.count { it == '/' } > (if (path.startsWith("/notes")) 1 else 2) }
        val store = when (base ?: path) {
            "/notes" -> notes
            "/huangli/favorites" -> favorites
            "/huangli/history" -> history
            else -> return reply(404, "未提供此接口", JsonNull)
        }.getOrPut(token) { CopyOnWriteArrayList() }
        when {
            base != null && method == "DELETE" -> {
                val id = path.substringAfterLast("/")
                reply(200, "ok", JsonPrimitive(store.removeIf { it["id"]?.jsonPrimitive?.contentOrNull == id }))
            }
            method == "GET" -> reply(200, "ok", JsonArray(store.toList()))
            method == "POST" -> {
                val request = body as? JsonObject ?: return reply(400, "请求无效", JsonNull)
                // A note carries its own id, so saving it again replaces it (an edit).
                val id = request["id"]?.jsonPrimitive?.contentOrNull ?: UUID.randomUUID().toString()
                val saved = JsonObject(request + mapOf("id" to JsonPrimitive(id), "createdAt" to JsonPrimitive(Instant.now().toString())))
                store.removeIf { it["id"]?.jsonPrimitive?.contentOrNull == id }
                store.add(saved)
                reply(200, "ok", saved)
            }
            else -> reply(405, "不支持", JsonNull)
        }
    }
}

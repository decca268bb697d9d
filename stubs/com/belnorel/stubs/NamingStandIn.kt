// Stand-in for the backend's name composing and name book (POST /naming/compose, GET /naming/history, GET/POST
// /naming/favorites, DELETE …/{id}, POST /naming/unlock-free-preview), which can't be had here. The child's
// eight-character chart comes from the served package cn.6tail:lunar (through FortuneStandIn.Chart; the hour pillar is
// left out while hourPrecision is given); the names are a plain stand-in built from the request: characters whose
// element the chart lacks (else its remedy element) from the small table below, with the generation character first
// where one is given, leaving out excluded characters and names already shown. Composed names and favorites are kept
// per token. Shapes are the app's NamingComposeResponse, ToolNamingHistory and ToolNamingFavorite (feature/tools/naming).
package com.belnorel.stubs

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Builds each batch of names by shuffling every single and double candidate with a Random seeded
 * from a hash of surname, birth time, gender, length type and generation character, so a repeated
 * request gives the same order and later batches move past names already shown only through
 * excludedNames, since batch is not part of the seed. compose adds to the shared history map only
 * when given a token: a batch above zero appends its detail objects to that token's latest record
 * when one exists, and otherwise a new record is opened. handle reads and changes both per-token
 * maps, routing on the path prefix and taking the fourth slash-separated segment as an id. It lets
 * POST add only to favorites and answers GET newest first. unlockFreePreview keeps no state and
 * reports at most nine visible names.
 */
internal object NamingStandIn {
    private class Source(val work: String, val author: String?, val text: String)
    private class Ch(val ch: String, val py: String, val tone: Int, val el: String, val gloss: String, val source: Source)

    private val shanju = Source("山居秋暝", "王维", "空山新雨后，天气晚来秋。明月松间照，清泉石上流。竹喧归浣女，莲动下渔舟。")
    private val table = listOf(
        Ch("松", "sōng", 1, "木", "松柏常青，经冬不凋", shanju),
        Ch("竹", "zhú", 2, "木", "竹有节，虚心有守", shanju),
        Ch("荣", "róng", 2, "木", "草木繁盛，欣欣向荣", Source("归去来兮辞", "陶渊明", "木欣欣以向荣，泉涓涓而始流。")),
        Ch("芷", "zhǐ", 3, "木", "香草，喻品性芳洁", Source("湘夫人", "屈原", "沅有芷兮澧有兰，思公子兮未敢言。")),
        Ch("明", "míng", 2, "火", "光明，心地明亮", shanju),
        Ch("晴", "qíng", 2, "火", "雨止天晴，心境开朗", Source("黄鹤楼", "崔颢", "晴川历历汉阳树，芳草萋萋鹦鹉洲。")),
        Ch("灿", "càn", 4, "火", "光彩鲜明", Source("观沧海", "曹操", "星汉灿烂，若出其里。")),
        Ch("晖", "huī", 1, "火", "日光，温暖照人", Source("游子吟", "孟郊", "谁言寸草心，报得三春晖。")),
        Ch("安", "ān", 1, "土", "平安，安稳自在", Source("茅屋为秋风所破歌", "杜甫", "安得广厦千万间，大庇天下寒士俱欢颜！")),
        Ch("坤", "kūn", 1, "土", "大地，厚德载物", Source("周易·象传", null, "地势坤，君子以厚德载物。")),
        Ch("远", "yuǎn", 3, "土", "志向高远", Source("诫子书", "诸葛亮", "非淡泊无以明志，非宁静无以致远。")),
        Ch("山", "shān", 1, "土", "山高而稳，有所担当", Source("游山西村", "陆游", "山重水复疑无路，柳暗花明又一村。")),
        Ch("锦", "jǐn", 3, "金", "锦绣，华美有文采", Source("锦瑟", "李商隐", "锦瑟无端五十弦，一弦一柱思华年。")),
        Ch("秋", "qiū", 1, "金", "秋日清朗，收成之时", shanju),
        Ch("诚", "chéng", 2, "金", "真诚，言行如一", Source("中庸", null, "诚者，天之道也；诚之者，人之道也。")),
        Ch("思", "sī", 1, "金", "善思，有见识", Source("论语·为政", null, "学而不思则罔，思而不学则殆。")),
        Ch("清", "qīng", 1, "水", "清澈，为人清正", shanju),
        Ch("源", "yuán", 2, "水", "源头活水，学有根本", Source("观书有感", "朱熹", "问渠那得清如许？为有源头活水来。")),
        Ch("海", "hǎi", 3, "水", "海纳百川，心胸开阔", Source("望月怀远", "张九龄", "海上生明月，天涯共此时。")),
        Ch("雨", "yǔ", 3, "水", "及时之雨，润物无声", Source("春夜喜雨", "杜甫", "好雨知时节，当春乃发生。")),
    )
    private val toneNames = listOf("阴平", "阳平", "上声", "去声")
    private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val history = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()
    private val favorites = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()

    /** The next batch of names for [request]; with [token], the names are also kept in that account's history. */
    fun compose(request: JsonObject, token: String?): JsonObject {
        fun text(key: String) = request[key]?.jsonPrimitive?.contentOrNull
        val surname = text("surname")!!.trim()
        val gender = request["gender"]!!.jsonPrimitive.intOrNull!!
        val birthTime = text("birthTime")!!
        val hourPrecision = text("hourPrecision")
        val lengthType = text("lengthType") ?: "不限"
        val batch = request["batch"]?.jsonPrimitive?.intOrNull ?: 0
        val count = request["count"]?.jsonPrimitive?.intOrNull ?: 9
        val excludedChars = text("excludedCharacters").orEmpty()
        val excludedNames = request["excludedNames"]?.jsonArray.orEmpty().mapNotNull { it.jsonPrimitive.contentOrNull }.toSet()
        val generation = text("generation")?.takeIf { it.isNotBlank() }
        val chart = FortuneStandIn.Chart(birthTime, hourPrecision != null)
        val lacking = chart.tally.filterValues { it == 0 }.keys.toList()
        val wanted = lacking.ifEmpty { listOf(chart.remedy) }
        val usable = table.filter { it.ch !in excludedChars }
        val picks = usable.filter { it.el in wanted }
        val seed = (surname + birthTime + gender + lengthType + (generation ?: "")).hashCode().toLong()
        val singles = if (generation == null && lengthType != "双字") picks.map { listOf(it) } else emptyList()
        val doubles = if (lengthType == "单字") emptyList() else if (generation != null) {
            picks.map { listOf(Ch(generation, "", 0, "", "字辈", shanju), it) }
        } else {
            picks.flatMap { a -> usable.filter { it !== a && (it.el in wanted || it.el == chart.element) }.map { b -> listOf(a, b) } }
        }
        val candidates = (singles + doubles).shuffled(Random(seed))
        val names = candidates.filter { surname + it.joinToString("") { c -> c.ch } !in excludedNames }.take(count)
            .map { name(surname, it, chart, wanted) }
        if (token != null) keep(token, request, names.map { it["detail"]!! }, batch > 0)
        return buildJsonObject {
            put("version", "stand-in-1")
            put("seed", seed)
            put("batch", batch)
            putJsonObject("child") {
                put("surname", surname)
                put("gender", gender)
                put("birthText", birthTime.replace("T", " ").take(16))
                put("dayMaster", chart.dayMaster)
                put("element", chart.element)
                put("level", if (chart.strong) "偏强" else "偏弱")
                put("remedyElement", wanted.joinToString(""))
                put("remedyPlain", "八字" + (if (lacking.isEmpty()) "宜补" else "缺") + wanted.joinToString("、"))
                put("hourPrecision", hourPrecision)
                put("shengXiao", FortuneStandIn.parseTime(birthTime).lunar.yearShengXiao)
            }
            putJsonObject("scene") {
                put("dayMaster", chart.dayMaster)
                putJsonArray("elements") {
                    val total = chart.tally.values.sum().coerceAtLeast(1)
                    chart.tally.forEach { (el, n) -> add(buildJsonObject { put("name", el); put("percent", n * 100 / total) }) }
                }
                put("level", if (chart.strong) "偏强" else "偏弱")
                put("remedyElement", wanted.joinToString(""))
                putJsonArray("supports") {
                    picks.take(3).forEach { c -> add(buildJsonObject { put("where", c.source.work); put("ch", c.ch) }) }
                }
            }
            putJsonObject("opening") {
                put("line", "日主${chart.dayMaster}${chart.element}，取${wanted.joinToString("、")}之字")
                put("sub", "共${candidates.size}个候选，这一批${names.size}个")
            }
            put("names", JsonArray(names))
            putJsonObject("copy") {}
            putJsonObject("stats") {
                put("quoteCount", picks.map { it.source }.distinct().size)
                put("charCount", picks.size)
                put("candidateCount", candidates.size)
            }
        }
    }

    private fun name(surname: String, chars: List<Ch>, chart: FortuneStandIn.Chart, wanted: List<String>): JsonObject {
        val given = chars.joinToString("") { it.ch }
        val lead = chars.last()
        val quote = lead.source
        val pinyin = chars.joinToString(" ") { it.py }.trim()
        val why = chars.filter { it.el in wanted }.joinToString("；") { "「${it.ch}」属${it.el}，补八字所缺" }
        val plain = chars.filter { it.el.isNotEmpty() }.joinToString("；") { it.gloss }
        return buildJsonObject {
            put("name", surname + given)
            put("given", given)
            put("pinyin", pinyin)
            putJsonArray("tones") { chars.filter { it.tone > 0 }.forEach { add(JsonPrimitive(it.tone)) } }
            put("kind", if (chars.size == 1) "single" else "double")
            put("kindLabel", if (chars.size == 1) "单名" else "双名")
            putJsonObject("quote") {
                put("id", quote.work)
                put("lane", "classic")
                put("laneLabel", "诗文")
                put("work", quote.work)
                put("author", quote.author)
                put("text", quote.text)
                putJsonArray("highlight") { chars.forEach { c -> quote.text.indexOf(c.ch).takeIf { it >= 0 }?.let { add(JsonPrimitive(it)) } } }
            }
            put("plain", plain)
            put("why", why)
            putJsonArray("chars") {
                chars.forEach { c ->
                    add(buildJsonObject {
                        put("ch", c.ch)
                        put("py", c.py)
                        put("el", c.el)
                        put("gloss", c.gloss)
                        put("role", if (c.el.isEmpty()) "字辈" else if (c.el in wanted) "补${c.el}" else "合日主")
                    })
                }
            }
            putJsonArray("tags") { chars.map { it.el }.filter { it.isNotEmpty() }.distinct().forEach { add(JsonPrimitive(it)) } }
            put("meaning", plain)
            putJsonArray("toneNames") { chars.filter { it.tone > 0 }.forEach { add(JsonPrimitive(toneNames[it.tone - 1])) } }
            putJsonObject("detail") {
                put("name", surname + given)
                put("pinyin", pinyin)
                putJsonArray("tags") { chars.map { it.el }.filter { it.isNotEmpty() }.distinct().forEach { add(JsonPrimitive(it)) } }
                put("sourceQuote", "${quote.text}——${listOfNotNull(quote.author, "《${quote.work}》").joinToString("")}")
                put("meaning", plain)
                putJsonObject("details") {
                    put("char1Meaning", chars[0].gloss)
                    put("char2Meaning", chars.getOrNull(1)?.gloss.orEmpty())
                    put("summary", why)
                }
                putJsonObject("advice") {
                    put("wuxingFix", "补${wanted.joinToString("、")}")
                    put("fortune", "")
                    put("bazi", chart.pillars.joinToString(" ") { it.second })
                    put("dayMasterStrength", if (chart.strong) "偏强" else "偏弱")
                }
            }
        }
    }

    /** A first batch opens a history record; later batches add their names to the account's latest record. */
    private fun keep(token: String, request: JsonObject, results: List<JsonElement>, more: Boolean) {
        val list = history.getOrPut(token) { CopyOnWriteArrayList() }
        val last = list.lastOrNull()
        if (more && last != null) {
            list[list.size - 1] = JsonObject(last + ("results" to JsonArray(last["results"]!!.jsonArray + results)))
            return
        }
        list.add(buildJsonObject {
            put("id", UUID.randomUUID().toString())
            put("createdAt", LocalDateTime.now().format(stamp))
            put("surname", request["surname"] ?: JsonNull)
            put("gender", request["gender"] ?: JsonNull)
            put("birthDate", request["birthTime"] ?: JsonNull)
            put("lengthType", when (request["lengthType"]?.jsonPrimitive?.contentOrNull) { "单字" -> 1; "双字" -> 2; else -> 0 })
            put("generationChar", request["generation"] ?: JsonNull)
            put("province", request["province"] ?: JsonNull)
            put("city", request["city"] ?: JsonNull)
            put("useSolarTime", request["useSolarTime"] ?: JsonNull)
            put("excludedCharacters", request["excludedCharacters"] ?: JsonNull)
            put("results", JsonArray(results))
        })
    }

    /** The name book: history and favorites of the account of [token], newest first. */
    fun handle(method: String, token: String, path: String, body: JsonElement, reply: (Int, String, JsonElement) -> Unit) {
        val store = when {
            path.startsWith("/naming/history") -> history
            path.startsWith("/naming/favorites") -> favorites
            else -> return reply(404, "未提供此接口", JsonNull)
        }.getOrPut(token) { CopyOnWriteArrayList() }
        val id = path.split("/").getOrNull(3)
        when {
            id != null && method == "DELETE" -> reply(200, "ok", JsonPrimitive(store.removeIf { it["id"]?.jsonPrimitive?.contentOrNull == id }))
            id == null && method == "GET" -> reply(200, "ok", JsonArray(store.reversed()))
            id == null && method == "POST" && store === favorites[token] -> {
                val request = body as? JsonObject ?: return reply(400, "请求无效", JsonNull)
                if (request["result"] !is JsonObject) return reply(400, "缺少名字", JsonNull)
                val saved = JsonObject(
                    request + mapOf("id" to JsonPrimitive(UUID.randomUUID().toString()), "createdAt" to JsonPrimitive(LocalDateTime.now().format(stamp))),
                )
                store.add(saved)
                reply(200, "ok", saved)
            }
            else -> reply(405, "不支持", JsonNull)
        }
    }

    /** No credit is held here: the preview shows what is free and unlocks nothing more. */
    fun unlockFreePreview(request: JsonObject): JsonObject {
        val total = request["totalCount"]!!.jsonPrimitive.intOrNull!!
        return buildJsonObject {
            put("visibleCount", minOf(total, 9))
            put("totalCount", total)
            put("freeUnlockAvailable", false)
            put("freeUnlockMax", 0)
            put("creditConsumed", false)
        }
    }
}

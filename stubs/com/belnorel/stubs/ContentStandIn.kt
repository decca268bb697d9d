// Stand-in for the content servers the app reads (the app's `lingqi.contentRoot`): a small article store in the shape
// of the content API the callers query (GET /api/articles, /api/categories; {data, meta.pagination}). It holds a few
// articles — twelve talks in four series, each with an audio block whose file is a short tone it serves itself
// (/uploads/tone.wav) and a transcript, and three poetry articles (category poetry-appreciation) whose rich-text block
// is the markdown the poetry reader parses, each with a tags relation — and answers the filters (filters[field][$eq|$ne],
// filters[category][slug][...], filters[tags][name][...], which matches when any element of the array does), the
// paging (pagination[page], pagination[pageSize]) and sort[0]=chapter:asc over them.
package com.belnorel.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal class ContentStandIn(server: HttpServer) {
    private val articles: List<JsonObject> = listOf(
        talk("talk-1", "节气里的作息", "顺着节气安排一天", "四时", 1, "wendao", "闻道"),
        talk("talk-2", "冬至一阳生", "冬至前后的养藏之道", "四时", 2, "wendao", "闻道"),
        talk("talk-3", "春分昼夜平", "白天黑夜一样长的日子", "四时", 3, "wendao", "闻道"),
        talk("talk-4", "冬日一碗粥", "天冷时的早饭", "食养", 1, "wendao", "闻道"),
        talk("talk-5", "时令吃菜", "什么季节吃什么", "食养", 2, "wendao", "闻道"),
        talk("talk-6", "晚饭宜清淡", "夜里少吃一口", "食养", 3, "wendao", "闻道"),
        talk("talk-7", "睡前十分钟", "放下手机再躺下", "静心", 1, "wendao", "闻道"),
        talk("talk-8", "呼吸慢一点", "一呼一吸之间", "静心", 2, "wendao", "闻道"),
        talk("talk-9", "坐下来听雨", "雨天的一段空闲", "静心", 3, "wendao", "闻道"),
        talk("talk-10", "屋里留一盏灯", "给晚归的人", "家常", 1, "wendao", "闻道"),
        talk("talk-11", "收拾一张桌子", "从一小块地方开始", "家常", 2, "wendao", "闻道"),
        talk("talk-12", "和家人说说话", "饭桌上的十分钟", "家常", 3, "wendao", "闻道"),
        poem("poem-1", 1, "静夜思", "唐", "李白", "五言绝句", "床前明月光，疑是地上霜。\n举头望明月，低头思故乡。",
            "床前洒满明亮的月光，好像地上结了一层霜。抬头望着明月，低头思念故乡。", "举头望明月，低头思故乡。",
            listOf("唐代", "思乡", "夜色", "熟悉")),
        poem("poem-2", 2, "春晓", "唐", "孟浩然", "五言绝句", "春眠不觉晓，处处闻啼鸟。\n夜来风雨声，花落知多少。",
            "春夜酣睡，不觉天已亮，到处听到鸟儿啼叫。想起夜里的风雨声，不知落了多少花。", "夜来风雨声，花落知多少。",
            listOf("唐代", "四时", "熟悉")),
        poem("poem-3", 3, "鹿柴", "唐", "王维", "五言绝句", "空山不见人，但闻人语响。\n返景入深林，复照青苔上。",
            "空寂的山里看不见人，只听得到人说话的声音。夕阳的光照进深林，又照在青苔上。", "返景入深林，复照青苔上。",
            listOf("唐代", "山水", "新鲜")),
    )

    init {
        // Each article always comes back with its category, tags and blocks filled in, and any
        // populate parameter is ignored, whereas the content API leaves relations and components
        // out of a response unless the request populates them.
        server.createContext("/api/articles") { exchange -> exchange.use { reply(it, listed(it, articles)) } }
        server.createContext("/api/categories") { exchange ->
            exchange.use {
                val categories = articles.mapNotNull { a -> a["category"]?.jsonObject }.distinct()
                    .map { c -> buildJsonObject { c.forEach { (k, v) -> put(k, v) }; put("documentId", c["slug"]!!) } }
                reply(it, listed(it, categories))
            }
        }
        server.createContext("/uploads/tone.wav") { exchange ->
            exchange.use {
                val bytes = toneWav()
                it.responseHeaders.add("Content-Type", "audio/wav")
                it.sendResponseHeaders(200, bytes.size.toLong())
                it.responseBody.write(bytes)
            }
        }
    }

    private fun talk(id: String, title: String, description: String, series: String, chapter: Int, slug: String, name: String) =
        buildJsonObject {
            put("documentId", id)
            put("title", title)
            put("description", description)
            put("slug", id)
            put("duration", 3)
            put("series", series)
            put("bookName", series)
            put("chapter", chapter)
            putJsonObject("category") { put("name", name); put("slug", slug) }
            putJsonObject("author") { put("name", "灵栖") }
            putJsonArray("tags") { add(buildJsonObject { put("name", series) }) }
            putJsonArray("blocks") {
                add(buildJsonObject {
                    put("__component", "shared.media")
                    putJsonObject("file") { put("url", "/uploads/tone.wav"); put("mime", "audio/wav") }
                })
            }
            putJsonObject("audioTranscript") {
                put("language", "zh")
                put("duration", 3.0)
                putJsonArray("segments") {
                    add(buildJsonObject { put("index", 0); put("start", 0.0); put("end", 1.5); put("text", title) })
                    add(buildJsonObject { put("index", 1); put("start", 1.5); put("end", 3.0); put("text", description) })
                }
            }
        }

    private fun poem(id: String, chapter: Int, title: String, dynasty: String, author: String, form: String, text: String,
                     translation: String, famous: String, tags: List<String>) = buildJsonObject {
        val meta = buildJsonObject {
            put("dynasty", dynasty); put("author", author); put("form", form); put("source", "唐诗"); put("familiarity", "familiar")
            putJsonArray("tags") { add(JsonPrimitive(dynasty)) }
            putJsonArray("famousLines") {
                add(buildJsonObject { put("text", famous); put("explanation", translation); put("isPrimary", true); put("order", 0) })
            }
        }
        val body = "<!-- poetry-meta-v1\n$meta\n-->\n\n## 原文\n$text\n\n## 今译\n$translation\n\n## 赏析\n$title，$form，" +
            "以寻常景写深情。\n\n## 作者\n$author，$dynasty 代诗人。\n"
        put("documentId", id)
        put("title", title)
        put("slug", id)
        put("chapter", chapter)
        put("bookName", "唐诗")
        put("description", "$dynasty·$author")
        putJsonObject("category") { put("name", "诗词赏析"); put("slug", "poetry-appreciation") }
        putJsonArray("tags") { tags.forEach { tag -> add(buildJsonObject { put("name", tag) }) } }
        putJsonArray("blocks") { add(buildJsonObject { put("__component", "shared.rich-text"); put("body", body) }) }
    }

    private fun query(exchange: HttpExchange): List<Pair<String, String>> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.map {
            val (k, v) = (it.split("=", limit = 2) + "").let { p -> p[0] to p[1] }
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    /** The values of an article's field by a filter path such as `category][slug` (the part between the outer
     *  brackets); a step into an array, such as `tags][name`, takes each of its elements. */
    private fun field(item: JsonObject, path: List<String>): List<String?> =
        path.fold(listOf<JsonElement?>(item)) { es, key -> es.flatMap { e -> (e as? JsonArray ?: listOf(e)).map { (it as? JsonObject)?.get(key) } } }
            .flatMap { it as? JsonArray ?: listOf(it) }.map { (it as? JsonPrimitive)?.contentOrNull }

    private fun listed(exchange: HttpExchange, items: List<JsonObject>): JsonObject {
        val q = query(exchange)
        val filter = Regex("""filters((?:\[[^\]$]+])+)\[\$(eq|ne)]""")
        var found = items.filter { item ->
            q.all { (k, v) ->
                val m = filter.matchEntire(k) ?: return@all true
                val path = m.groupValues[1].removePrefix("[").removeSuffix("]").split("][")
                (v in field(item, path)) == (m.groupValues[2] == "eq")
            }
        }
        // Only sort[0]=chapter:asc is honoured; any other field or direction leaves the items in
        // store order, unlike the content API, which sorts by whatever field and direction it is
        // given.
        if (q.any { it.first == "sort[0]" && it.second == "chapter:asc" }) {
            found = found.sortedBy { it["chapter"]?.jsonPrimitive?.contentOrNull?.toIntOrNull() ?: 0 }
        }
        val pageSize = (q.lastOrNull { it.first == "pagination[pageSize]" }?.second?.toIntOrNull() ?: 25).coerceAtLeast(1)
        val page = (q.lastOrNull { it.first == "pagination[page]" }?.second?.toIntOrNull() ?: 1).coerceAtLeast(1)
        return buildJsonObject {
            put("data", JsonArray(found.drop((page - 1) * pageSize).take(pageSize)))
            putJsonObject("meta") {
                putJsonObject("pagination") {
                    put("page", page)
                    put("pageSize", pageSize)
                    put("pageCount", (found.size + pageSize - 1) / pageSize)
                    put("total", found.size)
                }
            }
        }
    }

    private fun reply(exchange: HttpExchange, body: JsonObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** Three seconds of a quiet 440 Hz tone, 8 kHz mono 16-bit PCM. */
    private fun toneWav(): ByteArray {
        val rate = 8000
        val samples = rate * 3
        val out = ByteArrayOutputStream()
        fun int(v: Int, n: Int) = repeat(n) { out.write((v shr (8 * it)) and 0xff) }
        out.write("RIFF".toByteArray()); int(36 + samples * 2, 4); out.write("WAVEfmt ".toByteArray())
        int(16, 4); int(1, 2); int(1, 2); int(rate, 4); int(rate * 2, 4); int(2, 2); int(16, 2)
        out.write("data".toByteArray()); int(samples * 2, 4)
        for (i in 0 until samples) int((sin(2 * PI * 440 * i / rate) * 3000).toInt(), 2)
        return out.toByteArray()
    }
}

// Stand-in for the backend's Ask tab (/ask/...), which can't be had here, written from the app's callers
// (feature/ask AskNetworking.kt, AskDeckService, AskChatViewModel, AskNetworkQuestionBookBackend). It holds a few cards
// of its own (GET /ask/cards/all, the paged feed /ask/cards/feed filtered by topic, excluded ids and suppressed owners,
// and each card's detail /ask/cards/{id}); per account token it keeps the consent version accepted (/ask/consent), the
// daily quota (/ask/quota, reset at midnight China time), the conversations (/ask/conversations, paged newest first,
// rename, delete) and message feedback (/ask/messages/{id}/feedback). An AI answer can't be had, so POST /ask/chat/stream
// answers with a plain text built from the question, the card and the conversation so far, streamed as the SSE lines
// AskStreamLineParser reads (an `event:` line, then a `data:` JSON line): meta, capability, delta, suggested, quota,
// done, or error (consent_required, quota_exceeded, ...).
package com.belnorel.stubs

import com.sun.net.httpserver.HttpExchange
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal object AskStandIn {
    private class Card(
        val id: String, val role: String, val sign: String, val title: String, val benefit: String, val peek: String?,
        val owner: String, val icon: String, val hook: String, val topics: List<String>, val intro: String,
        val sections: List<Pair<String, String>>, val openers: List<String>, val uses: List<String>, val askPrompt: String,
        val slide: Boolean = false,
    )

    private val cards = listOf(
        Card(
            "ask-sleep", "helper", "今晚", "睡前想太多？先把脑子里的事写下来", "三行睡前清单", "写下三件明天要做的事",
            "夜灯", "mood", "睡不着\n先写三行", listOf("心情", "日常"), "睡前反复想事，多半是事情还没有地方放。",
            listOf("先写下来" to "把明天要做的三件事写在纸上。", "再放下" to "写完就合上本子，告诉自己明天再看。"),
            listOf("我总是睡前想工作", "写了还是睡不着怎么办"), listOf("睡前五分钟", "失眠的晚上"), "说说你睡前最常想的事",
            slide = true,
        ),
        Card(
            "ask-quarrel", "advisor", "家人", "和家人说不到一块？先听完再开口", "一句下次能直接说的话", null,
            "并肩", "family", "先听完\n再开口", listOf("家人", "人际"), "争执常常不是观点不同，而是都没被听完。",
            listOf("先复述" to "把对方的话用自己的话说一遍。", "再表达" to "只说自己的感受，不评价对方。"),
            listOf("爸妈总不听我说", "吵完架怎么开口"), listOf("家里起争执后", "想和好的时候"), "说说你们最近一次争执",
        ),
        Card(
            "ask-job", "advisor", "职场", "要不要换工作？先列出你真正在意的三件事", "一张换不换的对照表", "把在意的事排个序",
            "远行", "compass", "先想清楚\n再决定", listOf("职场", "抉择"), "换不换工作，取决于你最在意什么。",
            listOf("列出在意的事" to "钱、成长、时间，哪个最重要？", "对照现在" to "现在的工作在这几项上各打几分。"),
            listOf("现在的工作没意思", "新机会工资高但很累"), listOf("收到新机会时", "想辞职的时候"), "说说你现在的工作和新的机会",
        ),
        Card(
            "ask-love", "helper", "感情", "对方回消息变慢了？先看看节奏有没有变", "读懂对方最近的节奏", null,
            "并蒂", "relation", "回得慢\n不一定是冷淡", listOf("感情"), "回复的快慢，更多反映对方最近的节奏。",
            listOf("比较平时" to "对比对方以往的回复时间。", "直接问" to "用轻松的语气问一句最近忙不忙。"),
            listOf("他最近总是不回我", "要不要主动问"), listOf("等消息的时候"), "说说你们最近的聊天",
            slide = true,
        ),
        Card(
            "ask-solar-term", "helper", "时令", "这个节气该吃点什么、做点什么", "一份节气小安排", "顺着时令过日子",
            "节令", "season", "顺着时令\n过日子", listOf("时令", "国学"), "每个节气都有适合它的饮食和作息。",
            listOf("饮食" to "多吃当季的菜。", "作息" to "跟着日出日落调整起床时间。"),
            listOf("这个节气吃什么好", "冬天总是没精神"), listOf("节气当天"), "说说你最近的作息",
        ),
    )

    private class Message(val id: String, val role: String, val text: String, val createdAt: String, val capabilities: JsonArray) {
        var feedback: String? = null
    }

    private class Conversation(val id: String, var title: String, val cardId: String?, val cardTitle: String?) {
        var seq = 0L
        var updatedAt = ""
        var preview = ""
        val messages = mutableListOf<Message>()
    }

    private class Book {
        var consentVersion: String? = null
        var quotaDay: LocalDate? = null
        var used = 0
        var feedPage = 0
        val conversations = LinkedHashMap<String, Conversation>()
    }

    private const val CONSENT_VERSION = "ask-consent-1"
    private const val DAILY_LIMIT = 5
    private val zone = ZoneId.of("Asia/Shanghai")
    private val stampFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")
    private val books = ConcurrentHashMap<String, Book>()
    private val sequence = AtomicLong()

    private fun stamp(): String = OffsetDateTime.now(zone).format(stampFormat)

    private fun JsonElement.text(key: String) = (this as? JsonObject)?.get(key)?.jsonPrimitive?.contentOrNull

    fun handle(
        exchange: HttpExchange, token: String, path: String, query: Map<String, String>, body: JsonElement,
        reply: (Int, String, JsonElement) -> Unit,
    ) {
        val method = exchange.requestMethod
        val book = books.getOrPut(token) { Book() }
        synchronized(book) {
            when {
                path == "/ask/cards/all" && method == "GET" ->
                    reply(200, "ok", buildJsonObject { put("cards", JsonArray(cards.map(::dto))); put("round", 1) })
                path == "/ask/cards/feed" && method == "GET" -> {
                    val size = query["size"]?.toIntOrNull()?.takeIf { it > 0 } ?: return reply(400, "参数无效", JsonNull)
                    reply(200, "ok", feed(book, size, query))
                }
                path.startsWith("/ask/cards/") && method == "GET" -> {
                    val card = cards.firstOrNull { it.id == path.removePrefix("/ask/cards/") }
                        ?: return reply(404, "卡片不存在", JsonNull)
                    reply(200, "ok", detail(card))
                }
                path == "/ask/consent" && method == "GET" -> reply(200, "ok", consent(book))
                path == "/ask/consent" && method == "POST" -> {
                    book.consentVersion = body.text("version") ?: return reply(400, "请求无效", JsonNull)
                    reply(200, "ok", consent(book))
                }
                path == "/ask/quota" && method == "GET" -> reply(200, "ok", quota(book))
                path == "/ask/chat/stream" && method == "POST" -> stream(exchange, answer(book, body))
                path == "/ask/conversations" && method == "GET" -> reply(200, "ok", conversations(book, query))
                path.startsWith("/ask/conversations/") -> {
                    val conversation = book.conversations[path.removePrefix("/ask/conversations/")]
                        ?: return reply(404, "对话不存在", JsonNull)
                    when (method) {
                        "GET" -> reply(200, "ok", conversationDetail(conversation))
                        "PATCH" -> {
                            conversation.title = body.text("title")?.trim()?.takeIf { it.isNotEmpty() }
                                ?: return reply(400, "标题不能为空", JsonNull)
                            reply(200, "ok", JsonPrimitive(true))
                        }
                        "DELETE" -> {
                            book.conversations.remove(conversation.id)
                            reply(200, "ok", JsonPrimitive(true))
                        }
                        else -> reply(405, "不支持", JsonNull)
                    }
                }
                path.startsWith("/ask/messages/") && path.endsWith("/feedback") && method == "PUT" -> {
                    val id = path.removePrefix("/ask/messages/").removeSuffix("/feedback")
                    val message = book.conversations.values.flatMap { it.messages }
                        .firstOrNull { it.id == id && it.role == "assistant" } ?: return reply(404, "消息不存在", JsonNull)
                    val value = body.text("value") ?: return reply(400, "请求无效", JsonNull)
                    // An empty value clears the feedback.
                    message.feedback = value.ifEmpty { null }
                    reply(200, "ok", JsonPrimitive(true))
                }
                else -> reply(404, "未提供此接口", JsonNull)
            }
        }
    }

    private fun dto(card: Card) = buildJsonObject {
        put("id", card.id)
        put("role", card.role)
        put("sign", card.sign)
        put("title", card.title)
        put("benefit", card.benefit)
        put("peek", card.peek)
        put("gate", if (card.role == "advisor") "聊聊免费 · 可详细问" else "免费 · 1 分钟")
        put("owner", card.owner)
        put("icon", card.icon)
        put("hook", card.hook)
        put("coverRatio", 1.0)
        put("artRatio", 1.0)
        if (card.slide) putJsonObject("slide") {
            put("template", 0)
            put("palette", 0)
            put("ratio", 1.0)
            put("text", card.hook.replace("\n", ""))
            put("em", card.hook.substringBefore("\n"))
            put("art", "")
            put("subtitle", card.benefit)
        }
        putJsonArray("topics") { card.topics.forEach { add(it) } }
    }

    /** A page of the feed: the topic's cards not excluded and not of a suppressed owner; once every card has been
     *  dealt (all excluded), the pool is dealt again. `round` counts the pages since the last fresh request. */
    private fun feed(book: Book, size: Int, query: Map<String, String>): JsonObject {
        val topic = query["topic"].orEmpty()
        val exclude = query["exclude"].orEmpty().split(",").toSet()
        val suppress = query["suppress"].orEmpty().split(",").toSet()
        if (query["fresh"] == "true") book.feedPage = 0
        book.feedPage += 1
        val pool = cards.filter { (topic.isEmpty() || topic in it.topics) && it.owner !in suppress }
        val page = pool.filter { it.id !in exclude }.ifEmpty { pool }.take(size)
        return buildJsonObject { put("cards", JsonArray(page.map(::dto))); put("round", book.feedPage) }
    }

    private fun detail(card: Card) = buildJsonObject {
        put("intro", card.intro)
        putJsonArray("sections") {
            card.sections.forEach { (heading, body) -> add(buildJsonObject { put("heading", heading); put("body", body) }) }
        }
        putJsonArray("openers") { card.openers.forEach { add(it) } }
        putJsonArray("uses") { card.uses.forEach { add(it) } }
        put("askPrompt", card.askPrompt)
        put("disclaimer", "内容仅供参考，不构成专业建议。")
        putJsonArray("tags") { card.topics.forEach { add(it) } }
    }

    private fun consent(book: Book) = buildJsonObject {
        put("accepted", book.consentVersion == CONSENT_VERSION)
        put("version", CONSENT_VERSION)
        put("recipient", "本机替身服务")
        put("purpose", "根据你的问题生成回答")
        putJsonArray("dataCategories") { add("你写下的问题"); add("所选卡片"); add("所选档案") }
        put("retention", "只在替身服务运行期间保存在内存中")
    }

    private fun quota(book: Book): JsonObject {
        val today = LocalDate.now(zone)
        if (book.quotaDay != today) {
            book.quotaDay = today
            book.used = 0
        }
        return buildJsonObject {
            put("dailyLimit", DAILY_LIMIT)
            put("used", book.used)
            put("remaining", maxOf(0, DAILY_LIMIT - book.used))
            put("resetAt", today.plusDays(1).atStartOfDay(zone).format(stampFormat))
        }
    }

    private fun conversations(book: Book, query: Map<String, String>): JsonObject {
        val limit = query["limit"]?.toIntOrNull()?.takeIf { it > 0 } ?: 20
        val before = query["before"]?.toLongOrNull()
        val newest = book.conversations.values.sortedByDescending { it.seq }.filter { before == null || it.seq < before }
        val page = newest.take(limit)
        return buildJsonObject {
            putJsonArray("items") {
                page.forEach {
                    add(buildJsonObject {
                        put("id", it.id)
                        put("title", it.title)
                        put("cardId", it.cardId)
                        put("cardTitle", it.cardTitle)
                        put("updatedAt", it.updatedAt)
                        put("preview", it.preview)
                    })
                }
            }
            put("hasMore", newest.size > page.size)
            if (newest.size > page.size) put("nextBefore", page.last().seq.toString())
        }
    }

    private fun conversationDetail(conversation: Conversation) = buildJsonObject {
        put("id", conversation.id)
        put("title", conversation.title)
        put("cardId", conversation.cardId)
        putJsonArray("messages") {
            conversation.messages.forEach {
                add(buildJsonObject {
                    put("id", it.id)
                    put("role", it.role)
                    put("text", it.text)
                    put("createdAt", it.createdAt)
                    put("capabilities", it.capabilities)
                    put("feedback", it.feedback)
                })
            }
        }
    }

    private fun failure(code: String, message: String, quota: JsonObject? = null) = listOf(
        "error" to buildJsonObject { put("code", code); put("message", message); quota?.let { put("quota", it) } },
    )

    /** The events answering one question, in stream order; the question and answer are kept in the conversation. */
    private fun answer(book: Book, request: JsonElement): List<Pair<String, JsonObject>> {
        val question = request.text("question")?.trim()?.takeIf { it.isNotEmpty() }
            ?: return failure("invalid_request", "问题不能为空")
        if (request.text("consentVersion") != CONSENT_VERSION || book.consentVersion != CONSENT_VERSION) {
            return failure("consent_required", "请先阅读并同意问答说明")
        }
        val current = quota(book)
        if (book.used >= DAILY_LIMIT) return failure("quota_exceeded", "今天的提问次数已用完", current)
        val card = request.text("cardId")?.let { id -> cards.firstOrNull { it.id == id } }
        val conversation = request.text("conversationId")?.let {
            book.conversations[it] ?: return failure("conversation_not_found", "这段对话已不存在")
        } ?: Conversation(UUID.randomUUID().toString(), chunks(question, 20).first(), request.text("cardId"), card?.title)
            .also { book.conversations[it.id] = it }
        book.used += 1

        val capabilities = buildList {
            card?.let { add(Triple("card:${it.id}", it.title, "card") to "正在翻看卡片…") }
            request.text("profileId")?.let { add(Triple("profile:$it", "你的档案", "user") to "正在看你的档案…") }
        }
        val capabilityArray = JsonArray(capabilities.map { (cap, _) ->
            buildJsonObject { put("id", cap.first); put("title", cap.second); put("kind", cap.third) }
        })
        val turn = conversation.messages.count { it.role == "user" } + 1
        val context = card?.let { "「${it.title}」：${it.intro}" }
            ?: request.text("visibleContext")?.lineSequence()?.firstOrNull { it.isNotBlank() }
        val text = listOfNotNull(
            "你问的是：「$question」。",
            context?.let { "结合$it" },
            card?.sections?.joinToString("\n") { (heading, body) -> "· $heading：$body" },
            if (turn > 1) "这是这段对话里的第 $turn 个问题，接着前面聊的说。" else null,
            "（这是本地替身服务按你的问题拼出的示意回答，不是真正的解读。）",
        ).joinToString("\n")

        val now = stamp()
        val messageId = UUID.randomUUID().toString()
        conversation.messages += Message(UUID.randomUUID().toString(), "user", question, now, JsonArray(emptyList()))
        conversation.messages += Message(messageId, "assistant", text, now, capabilityArray)
        conversation.seq = sequence.incrementAndGet()
        conversation.updatedAt = now
        conversation.preview = chunks(text.replace("\n", " "), 40).first()

        val suggested = card?.openers?.filter { it != question }?.take(2)
            ?: listOf("关于「${question.take(10)}」，我接下来可以做什么？")
        return buildList {
            add("meta" to buildJsonObject { put("conversationId", conversation.id) })
            capabilities.forEach { (cap, phase) ->
                add("capability" to buildJsonObject {
                    put("id", cap.first); put("title", cap.second); put("kind", cap.third); put("phase", phase)
                })
            }
            chunks(text, 12).forEach { add("delta" to buildJsonObject { put("text", it) }) }
            add("suggested" to buildJsonObject { putJsonArray("items") { suggested.forEach { add(it) } } })
            add("quota" to quota(book))
            add("done" to buildJsonObject {
                put("conversationId", conversation.id)
                put("messageId", messageId)
                put("capabilities", capabilityArray)
            })
        }
    }

    /** Pieces of about [size] characters, never splitting a surrogate pair. */
    private fun chunks(text: String, size: Int): List<String> {
        val pieces = mutableListOf<String>()
        var start = 0
        while (start < text.length) {
            var end = minOf(start + size, text.length)
            if (end < text.length && text[end - 1].isHighSurrogate()) end += 1
            pieces += text.substring(start, end)
            start = end
        }
        return pieces
    }

    /** Streams [events] as server-sent events, each an `event:` line and a one-line `data:` JSON, flushed in turn. */
    private fun stream(exchange: HttpExchange, events: List<Pair<String, JsonObject>>) {
        exchange.responseHeaders.add("Content-Type", "text/event-stream; charset=utf-8")
        exchange.responseHeaders.add("Cache-Control", "no-cache")
        exchange.sendResponseHeaders(200, 0)
        val out = exchange.responseBody
        for ((name, data) in events) {
            out.write("event: $name\ndata: $data\n\n".toByteArray())
            out.flush()
        }
    }
}

// Stand-in for the app's backend, which can't be reached here: a small working replacement on a loopback port,
// written from the app's own callers (core/network). It keeps accounts, profiles and tracking batches in memory and
// answers in the {code, message, data} envelope the client reads. Eight-character charts and zodiac come from the
// served package cn.6tail:lunar. Endpoints it doesn't serve answer 404 in the envelope. The other areas' answers are
// built in the *StandIn files beside it (day book, almanac, dream, schedule, houses, pair reading, ask, biography,
// naming, podcast, compass); the content server (contentRoot) is ContentStandIn on a second loopback port.
package com.belnorel.stubs

import com.nlf.calendar.Solar
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Serves /api/ on a random loopback port and starts ContentStandIn on a second port; close stops
 * both servers. Each request is read into a path, a JSON body (JsonNull when the body is blank or
 * unparseable), a decoded query map and an account found from the AZL7-Token or Bearer header. The
 * order of the when matters: login, tracking, fortune, almanac and pair routes run before the 401
 * check, and every later route needs an account. A repeated login credential returns the same
 * account. computed turns any exception into a 400, and reply wraps data as {code, message, data},
 * using code as the HTTP status.
 */
class StandInServer : AutoCloseable {
    private class Account(val token: String, val identityId: String) {
        val profiles = CopyOnWriteArrayList<JsonObject>()
        val dreamHistory = CopyOnWriteArrayList<JsonObject>()
        val dreamFavorites = CopyOnWriteArrayList<JsonObject>()
    }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val contentServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val accountsByCredential = ConcurrentHashMap<String, Account>()
    private val accountsByToken = ConcurrentHashMap<String, Account>()

    /** Every tracking event received, in order. */
    val trackedEvents = CopyOnWriteArrayList<JsonObject>()

    val port: Int get() = server.address.port

    /** The value for the app's `lingqi.apiRoot` setting. */
    val apiRoot: String get() = "http://127.0.0.1:$port/api"

    /** The value for the app's `lingqi.contentRoot` setting (the content server, on its own port). */
    val contentRoot: String get() = "http://127.0.0.1:${contentServer.address.port}"

    init {
        server.createContext("/api/") { exchange -> exchange.use { handle(it) } }
        server.start()
        ContentStandIn(contentServer)
        contentServer.start()
    }

    override fun close() {
        server.stop(0)
        contentServer.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api")
        val raw = exchange.requestBody.readBytes()
        val body = raw.decodeToString()
        val json = if (body.isBlank()) JsonNull else runCatching { Json.parseToJsonElement(body) }.getOrDefault(JsonNull)
        val account = token(exchange)?.let { accountsByToken[it] }
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val get = exchange.requestMethod == "GET"
        when {
            path == "/user/anonymous/login" && exchange.requestMethod == "POST" -> {
                val credential = json.jsonObject["credential"]?.jsonPrimitive?.contentOrNull
                    ?: return reply(exchange, 400, "缺少设备凭证", JsonNull)
                val found = accountsByCredential.getOrPut(credential) {
                    Account(UUID.randomUUID().toString(), "anon-" + UUID.randomUUID().toString().take(8))
                        .also { accountsByToken[it.token] = it }
                }
                reply(exchange, 200, "ok", buildJsonObject {
                    put("token", found.token)
                    put("identityId", found.identityId)
                    put("identityType", "android_anonymous")
                })
            }
            path == "/tracking/events/batch" && exchange.requestMethod == "POST" -> {
                val events = json.jsonObject["events"]?.jsonArray.orEmpty().map { it.jsonObject }
                trackedEvents.addAll(events)
                reply(exchange, 200, "ok", buildJsonObject { put("accepted", events.size) })
            }
            path == "/fortune/day" && get -> computed(exchange) {
                FortuneStandIn.day(query["birthTime"]!!, query["anchor"], query["hourPrecision"])
            }
            path == "/fortune/day/moods" && get -> computed(exchange) {
                FortuneStandIn.moods(query["birthTime"]!!, query["hourPrecision"], query["from"]!!, query["to"]!!)
            }
            path == "/huangli/day" && get -> computed(exchange) { AlmanacStandIn.day(LocalDate.parse(query["date"]!!)) }
            path == "/huangli/month" && get -> computed(exchange) {
                AlmanacStandIn.month(query["year"]!!.toInt(), query["month"]!!.toInt())
            }
            path == "/wellness" && get -> computed(exchange) { AlmanacStandIn.wellness(LocalDate.parse(query["date"]!!)) }
            path == "/relationship-match/pair" && get -> computed(exchange) { RelationshipStandIn.pair(query, account?.token) }
            path == "/relationship-match/pair/demo" && get -> computed(exchange) { RelationshipStandIn.demo(query) }
            account == null -> reply(exchange, 401, "未登录", JsonNull)
            path == "/dream/compose" && exchange.requestMethod == "POST" -> computed(exchange) { DreamStandIn.compose(json.jsonObject) }
            path == "/dream/history" || path == "/dream/favorites" -> {
                val list = if (path == "/dream/history") account.dreamHistory else account.dreamFavorites
                if (get) return reply(exchange, 200, "ok", JsonArray(list.reversed()))
                val request = json as? JsonObject ?: return reply(exchange, 400, "请求无效", JsonNull)
                val saved = buildJsonObject {
                    put("id", UUID.randomUUID().toString())
                    put("dreamText", request["dreamText"] ?: JsonNull)
                    put("createdAt", Instant.now().toString())
                    put("result", request["result"] ?: JsonNull)
                }
                list.add(saved)
                reply(exchange, 200, "ok", saved)
            }
            (path.startsWith("/dream/history/") || path.startsWith("/dream/favorites/")) && exchange.requestMethod == "DELETE" -> {
                val list = if (path.startsWith("/dream/history/")) account.dreamHistory else account.dreamFavorites
                val id = path.substringAfterLast("/")
                val removed = list.filter { it["id"]?.jsonPrimitive?.contentOrNull == id }.also { list.removeAll(it) }
                // The app's delete dialog tells the user that the same dream leaves the favourites too.
                if (list === account.dreamHistory) account.dreamFavorites.removeIf { kept -> removed.any { it["dreamText"] == kept["dreamText"] } }
                reply(exchange, 200, "ok", JsonPrimitive(removed.isNotEmpty()))
            }
            path == "/profiles" && exchange.requestMethod == "GET" -> reply(exchange, 200, "ok", JsonArray(account.profiles))
            path == "/profiles" && exchange.requestMethod == "POST" -> {
                val profile = runCatching { newProfile(json.jsonObject) }.getOrNull()
                    ?: return reply(exchange, 400, "出生时间无效", JsonNull)
                account.profiles.add(profile)
                reply(exchange, 200, "ok", profile)
            }
            path == "/profiles" && exchange.requestMethod == "DELETE" -> {
                val id = json.jsonObject["id"]?.jsonPrimitive?.contentOrNull
                reply(exchange, 200, "ok", JsonPrimitive(account.profiles.removeIf { it["id"]?.jsonPrimitive?.contentOrNull == id }))
            }
            path == "/user/account" && exchange.requestMethod == "DELETE" -> {
                accountsByToken.remove(account.token)
                accountsByCredential.values.remove(account)
                reply(exchange, 200, "ok", JsonPrimitive(true))
            }
            path.startsWith("/yangzhai/houses") -> HomeStandIn.handle(exchange, account.token, path, raw) { code, message, data -> reply(exchange, code, message, data) }
            path == "/schedule/pick" && get -> computed(exchange) { ScheduleStandIn.pick(query) }
            path.startsWith("/notes") || path.startsWith("/huangli/favorites") || path.startsWith("/huangli/history") ->
                ScheduleStandIn.handle(exchange.requestMethod, account.token, path, json) { code, message, data -> reply(exchange, code, message, data) }
            path == "/relationship-match/history" && get -> reply(exchange, 200, "ok", RelationshipStandIn.history(account.token))
            path == "/naming/compose" && exchange.requestMethod == "POST" -> computed(exchange) { NamingStandIn.compose(json.jsonObject, account.token) }
            path == "/naming/unlock-free-preview" && exchange.requestMethod == "POST" -> computed(exchange) { NamingStandIn.unlockFreePreview(json.jsonObject) }
            path.startsWith("/naming/") -> NamingStandIn.handle(exchange.requestMethod, account.token, path, json) { code, message, data -> reply(exchange, code, message, data) }
            path == "/compass/reference" && get -> computed(exchange) {
                CompassStandIn.reference(query, account.profiles.firstOrNull { it["id"]?.jsonPrimitive?.contentOrNull == query["profileId"] })
            }
            path.startsWith("/podcast/") -> PodcastStandIn.handle(exchange.requestMethod, account.token, path, json) { code, message, data -> reply(exchange, code, message, data) }
            path == "/biography/draft" && get -> computed(exchange) { BiographyStandIn.draft(query) }
            path == "/biography/book" && get -> computed(exchange) { BiographyStandIn.book(query) }
            path == "/biography/marks" && exchange.requestMethod == "POST" -> computed(exchange) { BiographyStandIn.mark(account.token, json.jsonObject) }
            path == "/mingli/chart" && get -> computed(exchange) { BiographyStandIn.chart(query) }
            path == "/mingli/geju" && get -> computed(exchange) { BiographyStandIn.geJu(query) }
            path == "/mingli/enbal" && get -> computed(exchange) { BiographyStandIn.energy(query) }
            path.startsWith("/ask/") -> AskStandIn.handle(exchange, account.token, path, query, json) { code, message, data -> reply(exchange, code, message, data) }
            else -> reply(exchange, 404, "未提供此接口", JsonNull)
        }
    }

    /** A profile as the client's ProfileDTO reads it, with the chart computed from the birth time given. */
    private fun newProfile(request: JsonObject): JsonObject {
        val birthTime = request["birthTime"]!!.jsonPrimitive.content.replace("T", " ")
        val (date, time) = (birthTime.split(" ") + "12:00").let { it[0] to it[1] }
        val (y, m, d) = date.split("-").map { it.toInt() }
        val (h, min) = time.split(":").map { it.toInt() }.let { it[0] to (it.getOrNull(1) ?: 0) }
        val lunar = Solar.fromYmdHms(y, m, d, h, min, 0).lunar
        val chart = lunar.eightChar
        return buildJsonObject {
            put("id", UUID.randomUUID().toString())
            for (key in listOf("name", "provinceName", "cityName", "trueSolarTime", "birthHourPrecision", "role")) {
                put(key, request[key]?.jsonPrimitive?.contentOrNull)
            }
            put("gender", request["gender"]?.jsonPrimitive?.intOrNull)
            put("useTrueSolarTime", request["useTrueSolarTime"]?.jsonPrimitive?.booleanOrNull)
            put("birthTime", birthTime)
            put("baZi", listOf(chart.year, chart.month, chart.day, chart.time).joinToString(" "))
            put("shengXiao", lunar.yearShengXiao)
            put("riZhuWuXing", chart.dayWuXing.take(1))
            put("createdAt", Instant.now().toString())
        }
    }

    /** Answers what [build] computes from the request; a request missing or garbling its fields gets 400. */
    private fun computed(exchange: HttpExchange, build: () -> JsonElement) {
        val data = runCatching(build).getOrElse { return reply(exchange, 400, "参数无效", JsonNull) }
        reply(exchange, 200, "ok", data)
    }

    private fun token(exchange: HttpExchange): String? =
        exchange.requestHeaders.getFirst("AZL7-Token")
            ?: exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")

    private fun reply(exchange: HttpExchange, code: Int, message: String, data: JsonElement) {
        val bytes = buildJsonObject {
            put("code", code)
            put("message", message)
            put("data", data)
        }.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (code == 200) 200 else code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

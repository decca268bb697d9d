// Stand-in for the backend's house archives (/yangzhai/houses*): houses, plan uploads, recognition tasks, plan drafts
// and confirmed plans are kept per account in memory. Reading rooms off a floor-plan photo is a server-side model that
// can't be had here, so "recognition" is a plain stand-in that builds the plan from the request itself: the photo's
// pixel size (javax.imageio; an unreadable file fails the task), its whole frame as the outline, north where the user
// confirmed it, and no rooms; a draft is confirmed once the review's corrections add at least one. The nine-palace
// grid (3×3 cells of the outline, each named by its bearing from the centre against north) and the house reading are
// computed from that geometry and the archive. Shapes are the app's Yangzhai*/HomePlan* models
// (feature/tools/homearrangement); images come back raw.
package com.belnorel.stubs

import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayInputStream
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlin.math.atan2
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal object HomeStandIn {
    private class Upload(val id: String, val houseId: String, val fileName: String, val type: String, val bytes: ByteArray) {
        @Volatile var available = true
    }

    private class Store {
        val houses = LinkedHashMap<String, JsonObject>()
        val uploads = HashMap<String, Upload>()
        val tasks = HashMap<String, JsonObject>()
        val drafts = HashMap<String, JsonObject>()
        val plans = HashMap<String, JsonObject>()
    }

    private class Refused(val code: Int, message: String) : Exception(message)

    private val stores = ConcurrentHashMap<String, Store>()

    /** Compass order of the eight outer palaces; the ninth is the centre. */
    private val directions = listOf("north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest")
    private val palaces = mapOf(
        "north" to ("坎" to "水"), "northeast" to ("艮" to "土"), "east" to ("震" to "木"), "southeast" to ("巽" to "木"),
        "south" to ("离" to "火"), "southwest" to ("坤" to "土"), "west" to ("兑" to "金"), "northwest" to ("乾" to "金"),
        "center" to ("中" to "土"),
    )
    private val titles = mapOf(
        "north" to "正北", "northeast" to "东北", "east" to "正东", "southeast" to "东南", "south" to "正南",
        "southwest" to "西南", "west" to "正西", "northwest" to "西北", "center" to "中央",
    )

    fun handle(exchange: HttpExchange, token: String, path: String, raw: ByteArray, reply: (Int, String, JsonElement) -> Unit) {
        val store = stores.getOrPut(token) { Store() }
        val method = exchange.requestMethod
        val parts = path.removePrefix("/yangzhai/houses").split("/").filter { it.isNotEmpty() }
        val json = runCatching { Json.parseToJsonElement(raw.decodeToString()).jsonObject }.getOrNull()
        val data = try {
            synchronized(store) {
                val houseId = parts.getOrNull(0)
                if (houseId != null && houseId != "plan-intakes" && houseId !in store.houses) throw Refused(404, "宅档不存在")
                when {
                    parts.isEmpty() && method == "GET" -> JsonArray(store.houses.keys.map { store.house(it) })
                    parts.isEmpty() && method == "POST" -> store.save(UUID.randomUUID().toString(), json ?: throw Refused(400, "请求无效"))
                    parts == listOf("plan-intakes") && method == "POST" -> store.intake(exchange, raw)
                    parts.size == 1 && method == "GET" -> store.house(houseId!!)
                    parts.size == 1 && method == "PUT" -> store.save(houseId!!, json ?: throw Refused(400, "请求无效"))
                    parts.size == 1 && method == "DELETE" -> JsonPrimitive(store.delete(houseId!!))
                    parts.getOrNull(1) == "reference" && method == "GET" -> store.reference(houseId!!)
                    parts.getOrNull(1) == "plan-uploads" && parts.size == 2 && method == "POST" ->
                        store.upload(houseId!!, multipart(exchange, raw)["file"] ?: throw Refused(400, "缺少户型图"))
                    parts.getOrNull(1) == "plan-uploads" && parts.size == 4 && method == "GET" -> {
                        val upload = store.uploads[parts[2]]?.takeIf { it.available && it.houseId == houseId }
                            ?: throw Refused(404, "户型图已删除")
                        exchange.responseHeaders.add("Content-Type", upload.type)
                        exchange.sendResponseHeaders(200, upload.bytes.size.toLong())
                        exchange.responseBody.write(upload.bytes)
                        return
                    }
                    parts.getOrNull(1) == "plan-recognitions" && parts.size == 2 && method == "POST" -> {
                        val upload = store.uploads[json?.text("uploadId")]?.takeIf { it.houseId == houseId } ?: throw Refused(404, "上传不存在")
                        store.recognize(upload, json?.get("userNorthDegrees")?.jsonPrimitive?.doubleOrNull)
                    }
                    parts.getOrNull(1) == "plan-recognitions" && parts.size == 3 && method == "GET" ->
                        store.finish(parts[2]).takeIf { it.text("houseId") == houseId }?.let { JsonObject(it - "houseId") }
                            ?: throw Refused(404, "识别任务不存在")
                    parts.getOrNull(1) == "plan-drafts" && parts.size == 3 && method == "PATCH" -> store.patch(parts[2], json ?: throw Refused(400, "请求无效"))
                    parts.getOrNull(1) == "plan-drafts" && parts.getOrNull(3) == "confirm" && method == "POST" ->
                        store.confirm(houseId!!, parts[2], json ?: throw Refused(400, "请求无效"))
                    parts.drop(1) == listOf("plans", "current") && method == "GET" -> store.plans[houseId] ?: throw Refused(404, "尚未确认户型")
                    parts.drop(1) == listOf("plans", "current", "reopen") && method == "POST" -> {
                        val plan = store.plans[houseId] ?: throw Refused(404, "尚未确认户型")
                        store.draft(plan["geometry"]!!.jsonObject, UUID.randomUUID().toString(), 1)
                    }
                    parts.getOrNull(1) == "plans" && parts.getOrNull(3) == "source-image" && method == "DELETE" -> {
                        val plan = store.plans[houseId]?.takeIf { it["planVersion"]?.jsonPrimitive?.intOrNull == parts[2].toIntOrNull() }
                            ?: throw Refused(404, "户型版本不存在")
                        plan.text("sourceUploadId")?.let { store.uploads[it]?.available = false }
                        store.plans[houseId!!] = JsonObject(plan - "sourceUploadId" + ("sourceImageAvailable" to JsonPrimitive(false)))
                        JsonPrimitive(true)
                    }
                    else -> throw Refused(404, "未提供此接口")
                }
            }
        } catch (refused: Refused) {
            return reply(refused.code, refused.message.orEmpty(), JsonNull)
        } catch (bad: RuntimeException) {
            return reply(400, "参数无效", JsonNull)
        }
        reply(200, "ok", data)
    }

    private fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.contentOrNull

    private fun now() = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

    /** The house as the app's YangzhaiHouseResponse reads it; completion counts the five things an archive needs. */
    private fun Store.house(id: String): JsonObject {
        val stored = houses[id]!!
        val missing = buildList {
            if (stored.text("facingSector") in setOf(null, "unknown")) add("facingDirection")
            if (stored.text("mainDoorSector") in setOf(null, "unknown")) add("mainDoorDirection")
            if (stored["residentProfileIds"]?.jsonArray.isNullOrEmpty()) add("residents")
            if (stored["layoutItems"]?.jsonArray.isNullOrEmpty()) add("layoutItems")
            if (id !in plans) add("plan")
        }
        return JsonObject(stored + mapOf(
            "completionPercent" to JsonPrimitive((5 - missing.size) * 20),
            "missingFields" to JsonArray(missing.map(::JsonPrimitive)),
        ))
    }

    /** Creates or replaces a house from a YangzhaiHouseRequest; one house is primary (the first, or the one marked so). */
    private fun Store.save(id: String, request: JsonObject): JsonObject {
        val name = request.text("name")?.trim().orEmpty()
        if (name.isEmpty() || name.length > 32) throw Refused(400, "请填写 1–32 字的宅档名称")
        val primary = request["primary"]?.jsonPrimitive?.booleanOrNull == true || houses.isEmpty() || houses.keys == setOf(id)
        if (primary) houses.replaceAll { _, house -> JsonObject(house + ("primary" to JsonPrimitive(false))) }
        val created = houses[id]?.text("createdAt") ?: now()
        houses[id] = JsonObject(request + mapOf(
            "id" to JsonPrimitive(id), "primary" to JsonPrimitive(primary),
            "createdAt" to JsonPrimitive(created), "updatedAt" to JsonPrimitive(now()),
        ))
        return house(id)
    }

    private fun Store.delete(id: String): Boolean {
        val wasPrimary = houses.remove(id)?.get("primary")?.jsonPrimitive?.booleanOrNull == true
        plans.remove(id)
        uploads.values.removeIf { it.houseId == id }
        houses.keys.firstOrNull()?.takeIf { wasPrimary }?.let { houses[it] = JsonObject(houses[it]!! + ("primary" to JsonPrimitive(true))) }
        return true
    }

    /** POST /yangzhai/houses/plan-intakes: "metadata" names the house and north, "file" is the plan photo. */
    private fun Store.intake(exchange: HttpExchange, raw: ByteArray): JsonObject {
        val form = multipart(exchange, raw)
        val metadata = Json.parseToJsonElement(form["metadata"]?.bytes?.decodeToString() ?: throw Refused(400, "缺少宅档资料")).jsonObject
        val file = form["file"] ?: throw Refused(400, "缺少户型图")
        val id = UUID.randomUUID().toString()
        save(id, buildJsonObject {
            for (key in listOf("name", "residenceType", "provinceName", "cityName")) put(key, metadata[key] ?: JsonPrimitive(""))
            put("bedroomCount", 0); put("residentCount", 0); put("layoutShape", "unknown")
            put("facingSector", "unknown"); put("mainDoorSector", "unknown")
            put("mainDoorNorthReference", "estimated"); put("northReference", "plan")
            putJsonArray("residentProfileIds") {}; putJsonArray("layoutItems") {}
            put("primary", false)
        })
        val upload = upload(id, file)
        val task = recognize(uploads[upload.text("uploadId")]!!, metadata["userNorthDegrees"]?.jsonPrimitive?.doubleOrNull)
        return buildJsonObject { put("house", house(id)); put("upload", upload); put("recognition", task) }
    }

    private fun Store.upload(houseId: String, file: Part): JsonObject {
        if (file.bytes.size > 15 * 1024 * 1024) throw Refused(413, "户型图不能超过 15MB")
        val upload = Upload(UUID.randomUUID().toString(), houseId, file.fileName, file.type.ifEmpty { "image/jpeg" }, file.bytes)
        uploads[upload.id] = upload
        return buildJsonObject {
            put("uploadId", upload.id); put("houseId", houseId); put("fileName", upload.fileName)
            put("contentType", upload.type); put("sizeBytes", upload.bytes.size); put("status", "uploaded")
            put("expiresAt", Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString())
        }
    }

    /** Queues a recognition; the stand-in's plan is ready at the first poll. */
    private fun Store.recognize(upload: Upload, userNorth: Double?): JsonObject {
        val taskId = UUID.randomUUID().toString()
        val image = runCatching { ImageIO.read(ByteArrayInputStream(upload.bytes)) }.getOrNull()
        tasks[taskId] = buildJsonObject {
            put("taskId", taskId); put("houseId", upload.houseId); put("status", "queued"); put("progress", 0); put("retryable", false)
            if (image == null) {
                put("result", "failed")
            } else {
                val corners = listOf(0.0 to 0.0, 1.0 to 0.0, 1.0 to 1.0, 0.0 to 1.0)
                put("geometry", buildJsonObject {
                    putJsonObject("source") {
                        put("widthPx", image.width); put("heightPx", image.height); put("orientationNormalized", true); put("uploadId", upload.id)
                    }
                    val boundary = buildJsonObject {
                        put("id", "b1"); put("points", points(corners)); put("confidence", 0.5); put("source", "auto"); put("annexIncluded", false)
                    }
                    putJsonArray("boundaryCandidates") { add(boundary) }
                    put("selectedBoundary", boundary)
                    putJsonObject("north") {
                        put("degreesFromImageTopClockwise", userNorth); put("confidence", if (userNorth == null) 0.0 else 1.0)
                        put("source", if (userNorth == null) "unknown" else "user"); put("userConfirmed", userNorth != null)
                    }
                    putJsonArray("rooms") {}; putJsonArray("openings") {}; putJsonArray("fixtures") {}
                    putJsonArray("warnings") { add(JsonPrimitive("房间没有自动识别，请在核对时补上")) }
                })
            }
        }
        return JsonObject(tasks[taskId]!! - setOf("houseId", "geometry", "result"))
    }

    private fun Store.finish(taskId: String): JsonObject {
        val task = tasks[taskId] ?: throw Refused(404, "识别任务不存在")
        if (task.text("status") != "queued") return task
        val done = if (task.text("result") == "failed") {
            JsonObject(task + mapOf("status" to JsonPrimitive("failed"), "failureCode" to JsonPrimitive("unreadableImage"),
                "failureMessage" to JsonPrimitive("这张图读不出来，请换一张清晰的 JPG 或 PNG"), "retryable" to JsonPrimitive(true)))
        } else {
            val draft = draft(task["geometry"]!!.jsonObject, UUID.randomUUID().toString(), 1)
            JsonObject(task + mapOf("status" to JsonPrimitive("reviewRequired"), "progress" to JsonPrimitive(100),
                "draftId" to draft["id"]!!, "draft" to draft))
        }
        tasks[taskId] = JsonObject(done - setOf("geometry", "result"))
        return tasks[taskId]!!
    }

    private fun Store.draft(geometry: JsonObject, id: String, revision: Int): JsonObject =
        JsonObject(geometry + mapOf("id" to JsonPrimitive(id), "revision" to JsonPrimitive(revision), "recognitionVersion" to JsonPrimitive("stand-in-1")))
            .also { drafts[id] = it }

    /** PATCH a draft: the base revision must be the current one; setBoundary, setNorth and replaceRooms apply in order. */
    private fun Store.patch(draftId: String, request: JsonObject): JsonObject {
        var draft = drafts[draftId] ?: throw Refused(404, "草稿不存在")
        if (request["baseRevision"]?.jsonPrimitive?.intOrNull != draft["revision"]?.jsonPrimitive?.intOrNull) throw Refused(409, "草稿已更新，请刷新后再改")
        for (operation in request["operations"]!!.jsonArray.map { it.jsonObject }) {
            draft = JsonObject(draft + when (operation.text("op")) {
                "setBoundary" -> "selectedBoundary" to JsonObject(draft["selectedBoundary"]!!.jsonObject + mapOf(
                    "points" to operation["polygon"]!!, "source" to JsonPrimitive("user"),
                    "annexIncluded" to (operation["annexIncluded"] ?: JsonPrimitive(false)),
                ))
                "setNorth" -> "north" to buildJsonObject {
                    put("degreesFromImageTopClockwise", operation["degrees"]!!); put("confidence", 1.0); put("source", "user"); put("userConfirmed", true)
                }
                "replaceRooms" -> "rooms" to operation["rooms"]!!
                else -> throw Refused(400, "不支持的修改")
            })
        }
        return draft(draft, draftId, draft["revision"]!!.jsonPrimitive.intOrNull!! + 1)
    }

    /** Confirms a draft at the expected revision into the house's next plan version, with its nine-palace grid. */
    private fun Store.confirm(houseId: String, draftId: String, request: JsonObject): JsonObject {
        val draft = drafts[draftId] ?: throw Refused(404, "草稿不存在")
        if (request["expectedRevision"]?.jsonPrimitive?.intOrNull != draft["revision"]?.jsonPrimitive?.intOrNull) throw Refused(409, "草稿已更新，请重新核对")
        val geometry = JsonObject(draft - setOf("id", "revision", "recognitionVersion"))
        if (geometry["rooms"]!!.jsonArray.isEmpty()) throw Refused(422, "至少核对出一个房间才能确认")
        val upload = uploads[geometry["source"]!!.jsonObject.text("uploadId")]
        if (request.text("sourceImageRetention") == "deleteAfterConfirmation") upload?.available = false
        val grid = grid(geometry)
        val version = (plans[houseId]?.get("planVersion")?.jsonPrimitive?.intOrNull ?: 0) + 1
        val confirmedAt = now()
        plans[houseId] = buildJsonObject {
            put("houseId", houseId); put("planVersion", version); put("status", "confirmed"); put("confirmedAt", confirmedAt)
            put("recognitionVersion", draft.text("recognitionVersion")); put("rulesVersion", "stand-in-1")
            put("sourceImageAvailable", upload?.available == true)
            if (upload?.available == true) put("sourceUploadId", upload.id)
            put("geometry", geometry); put("grid", grid)
        }
        drafts.remove(draftId)
        houses[houseId] = JsonObject(houses[houseId]!! + ("updatedAt" to JsonPrimitive(confirmedAt)))
        return buildJsonObject {
            put("houseId", houseId); put("planVersion", version); put("status", "confirmed"); put("confirmedAt", confirmedAt)
            put("rulesVersion", "stand-in-1"); put("analysisStatus", "completed"); put("grid", grid)
        }
    }

    /**
     * Splits the outline's bounding box into 3×3 cells; an outer cell takes the direction of its bearing from the centre
     * (clockwise from the image top) less north's angle on the image. A room belongs to the cells its box overlaps.
     */
    private fun grid(geometry: JsonObject): JsonObject {
        val outline = geometry["selectedBoundary"]!!.jsonObject["points"]!!.jsonArray.map { it.jsonObject.x to it.jsonObject.y }
        val (left, top) = outline.minOf { it.first } to outline.minOf { it.second }
        val (w, h) = (outline.maxOf { it.first } - left) / 3 to (outline.maxOf { it.second } - top) / 3
        val north = geometry["north"]!!.jsonObject["degreesFromImageTopClockwise"]?.jsonPrimitive?.doubleOrNull
        val rooms = geometry["rooms"]!!.jsonArray.map { it.jsonObject }
        return buildJsonObject {
            put("northDegrees", north)
            putJsonArray("sectors") {
                for (row in 0..2) for (col in 0..2) {
                    val bearing = Math.toDegrees(atan2((col - 1).toDouble(), (1 - row).toDouble())) - (north ?: 0.0)
                    val sector = if (row == 1 && col == 1) "center" else directions[floor(((bearing % 360 + 360) % 360 + 22.5) / 45).toInt() % 8]
                    val cell = listOf(left + col * w, top + row * h, left + (col + 1) * w, top + (row + 1) * h)
                    val overlaps = rooms.mapNotNull { room ->
                        val box = room["polygon"]!!.jsonArray.map { it.jsonObject.x to it.jsonObject.y }.ifEmpty { return@mapNotNull null }
                        val area = (box.maxOf { it.first } - box.minOf { it.first }) * (box.maxOf { it.second } - box.minOf { it.second })
                        val shared = max(0.0, min(cell[2], box.maxOf { it.first }) - max(cell[0], box.minOf { it.first })) *
                            max(0.0, min(cell[3], box.maxOf { it.second }) - max(cell[1], box.minOf { it.second }))
                        if (shared <= 0 || area <= 0) null else Triple(room.text("id")!!, shared / area, shared / (w * h))
                    }
                    add(buildJsonObject {
                        put("sector", sector); put("palaceName", palaces[sector]!!.first)
                        putJsonArray("roomIds") { overlaps.forEach { add(JsonPrimitive(it.first)) } }
                        putJsonArray("overlaps") {
                            overlaps.forEach { add(buildJsonObject { put("roomId", it.first); put("roomRatio", it.second); put("sectorRatio", it.third) }) }
                        }
                        put("confidence", if (north == null) 0.0 else 1.0)
                        put("polygon", points(listOf(cell[0] to cell[1], cell[2] to cell[1], cell[2] to cell[3], cell[0] to cell[3])))
                    })
                }
            }
            put("coordinateBasis", "image")
        }
    }

    /** The house reading: orientation from the facing, the nine palaces with the spaces recorded in each. */
    private fun Store.reference(houseId: String): JsonObject {
        val house = house(houseId)
        val items = house["layoutItems"]!!.jsonArray.map { it.jsonObject }
        val facing = house.text("facingSector")?.takeIf { it in directions }
        val sitting = facing?.let { directions[(directions.indexOf(it) + 4) % 8] }
        val missing = house["missingFields"]!!.jsonArray
        return buildJsonObject {
            put("house", house)
            putJsonObject("readiness") {
                put("level", if (missing.isEmpty()) "complete" else "partial"); put("missingFields", missing)
                put("message", if (missing.isEmpty()) "宅档资料齐全" else "还差 ${missing.size} 项资料，参考会更准")
            }
            if (facing != null && sitting != null) putJsonObject("orientation") {
                put("facingDegrees", house["facingDegrees"] ?: JsonNull); put("facingSector", facing); put("sittingSector", sitting)
                put("sittingFacingLabel", "坐${titles[sitting]!!.takeLast(1)}向${titles[facing]!!.takeLast(1)}")
                put("houseTrigram", palaces[sitting]!!.first + "宅"); put("boundaryWarning", false)
            }
            putJsonArray("basisChain") {
                add(buildJsonObject {
                    put("layer", "fixed"); put("system", "八方九宫"); put("input", facing?.let { titles[it] } ?: "朝向待核")
                    put("result", sitting?.let { palaces[it]!!.first + "宅" } ?: "坐向待核"); put("frequency", "随宅档复核")
                })
            }
            putJsonArray("sectors") {
                for (sector in directions + "center") {
                    val here = items.filter { it.text("sector") == sector }
                    add(buildJsonObject {
                        put("sector", sector); put("palaceName", palaces[sector]!!.first); put("fiveElement", palaces[sector]!!.second)
                        putJsonArray("layoutItemIds") { here.forEach { add(it["id"]!!) } }
                        putJsonArray("traditionalReference") {
                            add(JsonPrimitive("${palaces[sector]!!.first}宫属${palaces[sector]!!.second}"))
                            here.forEach { add(JsonPrimitive("${it.text("name")}落在${titles[sector]}")) }
                        }
                        putJsonArray("practicalChecks") { add(JsonPrimitive("${titles[sector]}保持通风、采光与整洁")) }
                    })
                }
            }
            putJsonArray("keySpaces") {
                items.groupBy { it.text("kind") }.forEach { (kind, group) ->
                    add(buildJsonObject {
                        put("kind", kind); put("title", group.first().text("name"))
                        putJsonArray("facts") { group.forEach { add(JsonPrimitive("${it.text("name")}位于${titles[it.text("sector")] ?: "待确认"}")) } }
                        putJsonArray("actions") {}
                    })
                }
            }
            for (key in listOf("priorityActions", "flyingStarCharts", "roomPriorities", "focusAreas")) putJsonArray(key) {}
            putJsonArray("safetyNotes") { add(JsonPrimitive("承重、水电、燃气、消防与防滑要求优先于空间布置")) }
            put("rulesVersion", "stand-in-1")
            put("disclaimer", "依据宅档与已确认的户型图整理的传统参考。")
        }
    }

    private val JsonObject.x get() = this["x"]!!.jsonPrimitive.doubleOrNull!!
    private val JsonObject.y get() = this["y"]!!.jsonPrimitive.doubleOrNull!!

    private fun points(values: List<Pair<Double, Double>>) =
        buildJsonArray { values.forEach { (x, y) -> add(buildJsonObject { put("x", x); put("y", y) }) } }

    private class Part(val fileName: String, val type: String, val bytes: ByteArray)

    /** The parts of a multipart/form-data body by name. */
    private fun multipart(exchange: HttpExchange, raw: ByteArray): Map<String, Part> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.takeIf { it.isNotEmpty() }
            ?: throw Refused(400, "需要 multipart/form-data")
        val text = String(raw, Charsets.ISO_8859_1)
        return text.split("--$boundary").mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
            val type = Regex("Content-Type: *([^\r\n]+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1).orEmpty()
            name to Part(file, type, part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }.toMap()
    }
}

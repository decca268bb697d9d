/*
 * Wraps the house, plan and reference endpoints over AppNetworkClient and keeps plan images in
 * YangzhaiPlanImageCache. Most calls go through the generic JSON helpers. The two upload methods
 * build multipart bodies by hand, and the two image methods build raw GET requests; each resolves
 * the session once and uses that same session to build and to perform the request. Image reads
 * check the cache first and store only after a successful download. prewarmYangzhaiPlanImages
 * reuses those reads to fill the cache for up to three houses in parallel, swallowing every
 * failure except cancellation.
 */
package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.core.APIEndpoint
import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.network.URLQueryItem
import com.belnorel.app.core.session.UserSession
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

/** 执行 [block]：协程取消照常抛出，其它异常返回 null */
internal suspend fun <T> runCatchingNonCancel(block: suspend () -> T): T? =
    try { block() } catch (e: CancellationException) { throw e } catch (e: Throwable) { null }

/** 以 UTF-8 编码追加字符串 */
internal fun ByteArrayOutputStream.appendUTF8(s: String) { write(s.toByteArray(Charsets.UTF_8)) }

class HomeArrangementRepository(
    val network: AppNetworkClient = AppNetworkClient(),
) {
    suspend fun fetchYangzhaiHouses(session: UserSession): List<YangzhaiHouseResponse> =
        network.getWith<List<YangzhaiHouseResponse>>("/yangzhai/houses", session = session)

    suspend fun fetchYangzhaiHouse(id: String, session: UserSession): YangzhaiHouseResponse =
        network.getWith(APIEndpoint.Yangzhai.house(id), session = session)

    suspend fun createYangzhaiHouse(request: YangzhaiHouseRequest, session: UserSession): YangzhaiHouseResponse =
        network.postWith("/yangzhai/houses", body = request, session = session)

    suspend fun createYangzhaiHouseFromPlan(
        metadata: HomePlanIntakeRequest,
        fileData: ByteArray,
        fileName: String,
        mimeType: String,
        session: UserSession,
    ): HomePlanIntakeResponse {
        // If resolvedSession returns null, the caller's session is used as is. The same value
        // signs the request and is passed to perform.
        val resolved = network.resolvedSession(session) ?: session
        // A random UUID boundary keeps the delimiter from plausibly appearing inside the JSON or
        // the file bytes.
        val boundary = "Boundary-${UUID.randomUUID().toString().uppercase()}"
        // Multipart intake gets a 120-second timeout, longer than the 60 or 90 seconds used by the
        // reads below.
        val request = network.makeRequest("/yangzhai/houses/plan-intakes", emptyList(), method = "POST", session = resolved, timeoutSeconds = 120.0)
        request.setValue("multipart/form-data; boundary=$boundary", "Content-Type")
        val output = ByteArrayOutputStream()
        // The body has two parts in this order: a JSON part named metadata, then the file part.
        // Each part opens with --boundary and its headers end with a blank CRLF line.
        val metadataBytes = AppJson.encoder.encodeToString(metadata).toByteArray(Charsets.UTF_8)
        output.appendUTF8("--$boundary\r\n")
        output.appendUTF8("Content-Disposition: form-data; name=\"metadata\"\r\n")
        output.appendUTF8("Content-Type: application/json\r\n\r\n")
        output.write(metadataBytes)
        output.appendUTF8("\r\n")
        output.appendUTF8("--$boundary\r\n")
        // Double quotes in the file name become underscores so they cannot close the quoted
        // filename parameter early; a"b.jpg is sent as a_b.jpg.
        output.appendUTF8("Content-Disposition: form-data; name=\"file\"; filename=\"${fileName.replace("\"", "_")}\"\r\n")
        output.appendUTF8("Content-Type: $mimeType\r\n\r\n")
        output.write(fileData)
        // The final delimiter carries the trailing -- that marks the end of the multipart body.
        output.appendUTF8("\r\n--$boundary--\r\n")
        request.setHttpBody(output.toByteArray())
        return network.perform<HomePlanIntakeResponse>(request, resolved)
    }

    suspend fun updateYangzhaiHouse(id: String, request: YangzhaiHouseRequest, session: UserSession): YangzhaiHouseResponse =
        network.sendWithBody("PUT", APIEndpoint.Yangzhai.house(id), body = request, session = session)

    suspend fun deleteYangzhaiHouse(id: String, session: UserSession) {
        network.delete(APIEndpoint.Yangzhai.house(id), session = session)
    }

    suspend fun fetchYangzhaiReference(
        houseId: String,
        profileId: String?,
        includeNarrative: Boolean = true,
        session: UserSession,
    ): YangzhaiReferenceResponse {
        // Only non-default options are sent: profileId when present, and narrative=false when
        // narrative is off. The default call therefore sends no query at all.
        val query = buildList {
            if (profileId != null) add(URLQueryItem("profileId", profileId))
            if (!includeNarrative) add(URLQueryItem("narrative", "false"))
        }
        return network.getWith(APIEndpoint.Yangzhai.reference(houseId), queryItems = query, session = session, timeoutSeconds = 90.0)
    }

    /**
     * Uses the same multipart layout as createYangzhaiHouseFromPlan, but the file is the only part
     * and the house id goes in the path.
     */
    suspend fun uploadYangzhaiPlan(
        houseId: String,
        fileData: ByteArray,
        fileName: String,
        mimeType: String,
        session: UserSession,
    ): HomePlanUploadResponse {
        val resolved = network.resolvedSession(session) ?: session
        val boundary = "Boundary-${UUID.randomUUID().toString().uppercase()}"
        val request = network.makeRequest(
            APIEndpoint.Yangzhai.planUploads(houseId),
            emptyList(),
            method = "POST",
            session = resolved,
            timeoutSeconds = 120.0,
        )
        request.setValue("multipart/form-data; boundary=$boundary", "Content-Type")
        val output = ByteArrayOutputStream()
        output.appendUTF8("--$boundary\r\n")
        output.appendUTF8("Content-Disposition: form-data; name=\"file\"; filename=\"${fileName.replace("\"", "_")}\"\r\n")
        output.appendUTF8("Content-Type: $mimeType\r\n\r\n")
        output.write(fileData)
        output.appendUTF8("\r\n--$boundary--\r\n")
        request.setHttpBody(output.toByteArray())
        return network.perform<HomePlanUploadResponse>(request, resolved)
    }

    suspend fun startYangzhaiPlanRecognition(
        houseId: String,
        uploadId: String,
        userNorthDegrees: Double? = null,
        session: UserSession,
    ): HomePlanRecognitionTask =
        network.postWith(
            APIEndpoint.Yangzhai.planRecognitions(houseId),
            body = HomePlanStartRecognitionRequest(uploadId = uploadId, userNorthDegrees = userNorthDegrees),
            session = session,
        )

    suspend fun fetchYangzhaiPlanRecognition(houseId: String, taskId: String, session: UserSession): HomePlanRecognitionTask =
        network.getWith(APIEndpoint.Yangzhai.planRecognition(houseId, taskId), session = session, timeoutSeconds = 60.0)

    suspend fun patchYangzhaiPlanDraft(houseId: String, draftId: String, request: HomePlanPatchDraftRequest, session: UserSession): HomePlanDraft =
        network.sendWithBody("PATCH", APIEndpoint.Yangzhai.planDraft(houseId, draftId), body = request, session = session)

    suspend fun reopenYangzhaiCurrentPlan(houseId: String, session: UserSession): HomePlanDraft =
        network.postWith(APIEndpoint.Yangzhai.reopenCurrentPlan(houseId), body = emptyMap<String, String>(), session = session)

    /**
     * The confirmation body pairs the draft revision with the fixed value deleteAfterConfirmation,
     * and the call allows 90 seconds.
     */
    suspend fun confirmYangzhaiPlanDraft(houseId: String, draftId: String, revision: Int, session: UserSession): HomePlanConfirmation =
        network.postWith(
            APIEndpoint.Yangzhai.confirmPlanDraft(houseId, draftId),
            body = HomePlanConfirmRequest(revision, "deleteAfterConfirmation"),
            session = session,
            timeoutSeconds = 90.0,
        )

    suspend fun fetchCurrentYangzhaiPlan(houseId: String, session: UserSession): HomePlanVersion =
        network.getWith(APIEndpoint.Yangzhai.currentPlan(houseId), session = session)

    suspend fun fetchYangzhaiPlanImage(houseId: String, uploadId: String, session: UserSession): ByteArray {
        val resolved = network.resolvedSession(session) ?: session
        // The cache key scopes the image to identity, house and upload. The display-v2 variant
        // keeps it apart from the body image cached under the same upload.
        val cacheKey = yangzhaiPlanImageCacheKey(houseId, uploadId, "display-v2", resolved)
        // A cache hit returns at once without any network call.
        YangzhaiPlanImageCache.data(cacheKey)?.let { return it }
        val request = network.makeRequest(APIEndpoint.Yangzhai.planSourceImage(houseId, uploadId), emptyList(), method = "GET", session = resolved, timeoutSeconds = 60.0)
        // These two lines make the GET go out with no body and no Content-Type header, whatever
        // makeRequest put there.
        request.setHttpBody(null)
        request.headers.remove("Content-Type")
        val data = network.performData(request, resolved)
        // This line is reached only after performData returns, so a failed download leaves the
        // cache untouched.
        YangzhaiPlanImageCache.store(data, cacheKey)
        return data
    }

    /**
     * Mirrors fetchYangzhaiPlanImage for the body image. It caches under the body-v3-alpha
     * variant, so both images of one upload can sit in the cache at once.
     */
    suspend fun fetchYangzhaiPlanBodyImage(houseId: String, uploadId: String, session: UserSession): ByteArray {
        val resolved = network.resolvedSession(session) ?: session
        val cacheKey = yangzhaiPlanImageCacheKey(houseId, uploadId, "body-v3-alpha", resolved)
        YangzhaiPlanImageCache.data(cacheKey)?.let { return it }
        val request = network.makeRequest(APIEndpoint.Yangzhai.planBodyImage(houseId, uploadId), emptyList(), method = "GET", session = resolved, timeoutSeconds = 60.0)
        request.setHttpBody(null)
        request.headers.remove("Content-Type")
        val data = network.performData(request, resolved)
        YangzhaiPlanImageCache.store(data, cacheKey)
        return data
    }

    suspend fun prewarmYangzhaiPlanImages(session: UserSession) {
        // Local preview sessions skip prewarming entirely, with no network call.
        if (session.isLocalPreview) return
        // A failed house list ends prewarming quietly; only cancellation propagates.
        val houses = try {
            fetchYangzhaiHouses(session)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return
        }
        // An empty list returns before sorting. In the sort below, updatedAt is compared as a
        // plain string in descending order, with null counted as empty, so undated houses come
        // after dated ones of the same primary status.
        if (houses.isEmpty()) return
        // Primary house first, then the most recently updated ones.
        val prioritized = houses.sortedWith { lhs, rhs ->
            if (lhs.primary != rhs.primary) return@sortedWith if (lhs.primary) -1 else 1
            (rhs.updatedAt).orEmpty().compareTo((lhs.updatedAt).orEmpty())
        }
        // coroutineScope keeps this call suspended until every launched prewarm job finishes, and
        // cancelling the caller cancels them all.
        coroutineScope {
            // At most three houses are warmed, so the fourth and later sorted entries are skipped.
            // Index 0, the top entry, is handled specially in launchPrewarm.
            prioritized.take(3).forEachIndexed { index, house ->
                launchPrewarm(house, index, session)
            }
        }
    }

    private fun CoroutineScope.launchPrewarm(house: YangzhaiHouseResponse, index: Int, session: UserSession) {
        launch {
            // A house whose current plan cannot be fetched is skipped without affecting the other
            // jobs.
            val plan = runCatchingNonCancel { fetchCurrentYangzhaiPlan(house.id, session) } ?: return@launch
            val uploadId = plan.sourceUploadId
            // With no available source image or no upload id, there is nothing to fetch.
            if (!plan.sourceImageAvailable || uploadId == null) return@launch
            // The top-priority house fetches its display and body images in parallel and waits for
            // both, while the others fetch only the body image. Each failure is dropped; each
            // success lands in the cache through the fetch method.
            if (index == 0) {
                val source = async { runCatchingNonCancel { fetchYangzhaiPlanImage(house.id, uploadId, session) } }
                val body = async { runCatchingNonCancel { fetchYangzhaiPlanBodyImage(house.id, uploadId, session) } }
                source.await()
                body.await()
            } else {
                runCatchingNonCancel { fetchYangzhaiPlanBodyImage(house.id, uploadId, session) }
            }
        }
    }

    /**
     * Empties the whole image cache, for all identities and houses, not only this session's
     * entries.
     */
    suspend fun clearYangzhaiPlanImageCache() {
        YangzhaiPlanImageCache.removeAll()
    }

    /**
     * Deletes the server-side source image by plan version. It does not touch the local image
     * cache.
     */
    suspend fun deleteYangzhaiPlanImage(houseId: String, planVersion: Int, session: UserSession) {
        network.delete(APIEndpoint.Yangzhai.deletePlanSourceImage(houseId, planVersion), session = session)
    }

    /**
     * For example, identityType "T", identityId "I", house "h1", upload "u9" and variant
     * "display-v2" give "T|I|h1|u9|display-v2".
     */
    private fun yangzhaiPlanImageCacheKey(houseId: String, uploadId: String, variant: String, session: UserSession): String =
        "${session.identityType}|${session.identityId}|$houseId|$uploadId|$variant"
}

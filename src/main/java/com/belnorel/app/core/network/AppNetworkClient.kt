/*
 * Sends JSON and binary HTTP requests to the app backend and turns the replies into typed values
 * or errors, and also acts as the AppSessionNetworking used for login, account and profile calls.
 * Each call first resolves the session through renewalCenter, then makeRequest builds the URL and
 * the default headers, then caller headers and the body are added. perform, performVoid or
 * performData then run the request through an injected executor. A 401 for an anonymous session
 * triggers one renewal and one retry. decode reads either the backend envelope or a bare JSON
 * body, and reports failures to Analytics before throwing AppNetworkError.
 */
package com.belnorel.app.core.network

import android.util.Log

import com.belnorel.app.core.AppConfiguration
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.session.AppSessionNetworking
import com.belnorel.app.core.session.LaunchTrace
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.tools.homearrangement.HomeArrangementRepository

import java.util.concurrent.CancellationException

import kotlin.text.Charsets

import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Both executors are suspend functions that are passed in, so tests can swap the transport. JSON
 * calls go through requestExecutor and only performData uses imageRequestExecutor. apiRoot is put
 * in front of every path by simple string concatenation.
 */
class AppNetworkClient(
    internal val renewalCenter: AnonymousSessionRenewalCenter = AnonymousSessionRenewalCenter.shared,
    private val requestExecutor: suspend (AppHttpRequest) -> AppHttpResponse = OkHttpNetworkExecutor.shared,
    private val imageRequestExecutor: suspend (AppHttpRequest) -> AppHttpResponse = OkHttpNetworkExecutor.images,
    private val apiRoot: String = AppConfiguration.apiRoot
) : AppSessionNetworking {
    /**
     * Log tag that every request and decode line in this class is written under.
     */
    private val tag = "Network"

    /**
     * Lets callers get the session the renewal center would use, without sending a request.
     */
    suspend fun resolvedSession(session: UserSession?): UserSession? =
        renewalCenter.currentSession(session)

    suspend inline fun <reified T> get(
        path: String,
        queryItems: List<URLQueryItem> = emptyList(),
        session: UserSession?,
        headers: Map<String, String> = emptyMap(),
        timeout: Double = 30.0
    ): T = getWith(
        serializer = serializer<T>(),
        path = path,
        queryItems = queryItems,
        session = session,
        headers = headers,
        timeoutSeconds = timeout
    )

    /**
     * post forwards caller headers, but put, patch and deleteWithBody below take none and always
     * send an empty map.
     */
    suspend inline fun <reified T, reified Body> post(
        path: String,
        queryItems: List<URLQueryItem> = emptyList(),
        body: Body,
        session: UserSession?,
        headers: Map<String, String> = emptyMap(),
        timeout: Double = 30.0
    ): T = postWith(
        serializer = serializer<T>(),
        bodySerializer = serializer<Body>(),
        path = path,
        queryItems = queryItems,
        body = body,
        session = session,
        headers = headers,
        timeoutSeconds = timeout
    )

    /**
     * PUT shares the same body-encoding path as POST through sendWithBody, with only the method
     * string changed.
     */
    suspend inline fun <reified T, reified Body> put(
        path: String,
        queryItems: List<URLQueryItem> = emptyList(),
        body: Body,
        session: UserSession?,
        timeout: Double = 30.0
    ): T = sendWithBody(
        method = "PUT",
        serializer = serializer<T>(),
        bodySerializer = serializer<Body>(),
        path = path,
        queryItems = queryItems,
        body = body,
        session = session,
        headers = emptyMap(),
        timeoutSeconds = timeout
    )

    suspend inline fun <reified T, reified Body> patch(
        path: String,
        queryItems: List<URLQueryItem> = emptyList(),
        body: Body,
        session: UserSession?,
        timeout: Double = 30.0
    ): T = sendWithBody(
        method = "PATCH",
        serializer = serializer<T>(),
        bodySerializer = serializer<Body>(),
        path = path,
        queryItems = queryItems,
        body = body,
        session = session,
        headers = emptyMap(),
        timeoutSeconds = timeout
    )

    /**
     * Only for DELETE calls that carry a JSON body; the bodiless form is delete(), which decodes
     * nothing.
     */
    suspend inline fun <reified T, reified Body> deleteWithBody(
        path: String,
        queryItems: List<URLQueryItem> = emptyList(),
        body: Body,
        session: UserSession?,
        timeout: Double = 30.0
    ): T = sendWithBody(
        method = "DELETE",
        serializer = serializer<T>(),
        bodySerializer = serializer<Body>(),
        path = path,
        queryItems = queryItems,
        body = body,
        session = session,
        headers = emptyMap(),
        timeoutSeconds = timeout
    )

    /**
     * [endpoint] is another name for [path] and [extraHeaders] another name for [headers]; callers
     * use either.
     */
    suspend inline fun <reified T> getWith(
        path: String,
        queryItems: List<URLQueryItem> = emptyList(),
        session: UserSession?,
        headers: Map<String, String> = emptyMap(),
        timeoutSeconds: Double = 30.0
    ): T = getWith(serializer<T>(), path, queryItems, session, headers, timeoutSeconds)

    /**
     * Reified shortcut that fills both the response and body serializers before calling the
     * non-inline postWith.
     */
    suspend inline fun <reified T, reified Body> postWith(
        path: String,
        queryItems: List<URLQueryItem> = emptyList(),
        body: Body,
        session: UserSession?,
        headers: Map<String, String> = emptyMap(),
        timeoutSeconds: Double = 30.0
    ): T = postWith(serializer<T>(), serializer<Body>(), path, queryItems, body, session, headers, timeoutSeconds)

    /**
     * Caller chooses the HTTP method string; it goes to makeRequest unchanged.
     */
    suspend inline fun <reified T, reified Body> sendWithBody(
        method: String,
        path: String,
        queryItems: List<URLQueryItem> = emptyList(),
        body: Body,
        session: UserSession?,
        headers: Map<String, String> = emptyMap(),
        timeoutSeconds: Double = 30.0
    ): T = sendWithBody(method, serializer<T>(), serializer<Body>(), path, queryItems, body, session, headers, timeoutSeconds)

    /**
     * Non-inline core for GET. The inline wrappers end here, and callers with a KSerializer built
     * at runtime (for example ListSerializer) call it directly.
     */
    suspend fun <T> getWith(
        serializer: KSerializer<T>,
        path: String = "",
        queryItems: List<URLQueryItem> = emptyList(),
        session: UserSession?,
        headers: Map<String, String> = emptyMap(),
        timeoutSeconds: Double = 30.0,
        endpoint: String? = null,
        extraHeaders: Map<String, String> = emptyMap()
    ): T {
        // The resolved session, not the argument, is used both for the auth headers and for the
        // 401 retry check in perform.
        val resolvedSession = renewalCenter.currentSession(session)
        // Caller headers are set after makeRequest's defaults. With Map plus, an extraHeaders
        // entry wins over a headers entry with the same key. setValue takes the value first and
        // the name second.
        val request = makeRequest(endpoint ?: path, queryItems, "GET", resolvedSession, timeoutSeconds).apply {
            (headers + extraHeaders).forEach { (name, value) -> setValue(value, name) }
            // A GET carries no body even though Content-Type is still set to JSON.
            setHttpBody(null)
        }
        return perform(request, serializer, resolvedSession)
    }

    /**
     * headers and extraHeaders are merged here and passed on as headers, so sendWithBody receives
     * an empty extraHeaders.
     */
    suspend fun <T, B> postWith(
        serializer: KSerializer<T>,
        bodySerializer: KSerializer<B>,
        path: String = "",
        queryItems: List<URLQueryItem> = emptyList(),
        body: B,
        session: UserSession?,
        headers: Map<String, String> = emptyMap(),
        timeoutSeconds: Double = 30.0,
        endpoint: String? = null,
        extraHeaders: Map<String, String> = emptyMap()
    ): T = sendWithBody("POST", serializer, bodySerializer, endpoint ?: path, queryItems, body, session, headers + extraHeaders, timeoutSeconds)

    /**
     * Shared path for every method that sends a JSON body (POST, PUT, PATCH, DELETE).
     */
    suspend fun <T, B> sendWithBody(
        method: String,
        serializer: KSerializer<T>,
        bodySerializer: KSerializer<B>,
        path: String = "",
        queryItems: List<URLQueryItem> = emptyList(),
        body: B,
        session: UserSession?,
        headers: Map<String, String> = emptyMap(),
        timeoutSeconds: Double = 30.0,
        endpoint: String? = null,
        extraHeaders: Map<String, String> = emptyMap()
    ): T {
        val resolvedSession = renewalCenter.currentSession(session)
        val request = makeRequest(endpoint ?: path, queryItems, method, resolvedSession, timeoutSeconds).apply {
            (headers + extraHeaders).forEach { (name, value) -> setValue(value, name) }
            // The body is encoded with AppJson.encoder and sent as UTF-8 bytes. An encoding
            // exception is thrown here, before any network call.
            val bodyJson = AppJson.encoder.encodeToString(bodySerializer, body)
            setHttpBody(bodyJson.toByteArray(Charsets.UTF_8))
        }
        return perform(request, serializer, resolvedSession)
    }

    /**
     * Bodiless DELETE that returns nothing. The reply is only checked for errors by performVoid.
     */
    suspend fun delete(
        path: String = "",
        queryItems: List<URLQueryItem> = emptyList(),
        session: UserSession?,
        headers: Map<String, String> = emptyMap(),
        timeout: Double = 30.0,
        endpoint: String? = null
    ) {
        val resolvedSession = renewalCenter.currentSession(session)
        val request = makeRequest(endpoint ?: path, queryItems, "DELETE", resolvedSession, timeout).apply {
            // Unlike getWith, only headers is applied here; there is no extraHeaders parameter.
            setHttpBody(null)
            headers.forEach { (name, value) -> setValue(value, name) }
        }
        // Passing the resolved session is what lets a 401 on an anonymous session be renewed and
        // retried.
        performVoid(request, resolvedSession)
    }

    /** [endpoint] is another name for [path], [methodOverride] for [method]. */
    fun makeRequest(
        path: String = "",
        queryItems: List<URLQueryItem> = emptyList(),
        method: String = "GET",
        session: UserSession?,
        timeoutSeconds: Double = 30.0,
        endpoint: String? = null,
        methodOverride: String? = null
    ): AppHttpRequest {
        val base = apiRoot + (endpoint ?: path)
        val urlString = if (queryItems.isEmpty()) {
            base
        } else {
            // Names and values are percent-encoded one by one. Items ("a","1") and ("b", null)
            // give "?a=1&b", because a null value leaves only the bare name.
            base + "?" + queryItems.joinToString("&") { item ->
                val name = UrlEncoding.encodeQueryComponent(item.name)
                val value = item.value
                if (value == null) name else name + "=" + UrlEncoding.encodeQueryComponent(value)
            }
        }
        // Only checks that OkHttp can parse the string and discards the parsed result. An
        // unparsable URL fails with invalidURL before anything is sent.
        urlString.toHttpUrlOrNull() ?: throw AppNetworkError.invalidURL
        return AppHttpRequest(
            url = urlString,
            httpMethod = methodOverride ?: method,
            timeoutInterval = timeoutSeconds
        ).apply {
            // Every request, GET and DELETE included, gets a JSON Content-Type.
            setValue("application/json", "Content-Type")
            // Auth headers are added only for a real session. A null session (login calls) or a
            // local-preview session goes without them.
            if (session != null && !session.isLocalPreview) {
                applyAuthorization(session, this)
            }
        }
    }

    /**
     * Decodes either the first response or, after one renewal, the retried response. A second 401
     * is not retried again and reaches decode, which throws.
     */
    suspend fun <T> perform(
        request: AppHttpRequest,
        serializer: KSerializer<T>,
        session: UserSession? = null
    ): T {
        val response = execute(request)
        // An expired anonymous token is renewed once and the request retried; the login call itself is never retried.
        if (response.statusCode == 401 && session?.isAnonymous == true && !request.path.endsWith("/user/anonymous/login")) {
            Log.i(tag, "匿名业务令牌已失效，正在静默续期并重试一次")
            // If renewal throws, that error propagates and no retry is made.
            val renewed = renewalCenter.renew(session)
            // The copy keeps the URL, method, body and caller headers. Only the auth headers are
            // set again from the renewed session.
            val retry = request.copyRequest().apply {
                applyAuthorization(renewed, this)
            }
            return decode(execute(retry), serializer)
        }
        return decode(response, serializer)
    }

    suspend inline fun <reified T> perform(
        request: AppHttpRequest,
        session: UserSession? = null
    ): T = perform(request, serializer<T>(), session)

    /**
     * Same single-retry rule as perform, but the reply is only checked for errors and no value is
     * returned.
     */
    suspend fun performVoid(request: AppHttpRequest, session: UserSession? = null) {
        val response = execute(request)
        if (response.statusCode == 401 && session?.isAnonymous == true && !request.path.endsWith("/user/anonymous/login")) {
            Log.i(tag, "匿名业务令牌已失效，正在静默续期并重试一次")
            val renewed = renewalCenter.renew(session)
            val retry = request.copyRequest().apply {
                applyAuthorization(renewed, this)
            }
            decodeVoid(execute(retry))
            return
        }
        decodeVoid(response)
    }

    /**
     * Wraps the JSON executor with timing and logs. Elapsed time is nanoseconds divided by
     * 1_000_000, so 1_250_000_000 ns logs as 1250 ms.
     */
    private suspend fun execute(request: AppHttpRequest): AppHttpResponse {
        val started = System.nanoTime()
        Log.i(tag, "[${LaunchTrace.stamp}] 开始请求 ${request.httpMethod} ${request.url}")
        return try {
            requestExecutor(request).also { response ->
                val elapsed = ((System.nanoTime() - started) / 1_000_000).toInt()
                Log.i(tag, "[${LaunchTrace.stamp}] 请求完成 耗时=${elapsed}ms status=${response.statusCode}, bytes=${response.body.size}, url=${request.url}")
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            val elapsed = ((System.nanoTime() - started) / 1_000_000).toInt()
            Log.e(tag, "[${LaunchTrace.stamp}] 请求失败 耗时=${elapsed}ms error=${error.message} url=${request.url}")
            // Only transport-level failures reach here. HTTP error statuses come back as normal
            // responses and are handled in decode.
            Analytics.reportTransportFailure(request, error, elapsed)
            throw error
        }
    }

    /**
     * The envelope is tried first, before the HTTP status is looked at, so an envelope-shaped body
     * decides the outcome even on a non-2xx status.
     */
    private fun <T> decode(response: AppHttpResponse, serializer: KSerializer<T>): T {
        val text = response.body.toString(Charsets.UTF_8)
        // A body that does not fit APIEnvelope<T> gives null here instead of throwing (kotlinx
        // SerializationException is an IllegalArgumentException), and falls through to the status
        // and plain-body checks.
        val envelope = try {
            AppJson.decoder.decodeFromString(APIEnvelope.serializer(serializer), text)
        } catch (error: IllegalArgumentException) {
            null
        }
        if (envelope?.hasEnvelopeShape == true) {
            Log.i(tag, "解析到后端 envelope code=${envelope.code ?: -1}, message=${envelope.message.orEmpty()}, hasData=${envelope.data != null}")
            // Any non-null code other than 200 is a business error. For example
            // {"code":403,"message":"x"} is reported as business 403 and throws
            // serverMessage("x"). A null code counts as success.
            envelope.code?.takeIf { it != 200 }?.let {
                Analytics.reportServerFailure(response.url, response.statusCode, "business", it)
                throw AppNetworkError.serverMessage(envelope.message ?: "请求失败")
            }
            // An envelope with no data is an error even when the code is 200. The message falls
            // back to a fixed text.
            return envelope.data ?: throw AppNetworkError.serverMessage(envelope.message ?: "响应为空")
        }

        // Reached only when the body has no envelope shape. The status is reported first, then an
        // error envelope is tried for a readable message, and the bare status is the last resort.
        if (response.statusCode !in 200..299) {
            Analytics.reportServerFailure(response.url, response.statusCode, "http", null)
            decodeErrorEnvelope(text)?.let {
                Log.e(tag, "后端错误 status=${response.statusCode}, message=${it.message}")
                throw AppNetworkError.serverMessage(it.message)
            }
            Log.e(tag, "后端错误 status=${response.statusCode}，响应体无法解析")
            throw AppNetworkError.serverStatus(response.statusCode)
        }

        // A 2xx body without an envelope is decoded straight as T. A shape mismatch here throws
        // the serialization exception unchanged.
        return AppJson.decoder.decodeFromString(serializer, text)
    }

    /**
     * Mirrors decode for calls with no result. An envelope whose code is 200 or null is accepted
     * whatever its data holds.
     */
    private fun decodeVoid(response: AppHttpResponse) {
        val text = response.body.toString(Charsets.UTF_8)
        // An empty body skips envelope parsing, so an empty 2xx reply returns silently and an
        // empty error reply falls to serverStatus.
        if (response.body.isNotEmpty()) {
            val envelope = try {
                AppJson.decoder.decodeFromString(APIEnvelope.serializer(Boolean.serializer()), text)
            } catch (error: IllegalArgumentException) {
                null
            }
            if (envelope?.hasEnvelopeShape == true) {
                envelope.code?.takeIf { it != 200 }?.let {
                    Analytics.reportServerFailure(response.url, response.statusCode, "business", it)
                    throw AppNetworkError.serverMessage(envelope.message ?: "请求失败")
                }
                return
            }
        }
        // Non-envelope bodies with a 2xx status pass with no further check.
        if (response.statusCode !in 200..299) {
            Analytics.reportServerFailure(response.url, response.statusCode, "http", null)
            decodeErrorEnvelope(text)?.let {
                Log.e(tag, "后端错误 status=${response.statusCode}, message=${it.message}")
                throw AppNetworkError.serverMessage(it.message)
            }
            Log.e(tag, "后端错误 status=${response.statusCode}，响应体无法解析")
            throw AppNetworkError.serverStatus(response.statusCode)
        }
    }

    /**
     * Returns null for any body that does not parse as APIErrorEnvelope, so callers fall back to a
     * status-only error.
     */
    private fun decodeErrorEnvelope(text: String): APIErrorEnvelope? = try {
        AppJson.decoder.decodeFromString(APIErrorEnvelope.serializer(), text)
    } catch (error: IllegalArgumentException) {
        null
    }

    /**
     * Sets four headers. The token is sent twice: raw in the custom header and as a Bearer value
     * in Authorization.
     */
    internal fun applyAuthorization(session: UserSession, request: AppHttpRequest) {
        request.setValue(session.identityId, "AZL7-Identity-Id")
        request.setValue(session.identityType, "AZL7-Identity-Type")
        request.setValue(session.token, "AZL7-Token")
        request.setValue("Bearer ${session.token}", "Authorization")
    }

    /**
     * Fetches raw bytes through the image executor, with no envelope decoding. Unlike perform, the
     * 401 retry here has no login-path exclusion.
     */
    suspend fun performData(request: AppHttpRequest, session: UserSession? = null): ByteArray {
        val response = executeData(request)
        if (response.statusCode == 401 && session?.isAnonymous == true) {
            Log.i(tag, "匿名图片令牌已失效，正在静默续期并重试一次")
            val renewed = renewalCenter.renew(session)
            val retry = request.copyRequest().apply {
                applyAuthorization(renewed, this)
            }
            return executeData(retry).let { retryResponse ->
                if (retryResponse.statusCode in 200..299) return retryResponse.body
                Analytics.reportServerFailure(retryResponse.url, retryResponse.statusCode, "http", null)
                decodeErrorEnvelope(retryResponse.body.toString(Charsets.UTF_8))?.let {
                    throw AppNetworkError.serverMessage(it.message)
                }
                throw AppNetworkError.serverStatus(retryResponse.statusCode)
            }
        }
        // Error bodies are still read as UTF-8 to look for an error envelope message, even though
        // success bodies are treated as binary.
        if (response.statusCode !in 200..299) {
            Analytics.reportServerFailure(response.url, response.statusCode, "http", null)
            decodeErrorEnvelope(response.body.toString(Charsets.UTF_8))?.let {
                throw AppNetworkError.serverMessage(it.message)
            }
            throw AppNetworkError.serverStatus(response.statusCode)
        }
        return response.body
    }

    /**
     * Same timing and cancellation handling as execute, but a transport failure goes only to
     * Analytics, with no Log.e line.
     */
    private suspend fun executeData(request: AppHttpRequest): AppHttpResponse {
        val started = System.nanoTime()
        Log.i(tag, "[${LaunchTrace.stamp}] 开始二进制请求 ${request.httpMethod} ${request.url}")
        return try {
            imageRequestExecutor(request).also { response ->
                val elapsed = ((System.nanoTime() - started) / 1_000_000).toInt()
                Log.i(tag, "[${LaunchTrace.stamp}] 二进制请求完成 耗时=${elapsed}ms status=${response.statusCode}, bytes=${response.body.size}")
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            val elapsed = ((System.nanoTime() - started) / 1_000_000).toInt()
            Analytics.reportTransportFailure(request, error, elapsed)
            throw error
        }
    }

    /**
     * Sent with a null session, so no auth headers are added. The body sends the credential
     * together with the fixed platform value "android".
     */
    override suspend fun anonymousLogin(credential: String): AuthSessionResponse =
        postWith(
            serializer = AuthSessionResponse.serializer(),
            bodySerializer = AnonymousLoginRequest.serializer(),
            path = "/user/anonymous/login",
            queryItems = emptyList(),
            body = AnonymousLoginRequest(credential, "android"),
            session = null,
            headers = emptyMap(),
            timeoutSeconds = 30.0
        )

    /**
     * Interface overload without a code, which sends no extra header.
     */
    override suspend fun deleteAccount(session: UserSession) =
        deleteAccount(session, appleAuthorizationCode = null)

    override suspend fun deleteAccount(session: UserSession, appleAuthorizationCode: String?) {
        delete(
            "/user/account",
            headers = buildMap {
                // Both a null and an empty appleAuthorizationCode leave the header out, so the map
                // can be empty.
                appleAuthorizationCode.takeUnless { it.isNullOrEmpty() }?.let { put("AZL7-Apple-Authorization-Code", it) }
            },
            session = session
        )
    }

    /**
     * Like anonymousLogin, this sends no session headers. fullName may be null and is passed to
     * the request body as is.
     */
    override suspend fun appleLogin(identityToken: String, fullName: String?): AuthSessionResponse =
        postWith(
            serializer = AuthSessionResponse.serializer(),
            bodySerializer = AppleLoginRequest.serializer(),
            path = "/user/apple/login",
            queryItems = emptyList(),
            body = AppleLoginRequest(identityToken, fullName),
            session = null,
            headers = mapOf(),
            timeoutSeconds = 30.0
        )

    /**
     * Authorized with appleSession, while the anonymous token travels only in the JSON body.
     */
    override suspend fun mergeAnonymousAccount(
        appleSession: UserSession,
        anonymousToken: String
    ): MergeAnonymousResponse =
        postWith(
            serializer = MergeAnonymousResponse.serializer(),
            bodySerializer = MergeAnonymousRequest.serializer(),
            path = "/user/account/merge-anonymous",
            queryItems = emptyList(),
            body = MergeAnonymousRequest(anonymousToken),
            session = appleSession,
            headers = emptyMap(),
            timeoutSeconds = 30.0
        )

    /**
     * Builds a new HomeArrangementRepository on each call and gives it this client, so no
     * repository state is kept between calls.
     */
    override suspend fun prewarmYangzhaiPlanImages(session: UserSession) {
        HomeArrangementRepository(this).prewarmYangzhaiPlanImages(session)
    }

    /**
     * Also uses a fresh repository instance rather than a shared one.
     */
    override suspend fun clearYangzhaiPlanImageCache() {
        HomeArrangementRepository(this).clearYangzhaiPlanImageCache()
    }

    /**
     * A DELETE with a JSON body carrying the profile id. The Boolean comes either from the
     * envelope data or from a bare JSON boolean.
     */
    override suspend fun deleteProfile(id: String, session: UserSession): Boolean =
        sendWithBody(
            method = "DELETE",
            serializer = Boolean.serializer(),
            bodySerializer = DeleteProfileRequest.serializer(),
            path = "/profiles",
            queryItems = emptyList(),
            body = DeleteProfileRequest(id),
            session = session,
            headers = emptyMap(),
            timeoutSeconds = 30.0
        )

    /**
     * Uses a runtime ListSerializer because a reified List<ProfileDTO> is not used here.
     */
    override suspend fun fetchProfiles(session: UserSession): List<ProfileDTO> =
        getWith(
            serializer = ListSerializer(ProfileDTO.serializer()),
            path = "/profiles",
            queryItems = emptyList(),
            session = session,
            headers = emptyMap(),
            timeoutSeconds = 30.0
        )

    /**
     * The caller's request object is encoded as the body unchanged.
     */
    override suspend fun createProfile(
        request: CreateProfileRequest,
        session: UserSession
    ): ProfileDTO =
        postWith(
            serializer = ProfileDTO.serializer(),
            bodySerializer = CreateProfileRequest.serializer(),
            path = "/profiles",
            queryItems = emptyList(),
            body = request,
            session = session,
            headers = emptyMap(),
            timeoutSeconds = 30.0
        )

}

/*
 * Adapts app-level requests to OkHttp and converts transport failures into coded errors. newCall
 * builds the OkHttp Call for both the buffered executor and the streaming executor. The buffered
 * path enqueues the call, suspends until the callback fires, reads the whole body on the IO
 * dispatcher and closes the response. The streaming path executes synchronously and hands the open
 * body source, along with close and cancel hooks, to the caller. On both paths transport
 * IOExceptions go through mapTransportError, which also consults the network monitor's offline
 * state.
 */
package com.belnorel.app.core.network

import com.belnorel.app.core.analytics.AnalyticsNetworkMonitor
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** One query parameter; a null value is sent as the bare name. */
data class URLQueryItem(val name: String, val value: String?)

/** Transport failure codes, as the analytics and the view models tell them apart. */
enum class URLErrorCode {
    unknown,
    cancelled,
    timedOut,
    notConnectedToInternet,
    networkConnectionLost,
    dataNotAllowed,
    internationalRoamingOff,
    cannotFindHost,
    cannotConnectToHost,
    dnsLookupFailed,
    secureConnectionFailed,
    serverCertificateUntrusted,
    serverCertificateHasBadDate,
    serverCertificateHasUnknownRoot,
    serverCertificateNotYetValid,
    clientCertificateRejected,
}

/** A transport failure (no HTTP response), with its [code]. */
class URLError(val code: URLErrorCode, cause: Throwable? = null) : IOException(code.name, cause)

/**
 * URLEncoder writes spaces as "+" and a literal "+" as "%2B", so the replace only touches spaces:
 * "a b+c" becomes "a%20b%2Bc", and "/" becomes "%2F".
 */
object UrlEncoding {
    /** Percent-encodes a query name or value (space as %20). */
    fun encodeQueryComponent(value: String): String =
        URLEncoder.encode(value, "UTF-8").replace("+", "%20")

    /** Percent-encodes one path segment, so it can't add a "/" of its own. */
    fun encodePathSegment(value: String): String = encodeQueryComponent(value)
}

/** Runs [AppHttpRequest]s on OkHttp: [shared] for API calls, [images] for image downloads. */
object OkHttpNetworkExecutor {
    /**
     * Each function value delegates to execute with its own preconfigured client.
     */
    val shared: suspend (AppHttpRequest) -> AppHttpResponse = { execute(AppURLSession.shared, it) }
    val images: suspend (AppHttpRequest) -> AppHttpResponse = { execute(AppURLSession.images, it) }

    suspend fun execute(client: OkHttpClient, request: AppHttpRequest): AppHttpResponse {
        val call = newCall(client, request)
        val response = try {
            suspendCancellableCoroutine<Response> { continuation ->
                continuation.invokeOnCancellation { call.cancel() }
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) = continuation.resumeWithException(e)
                    // If the coroutine was cancelled before this resume, the response is closed
                    // here instead of leaking.
                    override fun onResponse(call: Call, response: Response) = continuation.resume(response) { response.close() }
                })
            }
        } catch (error: IOException) {
            // Only IOExceptions are mapped; any other throwable propagates unchanged.
            throw mapTransportError(error, AnalyticsNetworkMonitor.shared.currentType == "none")
        }
        return response.use {
            withContext(Dispatchers.IO) {
                val body = try {
                    // A missing body yields an empty array rather than null.
                    it.body?.bytes() ?: ByteArray(0)
                } catch (error: IOException) {
                    throw mapTransportError(error, AnalyticsNetworkMonitor.shared.currentType == "none")
                }
                // The URL is taken from the final request, so after redirects it can differ from
                // the requested URL.
                AppHttpResponse(it.code, body, it.request.url.toString(), it.headers.toMap())
            }
        }
    }

    internal fun newCall(client: OkHttpClient, request: AppHttpRequest): Call {
        val builder = Request.Builder().url(request.url)
        request.headers.forEach { (name, value) -> builder.header(name, value) }
        val body = request.httpBody?.toRequestBody(request.value("Content-Type")?.toMediaTypeOrNull())
        // OkHttp allows no body on GET/HEAD and requires one on POST/PUT/PATCH.
        val method = request.httpMethod.uppercase()
        val needsBody = method == "POST" || method == "PUT" || method == "PATCH"
        // GET with a body drops the body; POST, PUT or PATCH without one gets an empty body; other
        // methods such as DELETE send the body or nothing.
        builder.method(method, if (method == "GET" || method == "HEAD") null else body ?: if (needsBody) ByteArray(0).toRequestBody() else null)
        return client.newCall(builder.build()).apply {
            // The call timeout spans the whole call, converted from seconds: 30.0 gives 30000 ms
            // and 0.5 gives 500 ms.
            timeout().timeout((request.timeoutInterval * 1000).toLong(), TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Branch order sets precedence: cancellation first, then the offline state overrides the
     * exception type, so an UnknownHostException while the monitor reports "none" becomes
     * notConnectedToInternet, not cannotFindHost.
     */
    fun mapTransportError(error: IOException, offline: Boolean): Throwable {
        if (error is URLError) return error
        val code = when {
            error.message == "Canceled" -> URLErrorCode.cancelled
            offline -> URLErrorCode.notConnectedToInternet
            error is SocketTimeoutException -> URLErrorCode.timedOut
            // OkHttp's call timeout surfaces as an InterruptedIOException whose message is
            // "timeout", not as a SocketTimeoutException.
            error is InterruptedIOException && error.message == "timeout" -> URLErrorCode.timedOut
            error is UnknownHostException -> URLErrorCode.cannotFindHost
            error is ConnectException -> URLErrorCode.cannotConnectToHost
            error is SSLPeerUnverifiedException -> URLErrorCode.serverCertificateUntrusted
            error is SSLHandshakeException -> URLErrorCode.secureConnectionFailed
            else -> URLErrorCode.networkConnectionLost
        }
        // The original exception is kept as the cause.
        return URLError(code, error)
    }
}

/** Opens line-readable streaming responses on OkHttp. */
class OkHttpStreamExecutor(private val client: OkHttpClient) : AppStreamExecutor {
    override suspend fun open(request: AppHttpRequest): AppStreamResponse {
        val call = OkHttpNetworkExecutor.newCall(client, request)
        val response = try {
            // Blocking execute runs on the IO dispatcher; unlike the buffered path, the response
            // stays open here.
            withContext(Dispatchers.IO) { call.execute() }
        } catch (error: IOException) {
            throw OkHttpNetworkExecutor.mapTransportError(error, AnalyticsNetworkMonitor.shared.currentType == "none")
        }
        val body = response.body ?: run {
            response.close()
            throw AppNetworkError.invalidResponse
        }
        // The caller now owns the response and must close it through onClose.
        return AppStreamResponse(response.code, body.source(), onCancel = call::cancel, onClose = response::close)
    }
}

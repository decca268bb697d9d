/*
 * Serves a small profile API from a MockWebServer for the profile tests. start installs test
 * preferences and a dispatcher, and points lingqi.apiRoot at the server. It then returns an
 * AppSession whose bootstrap has already run against it. Each request is logged with its body for
 * bodies to filter later. stop must follow every start to cancel the session scope, clear the
 * property and shut the server down.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.network.AnonymousSessionRenewalCenter
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.session.AppSessionHooks
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Loopback stand-in of the profile API for the profile tests: anonymous sign-in, the profile list
 * held in [profiles], POST /profiles appending to it, DELETE /profiles answered by [deleteAnswer] (removing the
 * profile when "true") and GET /notes from [notes]; the other timeline sources answer 404.
 */
class ProfileStandIn {
    private val server = MockWebServer()
    /**
     * Scope of the session built in start; stop cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Bodies are read once in dispatch and kept with the request. The lists are copy-on-write
     * because the server thread writes while the test thread reads.
     */
    val requests = CopyOnWriteArrayList<Pair<RecordedRequest, String>>()
    val profiles = CopyOnWriteArrayList<String>()
    val notes = CopyOnWriteArrayList<String>()
    /**
     * Raw JSON placed as the response data, so "true" reaches the client as a boolean.
     */
    var deleteAnswer = "true"
    lateinit var client: AppNetworkClient

    fun start(): AppSession {
        // Installed before the session is built, so its preferences are the test ones.
        installTestPreferences()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = request.body.readUtf8()
                requests += request to body
                // Query dropped and /api stripped. A DELETE on /api/profiles?id=p3 matches
                // "/profiles" to "DELETE".
                val data = when (request.path.orEmpty().substringBefore('?').removePrefix("/api") to request.method) {
                    "/user/anonymous/login" to "POST" ->
                        """{"token":"t1","identityId":"anon_1","identityType":"android_anonymous"}"""
                    "/profiles" to "GET" -> profiles.joinToString(",", "[", "]")
                    "/profiles" to "POST" -> profile("p${profiles.size + 1}", "新人", "self").also { profiles += it }
                    "/profiles" to "DELETE" -> deleteAnswer.also {
                        // The first "id" value in the request body picks the profile to remove.
                        val id = Regex("\"id\":\"([^\"]+)\"").find(body)?.groupValues?.get(1)
                        if (it == "true") profiles.removeIf { p -> p.contains("\"id\":\"$id\"") }
                    }
                    "/notes" to "GET" -> notes.joinToString(",", "[", "]")
                    else -> return MockResponse().setResponseCode(404)
                }
                // Every matched route is wrapped in the same envelope, with code 200 and the
                // route's JSON as data.
                return MockResponse().setBody("""{"code":200,"message":"ok","data":$data}""")
            }
        }
        server.start()
        // Points lingqi.apiRoot at the server's /api path before the client and session are built.
        System.setProperty("lingqi.apiRoot", server.url("/api").toString())
        val renewal = AnonymousSessionRenewalCenter()
        client = AppNetworkClient(renewal)
        val session = AppSession(client, AppSessionHooks(), scope, renewalCenter = renewal)
        // Blocks until bootstrap ends, so tests start with a session that has already talked to
        // the server.
        runBlocking { session.bootstrap() }
        return session
    }

    fun stop() {
        scope.cancel()
        // Cleared so a later test does not reach a server that has been shut down.
        System.clearProperty("lingqi.apiRoot")
        server.shutdown()
    }

    /**
     * Path matching is by prefix after /api, so query strings still count.
     */
    fun bodies(method: String, path: String) =
        requests.filter { it.first.method == method && it.first.path.orEmpty().removePrefix("/api").startsWith(path) }.map { it.second }

    companion object {
        fun profile(id: String, name: String, role: String) =
            """{"id":"$id","name":"$name","gender":1,"birthTime":"1990-05-10 12:00:00","provinceName":"北京","cityName":"北京","useTrueSolarTime":false,"role":"$role"}"""
    }
}

/*
 * Exercises AppSession and AppNetworkClient against a MockWebServer whose dispatcher answers by
 * request path. The lingqi.apiRoot property points the app at the server before each test and is
 * cleared after, so a client path such as /ok arrives as /api/ok. The tests cover anonymous
 * sign-in at bootstrap with the saved session, the fallback to preview profiles when no connection
 * succeeds, how envelope codes and HTTP statuses become AppNetworkError, and a single token
 * renewal after a 401.
 */
package com.belnorel.app.core

import android.app.Application
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AnonymousSessionRenewalCenter
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.network.AppNetworkError
import com.belnorel.app.core.session.AppPhase
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.session.AppSessionHooks
import com.belnorel.app.core.session.AppSessionStore
import com.belnorel.app.core.session.UserSession
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.serializer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Session bootstrap and the network envelope against a loopback stand-in of the API. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppSessionNetworkTest {
    private val server = MockWebServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Before
    fun setUp() {
        // Analytics is switched off here, so no event upload shows up among the requests read with
        // takeRequest.
        installTestPreferences()
        server.start()
        System.setProperty("lingqi.apiRoot", server.url("/api").toString())
    }

    @After
    fun tearDown() {
        scope.cancel()
        System.clearProperty("lingqi.apiRoot")
        server.shutdown()
    }

    /**
     * Replaces the whole dispatcher, so a later call drops the earlier routes. A null answer from
     * handle becomes a 404.
     */
    private fun route(handle: (RecordedRequest) -> MockResponse?) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request) ?: MockResponse().setResponseCode(404)
        }
    }

    /**
     * Builds the success envelope. data is inserted as raw JSON, so envelope("[]") yields an empty
     * list and envelope("\"v\"") yields a string.
     */
    private fun envelope(data: String, code: Int = 200) =
        MockResponse().setBody("""{"code":$code,"message":"ok","data":$data}""")

    /**
     * The same renewal center is given to both the client and the session.
     */
    private fun newSession(): AppSession {
        val renewal = AnonymousSessionRenewalCenter()
        return AppSession(AppNetworkClient(renewal), AppSessionHooks(), scope, renewalCenter = renewal)
    }

    @Test
    fun bootstrapSignsInAnonymouslyAndSavesTheSession() = runBlocking {
        route { request ->
            when (request.path) {
                "/api/user/anonymous/login" ->
                    envelope("""{"token":"t1","identityId":"anon_1","identityType":"android_anonymous"}""")
                "/api/profiles" -> envelope("[]")
                else -> null
            }
        }
        val session = newSession()
        session.bootstrap()

        assertEquals(AppPhase.home, session.phase.value)
        assertEquals("t1", session.userSession.value?.token)
        assertEquals("t1", AppSessionStore.load()?.token)
        // MockWebServer hands out requests in arrival order, so the login has to come before the
        // profiles request.
        val login = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/api/user/anonymous/login", login.path)
        assertTrue(login.body.readUtf8().contains("\"platform\":\"android\""))
        val profiles = server.takeRequest(5, TimeUnit.SECONDS)!!
        // The token from the login is sent both as AZL7-Token and as a Bearer Authorization
        // header.
        assertEquals("t1", profiles.getHeader("AZL7-Token"))
        assertEquals("Bearer t1", profiles.getHeader("Authorization"))
    }

    @Test
    fun bootstrapWithoutServerFallsBackToThePreviewProfile() = runBlocking {
        // Every connection drops at start, so the login fails. Bootstrap still ends at home, saves
        // no user session and uses the preview profiles.
        route { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) }
        val session = newSession()
        session.bootstrap()

        assertEquals(AppPhase.home, session.phase.value)
        assertNull(session.userSession.value)
        assertNull(AppSessionStore.load())
        assertEquals(HomeProfile.previewList, session.profiles.value)
        assertEquals("舒遥", session.selectedProfile.name)
    }

    @Test
    fun envelopeCodesDecideSuccessAndErrors() = runBlocking {
        val client = AppNetworkClient(AnonymousSessionRenewalCenter())
        route { request ->
            when (request.path) {
                "/api/ok" -> envelope("\"v\"")
                "/api/business" -> MockResponse().setBody("""{"code":4001,"message":"今日次数已用完"}""")
                "/api/http" -> MockResponse().setResponseCode(503).setBody("""{"message":"维护中"}""")
                "/api/bare" -> MockResponse().setResponseCode(502).setBody("<html>")
                else -> null
            }
        }
        // A code 200 envelope yields its data, decoded with the given serializer.
        assertEquals("v", client.getWith(String.serializer(), path = "/ok", session = null))
        // Each path must throw. map keeps each thrown error so all three are compared below, while
        // the AssertionError from fail is not caught.
        val errors = listOf("/business", "/http", "/bare").map { path ->
            try {
                client.getWith(String.serializer(), path = path, session = null)
                fail("$path should fail")
            } catch (e: AppNetworkError) {
                e
            }
        }
        // A business code inside a 200 and a 503 whose body carries a message both give
        // ServerMessage with that text. A 502 with a non-JSON body gives ServerStatus with the
        // bare status.
        assertEquals(AppNetworkError.ServerMessage("今日次数已用完"), errors[0])
        assertEquals(AppNetworkError.ServerMessage("维护中"), errors[1])
        assertEquals(AppNetworkError.ServerStatus(502), errors[2])
    }

    @Test
    fun expiredAnonymousTokenIsRenewedAndTheRequestRetriedOnce() = runBlocking {
        val renewal = AnonymousSessionRenewalCenter()
        val client = AppNetworkClient(renewal)
        // Counts the requests to /api/data across the first call and its retry.
        var calls = 0
        route { request ->
            when (request.path) {
                "/api/user/anonymous/login" ->
                    envelope("""{"token":"fresh","identityId":"anon_1","identityType":"android_anonymous"}""")
                "/api/data" -> {
                    calls += 1
                    if (request.getHeader("AZL7-Token") == "fresh") envelope("\"ok\"")
                    else MockResponse().setResponseCode(401)
                }
                else -> null
            }
        }
        val stale = UserSession("stale", "anon_1", "android_anonymous", null, false)
        // The stale token gets a 401, the renewal login returns fresh, and the retry with fresh
        // succeeds, making two calls to /api/data.
        assertEquals("ok", client.getWith(String.serializer(), path = "/data", session = stale))
        assertEquals(2, calls)

        // A second 401 after renewal surfaces as an error instead of another renewal.
        route { request ->
            if (request.path == "/api/user/anonymous/login") {
                envelope("""{"token":"fresh2","identityId":"anon_2","identityType":"android_anonymous"}""")
            } else {
                MockResponse().setResponseCode(401)
            }
        }
        val other = UserSession("old", "anon_2", "android_anonymous", null, false)
        try {
            // This time renewal succeeds with fresh2, but the retry still gets a 401.
            client.getWith(String.serializer(), path = "/data", session = other)
            fail("second 401 should fail")
        } catch (e: AppNetworkError) {
            assertEquals(AppNetworkError.ServerStatus(401), e)
        }
    }
}

/*
 * Builds a real AnalyticsService over a temp-file store and an HTTP uploader aimed at
 * MockWebServer, and installs it with Analytics.configureForTest on a private scope. The tests
 * then check batch upload, the queue kept on disk after a failed upload, the consent gate, and how
 * a status and body map to an upload outcome. Setup resets the preferences and the consent cache
 * before building the service, so no earlier test's consent carries over.
 */
package com.belnorel.app.core

import android.app.Application
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsConsent
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsHTTPUploader
import com.belnorel.app.core.analytics.AnalyticsIdentity
import com.belnorel.app.core.analytics.AnalyticsService
import com.belnorel.app.core.analytics.AnalyticsStore
import com.belnorel.app.core.analytics.AnalyticsUploadOutcome
import com.belnorel.app.core.prefs.AppPreferences
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Analytics.track → pipeline → queue → batch upload, as the app joins them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsQueueTest {
    private val server = MockWebServer()
    /**
     * SupervisorJob keeps one failed child from cancelling the scope's other work. tearDown
     * cancels the scope so no flush outlives its test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private lateinit var store: AnalyticsStore

    @Before
    fun setUp() {
        AppPreferences.installForTest(AppPreferences.inMemory())
        AnalyticsConsent.resetCacheForTest()
        server.start()
        // A new temp directory for each test, so no queue file from an earlier test is loaded.
        store = AnalyticsStore(File(Files.createTempDirectory("analytics").toFile(), "event-queue.json"))
        val service = AnalyticsService(
            AnalyticsService.Configuration(flushThreshold = 2, persistDelay = 0.05),
            store,
            AnalyticsHTTPUploader(apiRoot = server.url("/api").toString().trimEnd('/')),
            identityProvider = { AnalyticsIdentity("anon_1", "android_anonymous") },
        )
        Analytics.configureForTest(service, scope)
    }

    @After
    fun tearDown() {
        scope.cancel()
        server.shutdown()
    }

    /**
     * Polls every 20 ms for at most 5 s and returns quietly on timeout, leaving the assertion
     * after it to report the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun eventsAreBatchedAndUploaded() {
        server.enqueue(MockResponse().setBody("""{"code":200}"""))
        Analytics.track(AnalyticsEvent.screenView, "tab_today")
        Analytics.click("dock_today")

        // takeRequest gives null after 5 s, so the !! fails the test when no batch arrives.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/api/tracking/events/batch", request.path)
        // The identity id comes from the identityProvider given in setUp.
        assertEquals("anon_1", request.getHeader("AZL7-Identity-Id"))
        val body = request.body.readUtf8()
        assertTrue(body, body.startsWith("{\"events\":["))
        assertTrue(body.contains("\"eventName\":\"screen_view\"") && body.contains("\"eventName\":\"element_click\""))
        // After a successful upload the queue file is removed, not just emptied.
        waitFor { !store.file.exists() }
        assertTrue(store.load().isEmpty())
    }

    @Test
    fun failedUploadKeepsEventsOnDisk() {
        // A 503 maps to retry, so both events must stay on disk in the order they were tracked.
        server.enqueue(MockResponse().setResponseCode(503))
        Analytics.track(AnalyticsEvent.screenView, "tab_today")
        Analytics.track(AnalyticsEvent.screenView, "tab_season")

        server.takeRequest(5, TimeUnit.SECONDS)!!
        waitFor { store.load().size == 2 }
        assertEquals(listOf("tab_today", "tab_season"), store.load().map { it.page })
    }

    @Test
    fun withoutConsentNothingIsQueuedOrSent() {
        AppPreferences.shared.setBool(AnalyticsConsent.defaultsKey, false)
        // The consent value is cached, so the cache is cleared after false is written, or the old
        // value would still be used.
        AnalyticsConsent.resetCacheForTest()
        Analytics.track(AnalyticsEvent.screenView, "tab_today")
        Analytics.track(AnalyticsEvent.screenView, "tab_season")

        // No request may arrive within 300 ms, and the store must hold nothing.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))
        assertTrue(store.load().isEmpty())
    }

    @Test
    fun uploadOutcomeDropsClientErrorsAndRetriesTheRest() {
        val outcome = { status: Int, body: String -> AnalyticsHTTPUploader.outcome(status, body.toByteArray()) }
        // Traced cases: a 200 with a non-JSON body succeeds; 400 drops; 429 and 502 retry; a 200
        // whose JSON code is 422 drops, and one whose code is 500 retries.
        assertEquals(AnalyticsUploadOutcome.success, outcome(200, "not json"))
        assertEquals(AnalyticsUploadOutcome.drop, outcome(400, ""))
        assertEquals(AnalyticsUploadOutcome.retry, outcome(429, ""))
        assertEquals(AnalyticsUploadOutcome.retry, outcome(502, ""))
        assertEquals(AnalyticsUploadOutcome.drop, outcome(200, """{"code":422}"""))
        assertEquals(AnalyticsUploadOutcome.retry, outcome(200, """{"code":500}"""))
    }
}

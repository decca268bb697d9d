/*
 * Drives HomeArrangementViewModel against a local MockWebServer whose dispatcher looks each
 * request up by "METHOD path" and answers from a queue of bodies, recording every request it sees.
 * setUp resets the shared stores and points the lingqi.apiRoot property at the server. Routes must
 * be registered before startIntake, because the model starts talking to the server from load()
 * onward. startIntake opens the tool with no houses, supplies a photo and a confirmed north, and
 * submits it. Each test then polls the model's flags with waitUntil and checks both the model
 * state and the recorded request bodies.
 */
package com.belnorel.app.feature.tools.homearrangement

import android.app.Application
import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.session.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** X4: a new house from a floor-plan photo, against a loopback stand-in of /yangzhai/houses*. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeArrangementPlanTest {
    private val server = MockWebServer()
    /**
     * Default dispatcher under a SupervisorJob, so one failing model coroutine does not cancel the
     * others; tearDown cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Unlike the local-preview test's session, whose last argument is true, this one lets the
     * model reach the server.
     */
    private val session = UserSession("tok", "u-1", "Apple", null, false)
    /**
     * Copy-on-write because the server thread appends while the test thread reads and filters.
     */
    private val requests = java.util.concurrent.CopyOnWriteArrayList<RecordedRequest>()
    // Routes: "METHOD path" → successive bodies (the last one repeats); a missing route answers 404.
    private val routes = mutableMapOf<String, MutableList<String>>()

    @Before
    fun setUp() {
        installTestPreferences()
        // Cleared so nothing an earlier model stored carries over; the second test clears it again
        // before its second intake.
        HomeArrangementSnapshotStore.last = null
        YangzhaiPlanImageCache.installForTest(null)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                // Query string and the "/api" prefix are dropped, so "GET
                // /api/yangzhai/houses/h1?x=1" is looked up as "GET /yangzhai/houses/h1".
                val queue = routes["${request.method} ${request.path!!.substringBefore('?').removePrefix("/api")}"]
                    ?: return MockResponse().setResponseCode(404)
                // Bodies are consumed while more than one remains, so the last one repeats: given
                // processing then reviewRequired, the first poll gets processing and every later
                // poll gets reviewRequired.
                val body = if (queue.size > 1) queue.removeAt(0) else queue[0]
                // "HTTP 409" becomes a bare 409 status. JSON bodies are wrapped as
                // {"code":200,"data":…}, and anything else, such as "IMG", is sent unchanged.
                return if (body.startsWith("HTTP ")) MockResponse().setResponseCode(body.removePrefix("HTTP ").toInt())
                else MockResponse().setBody(if (body.startsWith("{") || body.startsWith("[")) """{"code":200,"data":$body}""" else body)
            }
        }
        server.start()
        // The server must be started before its URL is taken; the dispatcher strips the "/api"
        // suffix again.
        System.setProperty("lingqi.apiRoot", server.url("/api").toString())
    }

    @After
    fun tearDown() {
        // The scope is cancelled before shutdown so no polling coroutine is still hitting the
        // server when it stops.
        scope.cancel()
        System.clearProperty("lingqi.apiRoot")
        server.shutdown()
    }

    /**
     * Replaces any earlier queue for the key; the second test relies on this to swap the
     * recognition reply.
     */
    private fun route(key: String, vararg bodies: String) { routes[key] = bodies.toMutableList() }

    /**
     * Polls every 20 ms for up to 15 s, and on timeout reports every request seen so far.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; requests: ${requests.map { "${it.method} ${it.path}" }}" }
            Thread.sleep(20)
        }
    }

    /** Opens the tool with no archives yet and sends a plan photo with north confirmed to the east. */
    private fun startIntake(): HomeArrangementViewModel {
        // An empty list finishes load with no houses. The intake reply carries house h1, upload u1
        // and task t1 still processing, so the model has to poll t1.
        route("GET /yangzhai/houses", "[]")
        route("POST /yangzhai/houses/plan-intakes", """{"house":$HOUSE,"upload":$UPLOAD,"recognition":${task("processing")}}""")
        val model = HomeArrangementViewModel(HomeArrangementSection.overview, scope = scope)
        model.updateSession(session)
        model.load()
        // beginCreate is called only after loading ends.
        waitUntil { !model.isLoading }
        model.beginCreate()
        assertTrue(model.isPlanIntakePresented)
        model.setIntakeImage("JPEGDATA".toByteArray())
        // East is sent as userNorthDegrees 90.0 in the metadata part, as the first test asserts.
        model.confirmIntakeNorth(HomeDirection.east)
        model.createHouseFromPlan("plan.jpg", "image/jpeg")
        return model
    }

    @Test
    fun planPhotoBecomesConfirmedHousePlan() {
        // One processing reply, then reviewRequired carrying draft d1 at revision 3; this is why
        // exactly two polls are expected.
        route("GET /yangzhai/houses/h1/plan-recognitions/t1", task("processing"), task("reviewRequired", """"draftId":"d1","draft":$DRAFT,"""))
        route("GET /yangzhai/houses/h1/plan-uploads/u1/source-image", "IMG")
        route("POST /yangzhai/houses/h1/plan-drafts/d1/confirm", CONFIRMATION)
        route("GET /yangzhai/houses/h1/plans/current", PLAN)
        route("GET /yangzhai/houses/h1", HOUSE)
        val model = startIntake()
        // Waits for the whole chain to settle: recognition, automatic confirm, then reloading the
        // plan and the house.
        waitUntil { model.message != null && !model.isSavingPlan && !model.isPollingRecognition }

        assertEquals("户型已建好，结果在下面", model.message)
        assertEquals(1, model.currentPlan?.planVersion)
        // h1 comes from the house replies, because GET /yangzhai/houses still answers an empty
        // list.
        assertEquals(listOf("h1"), model.houses.map { it.id })
        assertFalse(model.isPlanIntakePresented)
        val intake = requests.first { it.path!!.endsWith("/plan-intakes") }
        val body = intake.body.readUtf8()
        // The intake is multipart: a JSON metadata part built from the defaults and the north,
        // followed by the raw file part.
        assertTrue(intake.getHeader("Content-Type")!!.startsWith("multipart/form-data; boundary="))
        assertTrue(body, body.contains("name=\"metadata\"\r\nContent-Type: application/json\r\n\r\n" +
            """{"name":"我的家","residenceType":"apartment","provinceName":"","cityName":"","userNorthDegrees":90.0}"""))
        assertTrue(body.contains("name=\"file\"; filename=\"plan.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEGDATA\r\n--"))
        // Two polls show that polling stopped as soon as the draft arrived.
        assertEquals(2, requests.count { it.path!!.endsWith("/plan-recognitions/t1") })
        val confirm = requests.first { it.path!!.endsWith("/confirm") }.body.readUtf8()
        // expectedRevision echoes the draft's revision of 3.
        assertEquals("""{"expectedRevision":3,"sourceImageRetention":"deleteAfterConfirmation"}""", confirm)
    }

    @Test
    fun failedRecognitionOrRejectedConfirmStopsWithTheReason() {
        // The failureMessage in the failed task becomes the model's message unchanged, and no
        // draft is kept.
        route("GET /yangzhai/houses/h1/plan-recognitions/t1", task("failed", """"failureMessage":"看不清墙线","""))
        val failed = startIntake()
        waitUntil { failed.message != null && !failed.isPollingRecognition && !failed.isUploadingPlan }
        assertEquals("看不清墙线", failed.message)
        assertNull(failed.planDraft)

        // The automatic confirm is refused: the draft stays and the review sheet opens.
        route("GET /yangzhai/houses/h1/plan-recognitions/t1", task("reviewRequired", """"draftId":"d1","draft":$DRAFT,"""))
        // The confirm is refused with 409, so the draft must survive and the review sheet must
        // open instead of the plan being saved.
        route("POST /yangzhai/houses/h1/plan-drafts/d1/confirm", "HTTP 409")
        HomeArrangementSnapshotStore.last = null
        val review = startIntake()
        // The review sheet opens, the draft is kept and polling has ended.
        waitUntil { review.isPlanReviewPresented }
        assertEquals("有几处需要你看一眼，核对后再确认", review.message)
        assertNotNull(review.planDraft)
        assertFalse(review.isPollingRecognition)
    }

    @Test
    fun localPreviewShowsPresetHousesAndNeverWrites() {
        // A guest session whose last argument is true; no routes are registered, so any request
        // would be recorded and answered with 404.
        val model = HomeArrangementViewModel(HomeArrangementSection.overview, scope = scope)
        model.updateSession(UserSession("", "guest", "local", null, true))
        // No waitUntil is needed here: the 13 preset houses are present as soon as load returns.
        model.load()
        assertEquals(13, model.houses.size)
        assertTrue(model.houses.all { it.isLocalExample })
        assertNotNull(model.reference)
        model.beginCreate()
        assertEquals("本机资料连接后即可新建并保存宅档", model.message)
        assertFalse(model.isPlanIntakePresented)
        // The empty request list proves that neither load nor beginCreate reached the server.
        assertTrue(requests.isEmpty())
    }

    private companion object {
        const val HOUSE = """{"id":"h1","name":"我的家","residenceType":"apartment","provinceName":"","cityName":"","bedroomCount":1,"residentCount":1,"layoutShape":"unknown","facingSector":"unknown","mainDoorSector":"unknown","mainDoorNorthReference":"estimated","northReference":"plan","residentProfileIds":[],"layoutItems":[],"completionPercent":10,"missingFields":[],"primary":true}"""
        const val UPLOAD = """{"uploadId":"u1","houseId":"h1","fileName":"plan.jpg","contentType":"image/jpeg","sizeBytes":8,"status":"uploaded","expiresAt":"2026-12-17T00:00:00Z"}"""
        /**
         * A bare field list without braces: DRAFT splices it into its object, and PLAN wraps it in
         * braces as geometry.
         */
        const val GEOMETRY = """"source":{"widthPx":100,"heightPx":80,"orientationNormalized":true,"uploadId":"u1"},"boundaryCandidates":[],"selectedBoundary":{"id":"b1","points":[{"x":0,"y":0},{"x":1,"y":0},{"x":1,"y":1}],"confidence":0.9,"source":"auto","annexIncluded":false},"north":{"degreesFromImageTopClockwise":90.0,"confidence":1,"source":"user","userConfirmed":true},"rooms":[],"openings":[],"fixtures":[],"warnings":[]"""
        const val DRAFT = """{"id":"d1","revision":3,"recognitionVersion":"r1",$GEOMETRY}"""
        const val GRID = """{"northDegrees":90.0,"sectors":[],"coordinateBasis":"image"}"""
        const val CONFIRMATION = """{"houseId":"h1","planVersion":1,"status":"confirmed","confirmedAt":"2026-12-16T10:00:00Z","rulesVersion":"v1","analysisStatus":"queued","grid":$GRID}"""
        const val PLAN = """{"houseId":"h1","planVersion":1,"status":"confirmed","confirmedAt":"2026-12-16T10:00:00Z","recognitionVersion":"r1","rulesVersion":"v1","sourceImageAvailable":false,"geometry":{$GEOMETRY},"grid":$GRID}"""

        /**
         * extra is inserted before "retryable", so it must end with a comma; task("failed",
         * "\"failureMessage\":\"x\",") gives
         * {"taskId":"t1","status":"failed","progress":50,"failureMessage":"x","retryable":false}.
         */
        fun task(status: String, extra: String = "") =
            """{"taskId":"t1","status":"$status","progress":50,$extra"retryable":false}"""
    }
}

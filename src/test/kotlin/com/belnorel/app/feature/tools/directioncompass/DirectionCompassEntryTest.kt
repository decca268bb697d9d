package com.belnorel.app.feature.tools.directioncompass

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.signedInSession
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.shared.LocalReduceMotionOverride
import com.belnorel.app.shell.toolpage.ToolPageEnv
import java.time.Duration
import java.time.Instant
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock

/** X2 through the tool entry: a sensor heading is locked and saved; a saved reading is held against the house archive. */
@RunWith(RobolectricTestRunner::class)
class DirectionCompassEntryTest {
    @get:Rule
    val rule = createComposeRule()
    private val server = MockWebServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val opened = mutableListOf<HomeToolRoute>()
    private val pageComposed = CountDownLatch(1)

    /**
     * Signs in against a loopback server (one profile; GET /yangzhai/houses answers [houses]), runs [seed], opens the entry.
     * Under the rule the page's effects resume on the network thread, so the archive answers only once the page body,
     * composed in the first layout, shows it is loading: an answer applied before that body first reads the house state
     * is not passed on to it by the recomposer.
     */
    private fun open(houses: String, seed: () -> Unit = {}) {
        installTestPreferences()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val data = when (request.path.orEmpty().substringBefore('?')) {
                    "/api/user/anonymous/login" -> """{"token":"t1","identityId":"anon_1","identityType":"android_anonymous"}"""
                    "/api/profiles" -> """[{"id":"p1","name":"林一","gender":1,"birthTime":"1990-05-10 12:00:00","role":"me"}]"""
                    "/api/yangzhai/houses" -> houses.also { pageComposed.await(20, TimeUnit.SECONDS) }
                    else -> return MockResponse().setResponseCode(404)
                }
                return MockResponse().setBody("""{"code":200,"message":"ok","data":$data}""")
            }
        }
        server.start()
        System.setProperty("lingqi.apiRoot", server.url("/api").toString())
        val session = signedInSession(scope)
        seed()
        val profile = HomeProfile("p1", "林一", "林", "马", "", "", "", "北京", emptyList(), 1, null)
        val env = ToolPageEnv(
            profile, SeasonViewModel(), Color.Red, onDismiss = {}, onCreateProfile = {}, onOpenRelatedTool = { opened += it },
            onOpenProfileBiography = {}, onOpenAlmanac = {}, onOpenScheduleMemo = {}, onOpenFamilyArchive = {}, onOpenMindTrace = {},
            isProfilePickerPresented = false, onToggleProfilePicker = {}, scheduleMemoEntryContext = null, dreamEntryRecordID = null,
            poetryStartAllIndex = null, todayReferenceInitialTrendDate = null,
        )
        rule.setContent {
            CompositionLocalProvider(LocalAppSession provides session, LocalReduceMotionOverride provides true) {
                DirectionCompassToolEntry(env)
            }
        }
        rule.waitForIdle()
        seen("正在读取住宅档案")
        pageComposed.countDown()
    }

    @After
    fun tearDown() {
        scope.cancel()
        System.clearProperty("lingqi.apiRoot")
        server.shutdown()
    }

    // A node collection keeps the nodes of its first fetch, so each poll asks anew.
    private fun seen(text: String) = rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).also {
        // The heading service times readings by the system clock, which under Robolectric runs only when asked.
        rule.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    private fun tap(text: String) {
        seen(text).onFirst().performScrollTo().performClick()
        rule.waitForIdle()
    }

    @Test
    fun rotationSensorHeadingLocksAndIsSaved() {
        val sensors = shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(SensorManager::class.java))
        val rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        sensors.addSensor(rotation)
        open("[]")
        // A turn of 90° about the vertical axis, with a 0.1 rad accuracy estimate: the top edge points east.
        repeat(6) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100))
            sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(rotation, floatArrayOf(0f, 0f, -0.70710677f, 0.70710677f, 0.1f)).build(),
            )
        }
        seen("面朝正东")
        tap("锁定此向")
        tap("记下这一向")

        val saved = CompassLocalMeasurementStore().load().single()
        assertEquals(90.0, saved.heading, 0.1)
        assertEquals("卯" to "酉", saved.mountainName to saved.oppositeMountainName)
        seen("已记下")
    }

    @Test
    fun savedHouseReadingFarFromTheArchiveAsksToCheckIt() {
        open(
            """[{"id":"h1","name":"城南的家","residenceType":"apartment","cityName":"北京","facingDegrees":90,"facingSector":"east",
            "mainDoorSector":"unknown","mainDoorNorthReference":"magnetic","northReference":"magnetic","primary":true}]""",
        ) {
            CompassLocalMeasurementStore().save(
                CompassLocalMeasurementRecord("r1", "house", "", 110.0, CompassNorthReference.Magnetic, 5.0, "乙", "辛", Instant.now()),
            )
        }
        // 110° against the archived 90°: 20° off, so the 宅向 row asks to check, which opens home arrangement.
        tap("差了 20°")
        assertEquals(listOf(HomeToolRoute.HomeArrangement), opened)
    }
}

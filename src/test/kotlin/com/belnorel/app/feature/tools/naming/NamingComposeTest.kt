package com.belnorel.app.feature.tools.naming

import android.os.Looper
import java.time.Duration
import com.belnorel.app.core.analytics.AnalyticsConsent
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.session.UserSession
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** X8: a naming request is composed from the form, pages by 9, and the next page excludes the names already shown. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NamingComposeTest {
    private val server = MockWebServer()
    private val bodies = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        AppPreferences.installForTest(AppPreferences.inMemory())
        AppPreferences.shared.setBool(AnalyticsConsent.defaultsKey, false)
        AnalyticsConsent.resetCacheForTest()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path.orEmpty().substringBefore('?').removePrefix("/api")
                val data = when (path) {
                    "/naming/compose" -> { bodies += request.body.readUtf8(); compose("林清", "林澈") }
                    "/naming/history", "/naming/favorites" -> "[]"
                    else -> return MockResponse().setResponseCode(404)
                }
                return MockResponse().setBody("""{"code":200,"message":"ok","data":$data}""")
            }
        }
        server.start()
        System.setProperty("lingqi.apiRoot", server.url("/api").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty("lingqi.apiRoot")
        server.shutdown()
    }

    @Test
    fun seekSendsTheFormAndMoreExcludesShownNames() {
        val model = NamingComposeViewModel(nowProvider = { Instant.parse("2024-03-01T04:00:00Z") }, scope = CoroutineScope(Dispatchers.Main))
        model.attach(UserSession("t1", "anon_1", "android_anonymous", null, false))
        model.surname = "林"
        model.updateBirthDate(Instant.parse("2024-03-01T04:00:00Z"))
        model.seek()
        waitUntil { model.phase == NamingComposeViewModel.Phase.Loaded }
        assertEquals(listOf("林清", "林澈"), model.response!!.names.map { it.name })

        model.more()
        waitUntil { bodies.size == 2 && !model.isLoadingMore }
        val first = Json.parseToJsonElement(bodies[0]).jsonObject
        assertEquals("林", first["surname"]!!.jsonPrimitive.content)
        assertEquals("9", first["count"]!!.jsonPrimitive.content)
        assertEquals("0", first["batch"]!!.jsonPrimitive.content)
        val second = Json.parseToJsonElement(bodies[1]).jsonObject
        assertEquals("1", second["batch"]!!.jsonPrimitive.content)
        assertEquals(listOf("林清", "林澈"), second["excludedNames"]!!.jsonArray.map { it.jsonPrimitive.content })
    }

    private fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(10)
        }
        error("condition not reached")
    }

    private fun compose(vararg names: String) = """{"version":"1","seed":1,"batch":0,
        "child":{"surname":"林","gender":1,"dayMaster":"甲"},"opening":{"line":"春分前后","sub":"林家"},"copy":{},
        "names":[${names.joinToString(",") { name(it) }}]}"""

    private fun name(name: String) = """{"name":"$name","given":"${name.drop(1)}","pinyin":"lin","tones":[2,1],"kind":"poem",
        "quote":{"id":"q-$name","lane":"shi","laneLabel":"诗","work":"诗经","text":"$name","highlight":[1]},
        "plain":"","why":"","chars":[],"tags":[],"detail":{"name":"$name"}}"""
}

/*
 * Serves the app API and the content API from one MockWebServer, recording "METHOD path" for each
 * request, then builds and bootstraps a real AppSession against it. start first resets shared
 * singletons (preferences, the first-visit bootstrap, today's key-value store, the mood journal in
 * a fresh temp directory), so each test begins with empty local state. Two system properties point
 * the network clients at the server. stop cancels the session scope, clears those properties and
 * shuts the server down. App answers are wrapped in a code/message/data envelope, while the
 * content endpoints return their bodies bare.
 */
package com.belnorel.app.feature.today

import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.memory.TodayFirstVisitMemory as CoreFirstVisit
import com.belnorel.app.core.network.AnonymousSessionRenewalCenter
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.session.AppSessionHooks
import com.belnorel.app.feature.mindtrace.CoreDayBookRemote
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.today.model.InMemoryTodayKeyValueStore
import com.belnorel.app.feature.today.model.TodayLocalMemory
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore
import java.nio.file.Files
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
 * Loopback stand-in for the app server and the content server: anonymous sign-in, the profile
 * list ([profiles]), today's day book, the podcast library endpoints and an empty Strapi article list.
 */
class TodayStandIn(private val profiles: String = PROFILE) {
    private val server = MockWebServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Entries look like "POST /api/podcast/likes"; query strings are left out.
     */
    val requests = CopyOnWriteArrayList<String>()

    fun start(): AppSession {
        installTestPreferences()
        CoreFirstVisit.resetBootstrapForTest()
        TodayLocalMemory.store = InMemoryTodayKeyValueStore()
        MoodJournalStore.installForTest(MoodJournalStore(Files.createTempDirectory("today-mood").toFile()))
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Routing ignores the query, so any date or filter parameter reaches the same
                // answer.
                val path = request.path.orEmpty().substringBefore('?')
                requests += "${request.method} $path"
                val data = when (path) {
                    "/api/user/anonymous/login" -> """{"token":"t1","identityId":"anon_1","identityType":"android_anonymous"}"""
                    "/api/profiles" -> profiles
                    "/api/fortune/day" -> DAY_BOOK
                    "/api/podcast/library" -> """{"history":[],"liked":[]}"""
                    "/api/podcast/likes", "/api/podcast/history" -> request.body.readUtf8()
                    "/api/articles", "/api/categories" -> return MockResponse().setBody(
                        if (request.path.orEmpty().contains("audioTranscript")) TRANSCRIPT else """{"data":[],"meta":{"pagination":{"total":0}}}""",
                    )
                    else -> return MockResponse().setResponseCode(404)
                }
                return MockResponse().setBody("""{"code":200,"message":"ok","data":$data}""")
            }
        }
        server.start()
        // The API root ends in /api, and the content root is the bare server root without a
        // trailing slash, so content paths like /api/articles land on this same server.
        System.setProperty("lingqi.apiRoot", server.url("/api").toString())
        System.setProperty("lingqi.contentRoot", server.url("/").toString().removeSuffix("/"))
        // The session's client and the day book's client share one renewal center.
        val renewal = AnonymousSessionRenewalCenter()
        val session = AppSession(AppNetworkClient(renewal), AppSessionHooks(), scope, renewalCenter = renewal)
        // start does not return until bootstrap has finished against the server.
        runBlocking { session.bootstrap() }
        // As MindTraceWiring installs it at start: the day book store asks with the live session.
        TodayReferenceDayBookStore.install(Files.createTempDirectory("today-daybook").toFile()) {
            // The lambda reads session.userSession.value on every request, so the day book follows
            // the session as it is at that moment.
            CoreDayBookRemote(AppNetworkClient(renewal)) { session.userSession.value }
        }
        return session
    }

    fun stop() {
        scope.cancel()
        System.clearProperty("lingqi.apiRoot")
        System.clearProperty("lingqi.contentRoot")
        server.shutdown()
    }

    companion object {
        /**
         * One Chinese segment from 0 to 6 s of a 120 s recording.
         */
        const val TRANSCRIPT = """{"data":[{"audioTranscript":{"language":"zh","duration":120,"segments":[{"index":0,"start":0,"end":6,"speaker":"主持","text":"暑气最重的时候"}]}}]}"""
        /**
         * Its headline 今天宜慢 is the text TodayViewTest waits for on the reference card.
         */
        const val DAY_BOOK = """{"version":"1","bazi":"庚午","anchor":"2026-12-16","person":{"dayMaster":"甲","element":"木",
            "measure":"","objectName":"","level":"","levelPlain":"","remedyElement":"水","remedyRole":""},"day":{"date":"2026-12-16",
            "weekday":"周三","lunarText":"冬月初八","ganZhi":"甲子","gan":"甲","zhi":"子","ganElement":"木","zhiElement":"水","weather":"clear",
            "weatherWord":"晴","role":"","tone":"good","toneWord":"顺","intensity":0.5,"flags":{"yongShen":false,"xiShen":false,"jiShen":false,
            "chongRiZhi":false,"xingRiZhi":false,"heRiZhi":false,"tianYi":false},"headline":"今天宜慢","sub":"","story":["一"],"notes":[],"hours":[]},"week":[]}"""
        /**
         * A single profile with id p1; TodayViewTest reads seals under that id.
         */
        const val PROFILE = """[{"id":"p1","name":"林一","gender":1,"birthTime":"1990-05-10 12:00:00","provinceName":"北京","cityName":"北京","useTrueSolarTime":false,"role":"me"}]"""
    }
}

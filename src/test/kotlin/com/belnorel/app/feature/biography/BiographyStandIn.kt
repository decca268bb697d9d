/*
 * Serves the biography and profile endpoints from an in-process MockWebServer for the biography
 * tests. start() resets preferences and installs a dispatcher that logs each request with its body
 * and answers by path and method inside a {code, message, data} envelope. It reuses one port for
 * the whole JVM run and sets lingqi.apiRoot before returning a signed-in session. stop() cancels
 * that session's scope and shuts the server down. Profiles live in a mutable list, so a POST
 * /profiles shows up in later GETs.
 */
package com.belnorel.app.feature.biography

import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.signedInSession
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Loopback stand-in of the API the biography jobs use: anonymous sign-in, the profile list
 * (POST /profiles appends), /biography/draft, /biography/book, /biography/marks and the three /mingli/ reads.
 */
class BiographyStandIn {
    private val server = MockWebServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * A CopyOnWriteArrayList because server threads append while the test thread reads.
     */
    val requests = CopyOnWriteArrayList<Pair<RecordedRequest, String>>()
    /**
     * Starts with p1 only; each POST /profiles appends a copy.
     */
    val profiles = CopyOnWriteArrayList(listOf(PROFILE))

    fun start(): AppSession {
        installTestPreferences()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Read once and stored with the request so hits() can return the body later.
                val body = request.body.readUtf8()
                requests += request to body
                // Routes on the path with its query string and /api prefix removed, paired with
                // the method.
                val data = when (request.path.orEmpty().substringBefore('?').removePrefix("/api") to request.method) {
                    "/user/anonymous/login" to "POST" ->
                        """{"token":"t1","identityId":"anon_1","identityType":"android_anonymous"}"""
                    "/profiles" to "GET" -> profiles.joinToString(",", "[", "]")
                    "/profiles" to "POST" -> PROFILE.replace("\"p1\"", "\"p${profiles.size + 1}\"").also { profiles += it }
                    "/biography/draft" to "GET" -> DRAFT
                    "/biography/book" to "GET" -> BOOK
                    "/biography/marks" to "POST" -> "true"
                    "/mingli/chart" to "GET" -> "{}"
                    "/mingli/geju" to "GET" -> """{"geJuName":"正官格"}"""
                    "/mingli/enbal" to "GET" -> """{"luckyInfo":{"luckyDirection":"东","luckyColor":"青色"}}"""
                    else -> return MockResponse().setResponseCode(404)
                }
                // Every listed route is wrapped in the same envelope with code 200.
                return MockResponse().setBody("""{"code":200,"message":"ok","data":$data}""")
            }
        }
        // One port for the whole run: the page's shared repositories keep the client (and root) they
        // were first built with.
        val port = System.getProperty(PORT_KEY)?.toInt() ?: java.net.ServerSocket(0).use { it.localPort }
        System.setProperty(PORT_KEY, port.toString())
        // Binds that fixed port, so the previous test's stop() must already have released it.
        server.start(port)
        System.setProperty("lingqi.apiRoot", server.url("/api").toString())
        return signedInSession(scope)
    }

    /**
     * Clears lingqi.apiRoot but leaves PORT_KEY set, so the next start reuses the same port.
     */
    fun stop() {
        scope.cancel()
        System.clearProperty("lingqi.apiRoot")
        server.shutdown()
    }

    /**
     * Returns the matching request-and-body pairs, so tests read .second for the body.
     */
    fun hits(method: String, path: String) =
        requests.filter { it.first.method == method && it.first.path.orEmpty().removePrefix("/api").startsWith(path) }

    companion object {
        private const val PORT_KEY = "biography.standin.port"
        /**
         * The literal "p1" id is the text that the POST route replaces when it creates new
         * profiles.
         */
        const val PROFILE =
            """{"id":"p1","name":"小满","gender":1,"birthTime":"1990-05-10 12:00:00","provinceName":"北京","cityName":"北京","useTrueSolarTime":false,"role":"self","riZhuWuXing":"甲木"}"""
        const val CLAIM = """{"id":"c1","chapter":"figure","text":"你做事先想清楚再动手"}"""
        /**
         * CLAIM is the draft's only claim. The tests check the thesis headline, the figure's
         * measure and the birth block's hourLight.
         */
        const val DRAFT = """{"version":"v1","bazi":"庚午 辛巳 甲子 庚午","gender":1,
            "thesis":{"headline":"一棵向阳的树","subject":"树","setting":"初夏","conflict":"金多","lesson":"慢慢长","lessonElement":"水"},
            "figure":{"dayMaster":"甲","element":"木","objectName":"大树","measure":"一棵树","traits":["直","稳"],"line":"你像一棵树"},
            "birth":{"dateText":"1990年5月10日","termName":"立夏","daysAfterTerm":4,"seasonName":"初夏","hourLight":"正午","line":"立夏后四天",
              "pillars":[{"position":"年","gan":"庚","zhi":"午"},{"position":"月","gan":"辛","zhi":"巳"},{"position":"日","gan":"甲","zhi":"子"},{"position":"时","gan":"庚","zhi":"午"}]},
            "weather":{"elements":[{"name":"木","percent":20,"isSelf":true},{"name":"火","percent":30,"isSelf":false},{"name":"土","percent":10,"isSelf":false},{"name":"金","percent":30,"isSelf":false},{"name":"水","percent":10,"isSelf":false}],
              "dominant":"火","lacking":"水","line":"天有点热","remedyElement":"水","strength":{"level":"偏弱","deLing":false,"deDi":true,"deShi":false}},
            "support":{"items":[{"where":"年","ch":"庚","element":"金","plain":"长辈"}],"line":"有人扶一把"},
            "structure":{"geJuName":"正官格","plain":"守规矩"},
            "claims":[$CLAIM]}"""
        /**
         * The book's reading has no claims, choices or shadow entries.
         */
        const val BOOK = """{"version":"v1","plain":{"figure":"你像一棵树","lessonLine":"慢慢长就好"},
            "reading":{"version":"v1","claims":[],"choices":[],"shadow":[]},
            "relatives":[],"years":[],"shares":[]}"""
    }
}

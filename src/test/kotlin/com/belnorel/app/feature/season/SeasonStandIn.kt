package com.belnorel.app.feature.season

import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.core.signedInSession
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

/**
 * Loopback stand-in of the season API: anonymous sign-in, one profile, /huangli/day answered from
 * [day] (null gives a 500), /notes from [notes]; every other path is a 404.
 */
class SeasonStandIn {
    private val server = MockWebServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val paths = CopyOnWriteArrayList<String>()
    @Volatile var day: String? = RECORD
    @Volatile var notes: String = "[]"
    private lateinit var cache: File

    fun start(): AppSession {
        installTestPreferences()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest): MockResponse {
                val path = request.path.orEmpty().substringBefore('?').removePrefix("/api")
                paths += path
                val data = when (path) {
                    "/user/anonymous/login" -> """{"token":"t1","identityId":"anon_1","identityType":"android_anonymous"}"""
                    "/profiles" -> """[{"id":"p1","name":"林一","gender":1,"birthTime":"1990-05-10 12:00:00","provinceName":"北京","cityName":"北京","useTrueSolarTime":false,"role":"me"}]"""
                    // The record is the one for the day asked, whatever today is.
                    "/huangli/day" -> day?.replace("2026-12-16", request.requestUrl!!.queryParameter("date")!!)
                        ?: return MockResponse().setResponseCode(500)
                    "/notes" -> notes
                    else -> return MockResponse().setResponseCode(404)
                }
                return MockResponse().setBody("""{"code":200,"message":"ok","data":$data}""")
            }
        }
        server.start()
        System.setProperty("lingqi.apiRoot", server.url("/api").toString())
        cache = Files.createTempDirectory("season").toFile()
        SeasonRuntime.cacheDir = cache
        // In the app the tab's loads run on the main thread. compose-test runs them on an unconfined
        // dispatcher, so an answer would go on (and write the tab's state) on OkHttp's thread, where the
        // page can miss the write; each answer is handed back on the main thread, as in the app.
        val network = CoreSeasonNetwork()
        SeasonRuntime.network = object : SeasonNetwork {
            override suspend fun get(path: String, queryItems: List<Pair<String, String>>, session: UserSession) =
                withContext(Dispatchers.Main) { network.get(path, queryItems, session) }
        }
        return signedInSession(scope)
    }

    fun stop() {
        scope.cancel()
        System.clearProperty("lingqi.apiRoot")
        server.shutdown()
        cache.deleteRecursively()
    }

    companion object {
        const val RECORD = """{"solarDate":"2026-12-16","lunarDate":"冬月初八","chuJi":"","weekOfYear":"51","week":"星期三",
"fixedHoliday":"","yiText":"祭祀 出行 交易","jiText":"动土 安葬","caiShen":"正北","xiShen":"东南","fuShen":"西北",
"chongSha":"冲马(甲午)煞南","zhiShen":"青龙","jianChu":"成","xingXiu":"角木蛟","pengZuBaiJi":"甲不开仓 子不问卜",
"ganZhi":"丙午年 庚子月 甲子日","wuXing":"海中金","todayTaiShen":"占门碓外东南","jiShenYiQuText":"天德 月德",
"xiongShenYiJiText":"五虚"}"""
    }
}

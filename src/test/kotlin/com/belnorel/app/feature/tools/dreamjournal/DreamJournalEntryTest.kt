/*
 * Opens DreamJournalToolEntry in a tall Robolectric window against a StandInServer, with the
 * compose clock under manual control. Animations, the reading dwell and long presses therefore
 * advance only through settle. Setup logs in over plain HTTP, persists that account as the stored
 * session, then builds the app session, so the page starts as that account. Tests type into the
 * page, wait for on-screen text and for server state read back through DreamRepositoryServing. The
 * shown flag removes and restores the page within one composition.
 */
package com.belnorel.app.feature.tools.dreamjournal

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.session.AppSessionStore
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.core.signedInSession
import com.belnorel.app.core.stepUntil
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.shared.AppActionMenuLayer
import com.belnorel.app.shared.LocalReduceMotionOverride
import com.belnorel.app.shell.toolpage.ToolPageEnv
import com.belnorel.stubs.StandInServer
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** X3 through the tool entry against the /dream stand-in: write with live marks and the kept draft, compose into history, keep, delete. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h3000dp")
class DreamJournalEntryTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * This scope runs the session's work and is cancelled in tearDown.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val standIn = StandInServer()
    private lateinit var session: AppSession
    /**
     * Held in compose state, so changing it recomposes, dropping or re-adding the page while
     * AppActionMenuLayer stays in place.
     */
    private var shown by mutableStateOf(true)

    @Before
    fun setUp() {
        // With auto-advance off, compose time moves only when settle advances mainClock.
        rule.mainClock.autoAdvance = false
        installTestPreferences()
        System.setProperty("lingqi.apiRoot", standIn.apiRoot)
        // A stand-in account is stored as this device's session, so bootstrap takes the stored anonymous-session path.
        val login = OkHttpClient().newCall(
            Request.Builder().url(standIn.apiRoot + "/user/anonymous/login").post("""{"credential":"dream"}""".toRequestBody()).build(),
        ).execute().use { Json.parseToJsonElement(it.body!!.string()).jsonObject["data"]!!.jsonObject }
        // Token and identity id come from the login response's data object. The identity type is
        // fixed to the anonymous Android type.
        val stored = UserSession(login["token"]!!.jsonPrimitive.content, login["identityId"]!!.jsonPrimitive.content, "android_anonymous", null, false)
        AppSessionStore.persist(stored)
        session = signedInSession(scope)
        val profile = HomeProfile("p1", "林一", "林", "马", "", "", "", "北京", emptyList(), 1, null)
        val env = ToolPageEnv(
            profile, SeasonViewModel(), Color.Gray, {}, {}, {}, {}, {}, {}, {}, {}, false, {}, null, null, null, null,
        )
        rule.setContent {
            CompositionLocalProvider(LocalAppSession provides session, LocalReduceMotionOverride provides true) {
                // The menu layer is composed whether or not the page is shown, so the long-press
                // menu outlives the page switch.
                if (shown) DreamJournalToolEntry(env)
                // The root hosts the long-press menu beside every page, as RootProfileSettings does.
                AppActionMenuLayer()
            }
        }
    }

    @After
    fun tearDown() {
        scope.cancel()
        System.clearProperty("lingqi.apiRoot")
        standIn.close()
    }

    /**
     * The !! throws if the session holds no user yet.
     */
    private val user get() = session.userSession.value!!
    /**
     * Each call builds a new repository and blocks the test thread until the server answers. This
     * makes the call safe to poll inside waitFor.
     */
    private fun history() = runBlocking { DreamRepositoryServing().fetchDreamHistory(user) }
    private fun favorites() = runBlocking { DreamRepositoryServing().fetchDreamFavorites(user) }
    private fun nodes(matcher: SemanticsMatcher) = rule.onAllNodes(matcher, useUnmergedTree = true)
    private fun has(matcher: SemanticsMatcher) = nodes(matcher).fetchSemanticsNodes().isNotEmpty()

    /** Runs the compose clock and the main looper's virtual time together (the 5 s reading dwell; its clock never idles). */
    private fun settle(ms: Long = 300) {
        // The time is cut into 50 ms steps, so 300 gives six steps and anything under 50 gives
        // none. The 2 ms real sleep lets background threads run between steps.
        repeat((ms / 50).toInt()) {
            rule.mainClock.advanceTimeBy(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(2)
        }
    }

    /** Runs the clocks until [done] holds; fails after 20 s of real time. */
    private fun waitFor(what: String, done: () -> Boolean) = stepUntil({
        // Used only for the failure message, which lists every node's text so a timeout shows what
        // was on screen.
        val texts = rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
        "not reached: $what; session ${session.userSession.value}; on screen: $texts"
    }, { settle(200); Thread.sleep(40) }, done)

    private fun tap(matcher: SemanticsMatcher) {
        // Waits for a match before clicking, then clicks only the first one.
        waitFor("$matcher") { has(matcher) }
        nodes(matcher).onFirst().performClick()
        settle()
    }

    private fun write(text: String) {
        waitFor("the dream field") { has(hasSetTextAction()) }
        // The first node that accepts text input is taken to be the dream field.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput(text)
        settle()
    }

    /** Writes the dream and composes its book (the stand-in names it after its first image), until the reading overlay is gone. */
    private fun compose() {
        write("梦见一条蛇追着猫")
        tap(hasText("记下这个梦"))
        // All three must hold together: the book's title is shown, the reading overlay is gone,
        // and the server keeps exactly one history entry.
        waitFor("the book") { has(hasText("梦见蛇")) && !has(hasText("翻梦书")) && history().size == 1 }
    }

    @Test
    fun writingMarksSymbolsLiveAndTheDraftOutlivesThePage() {
        write("梦见一条蛇追着猫")
        waitFor("live marks") { has(hasText("已认出")) && has(hasText("蛇")) && has(hasText("猫")) }
        // Taking the page out of composition drops its state. Text that shows up again after the
        // page returns must therefore come from the kept draft.
        shown = false
        settle()
        shown = true
        waitFor("draft restored") { has(hasText("梦见一条蛇追着猫")) }
    }

    @Test
    fun composedBookIsShownAndSavedToHistory() {
        compose()
        assertEquals(listOf("梦见一条蛇追着猫"), history().map { it.dreamText })
    }

    @Test
    fun keepPutsTheBookIntoTheFavorites() {
        compose()
        tap(hasContentDescription("收进夹页"))
        // Both the switched content description and the server's favourites list must agree before
        // the assertion runs.
        waitFor("kept") { has(hasContentDescription("已在夹页")) && favorites().size == 1 }
        assertEquals(listOf("梦见一条蛇追着猫"), favorites().map { it.dreamText })
    }

    @Test
    fun deleteFromTheBookListRemovesTheRecord() {
        compose()
        // Matches the row by a fragment of its content description that holds the symbol, without
        // relying on the rest of it.
        val row = hasContentDescription("，蛇", substring = true)
        // The book section grows in under a clipping size animation: press once the row is whole on screen.
        waitFor("the record row") { nodes(row).fetchSemanticsNodes().any { it.size.height > 0 && it.boundsInRoot.height == it.size.height.toFloat() } }
        // A long press held on the compose clock, then the row's menu and the confirmation.
        nodes(row).onFirst().performTouchInput { down(center) }
        // 1000 ms of compose clock between down and up make the press a long press.
        settle(1000)
        nodes(row).onFirst().performTouchInput { up() }
        settle()
        // The first tap picks the row menu's delete action and the next one confirms it.
        tap(hasText("删掉这条"))
        tap(hasText("删掉"))
        // Waits until the server's history is empty and the row has left the screen.
        waitFor("record deleted") { history().isEmpty() && !has(row) }
        assertEquals(emptyList<String?>(), history().map { it.dreamText })
    }
}

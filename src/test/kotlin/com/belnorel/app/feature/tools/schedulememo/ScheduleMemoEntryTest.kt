/*
 * Drives the schedule memo tool entry end to end against StandInServer, whose apiRoot becomes
 * lingqi.apiRoot. A ScheduleMemoRepository on the same root lets each test ask the server directly
 * what the page should show or has saved. setUp signs in and composes the entry once inside
 * key(entry), so assigning entry rebuilds the page. Tests then wait, tap and poll, where waitFor
 * steps Robolectric's main looper in 100 ms slices and idles Compose until its condition holds.
 * Along the way they compare page text with days fetched through book(), save and delete notes,
 * check that the reminder alarm is armed and that firing it posts a notification, and reopen a
 * kept day. tap here clicks without scrolling, and the screen is configured 3000dp tall.
 */
package com.belnorel.app.feature.tools.schedulememo

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.signedInSession
import com.belnorel.app.core.stepUntil
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.shared.LocalReduceMotionOverride
import com.belnorel.app.shell.toolpage.ToolPageEnv
import com.belnorel.stubs.StandInServer
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** X11 through the tool entry against the stand-in: pick dates, keep a day, settle a note whose reminder fires. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h3000dp")
class ScheduleMemoEntryTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * Used to reach the alarm and notification services that Robolectric shadows.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Closed in tearDown after the scope is cancelled.
     */
    private val standIn = StandInServer()
    /**
     * Lazy so the repository is created on first use, after setUp has set lingqi.apiRoot; a plain
     * initialiser would run before setUp.
     */
    private val repository by lazy { ScheduleMemoRepository() }
    private val profile = HomeProfile("p1", "林一", "林", "马", "", "", "", "北京", emptyList(), 1, "1990-05-10 12:00:00")
    private lateinit var session: AppSession
    /**
     * Compose state: assigning it recomposes the content, and key(entry) then discards the old
     * page and opens a new one.
     */
    private var entry by mutableStateOf<ScheduleMemoEntryContext?>(null)

    @Before
    fun setUp() {
        installTestPreferences()
        // Set before signing in, so the sign-in and every later request go to the same server.
        System.setProperty("lingqi.apiRoot", standIn.apiRoot)
        session = signedInSession(scope)
        val season = SeasonViewModel()
        rule.setContent {
            CompositionLocalProvider(LocalAppSession provides session, LocalReduceMotionOverride provides true) {
                // The page opens anew with the entry context, as the shell opens it from the Season tab.
                key(entry) {
                    // The same arguments toolEnv passes, except that the shared season view model
                    // is used and entry takes the place of toolEnv's first trailing null.
                    ScheduleMemoToolEntry(ToolPageEnv(
                        profile, season, Color.Gray, {}, {}, {}, {}, {}, {}, {}, {}, false, {}, entry, null, null, null,
                    ))
                }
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
     * Returns the signed-in user, waiting for the asynchronous sign-in to finish when it has not
     * yet.
     */
    private val user get() = session.userSession.value ?: run {
        waitFor("signed in") { session.userSession.value != null }
        session.userSession.value!!
    }
    /**
     * Asks the server for a month-range pick with any preference, so a test knows which days the
     * page must list for that event.
     */
    private fun book(event: String) = runBlocking {
        repository.fetchSchedulePick(profile, event, SchedulePickRange.month, SchedulePickPrefer.any, user)
    }
    private fun has(matcher: SemanticsMatcher) =
        rule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Each step advances the main looper by 100 ms, sleeps briefly so background threads can
     * progress, then idles Compose; stepUntil reports the message if done never holds.
     */
    private fun waitFor(what: String, done: () -> Boolean) = stepUntil({ "not reached: $what" }, {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
        rule.waitForIdle()
    }, done)

    /**
     * Waits for the text, then clicks the first match in the unmerged tree.
     */
    private fun tap(text: String) {
        waitFor(text) { has(hasText(text)) }
        rule.onAllNodes(hasText(text), useUnmergedTree = true).onFirst().performClick()
        rule.waitForIdle()
    }

    /**
     * Formats a day as its month-day and weekday separated by a space, the form the page prints.
     */
    private fun dayLine(day: SchedulePickBook.Day) = "${ScheduleMemoDates.monthDay(day.date)} ${day.weekday}"

    @Test
    fun picksDatesThenAsksAgainForAnotherActivity() {
        // The page opens on travel, so its first day is what must appear before anything is
        // tapped.
        val travel = book("travel").days.first { it.isFirst }
        waitFor("travel days") { has(hasText(dayLine(travel))) && has(hasText("出远门，先看", substring = true)) }
        // Switching the activity must trigger a new pick, shown with the cleaning wording and the
        // first clean day.
        tap("大扫除")
        val clean = book("clean").days.first { it.isFirst }
        waitFor("clean days") { has(hasText("收拾屋子，先看 ${dayLine(clean)}", substring = true)) }
    }

    @Test
    fun keepsADay() {
        val first = book("travel").days.first { it.isFirst }
        waitFor("days") { has(hasText(dayLine(first))) }
        tap("留着")
        // Polls both the server and the page, because saving and redrawing complete at different
        // times.
        waitFor("kept") { runBlocking { repository.fetchAuspiciousFavorites(user) }.isNotEmpty() && has(hasText("留着 · 出远门", substring = true)) }
        // The kept favourite carries the picked day as its solar date, and single() proves only
        // one was stored.
        assertEquals(first.date, runBlocking { repository.fetchAuspiciousFavorites(user) }.single().dateResult?.solarDate)
    }

    @Test
    fun settlesANoteWhoseReminderFiresThenDeletesIt() {
        val first = book("travel").days.first { it.isFirst }
        tap("就这天")
        // The time chip shows the start of the hour chosen with the day.
        waitFor("hour chip") { has(hasText("%02d:00".format(first.hours.first().startHour))) }
        // onTime makes the reminder fire at the note's start time.
        tap(ScheduleReminderRule.onTime.title)
        tap("记下这一天")
        fun notes() = runBlocking { repository.fetchNotes(user) }
        // Waits until the server holds exactly one note and the page lists it under the travel
        // label.
        waitFor("saved") { notes().size == 1 && has(hasText("出远门 · ", substring = true)) }
        assertEquals(ScheduleReminderRule.onTime.rawValue, notes().single().reminderRule)
        // Only the date prefix is checked, since the stored start also carries a time.
        assert(notes().single().startDate!!.startsWith(first.date))

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Arming happens after saving, so this polls until the alarm appears.
        waitFor("armed") { alarms.scheduledAlarms.isNotEmpty() }
        // Fires the receiver directly with the intent wrapped by the alarm's PendingIntent, as the
        // system would on the alarm.
        ScheduleReminderReceiver().onReceive(app, shadowOf(alarms.scheduledAlarms.single().operation).savedIntent)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(ScheduleReminderPlatform.CHANNEL_ID, posted.channelId)

        // Opening the note by its saved title leads to the delete button and its confirmation.
        tap(notes().single().title!!)
        tap("删掉")
        tap("确定删掉")
        waitFor("deleted") { notes().isEmpty() }
    }

    @Test
    fun editingANoteKeepsItsRepeatAndHomeDisplay() = runBlocking {
        // Uses the view model without UI, on the test scope, with the same repository.
        val vm = ScheduleMemoViewModel(profile, repository, scope = scope)
        vm.updateSession(user)
        val birthday = ToolNote(
            id = "N1", kind = ScheduleNoteKind.plan.rawValue, title = "妈妈生日", allDay = true,
            startDate = "2026-06-01T09:00:00", repeatRule = ScheduleRepeatRule.yearlySolar.rawValue,
            reminderRule = ScheduleReminderRule.none.rawValue, showOnHome = true,
        )
        // Assigned directly rather than fetched, so edit works on a known note.
        vm.notes = listOf(birthday)
        vm.edit(birthday)
        vm.setTitle("妈妈六十大寿")
        // save writes the edit through the repository; the stored note must keep yearlySolar
        // repeat and showOnHome although only the title changed.
        vm.save()
        val saved = repository.fetchNotes(user).single()
        assertEquals("妈妈六十大寿", saved.title)
        assertEquals(ScheduleRepeatRule.yearlySolar.rawValue, saved.repeatRule)
        assertEquals(true, saved.showOnHome)
    }

    @Test
    fun reopensAKeptDayOfAnotherActivityAsThatActivity() {
        val move = book("move").days.first { it.isFirst }
        // The move activity is reached through the home category first.
        tap("家宅")
        tap("搬家")
        waitFor("move days") { has(hasText("搬家，先看 ${dayLine(move)}", substring = true)) }
        tap("留着")
        fun kept() = runBlocking { repository.fetchAuspiciousFavorites(user) }
        waitFor("kept") { kept().isNotEmpty() }
        // Reopened from the Season tab's road while the page opens on 出远门.
        entry = ScheduleMemoEntryContext.restoreFavorite(kept().single().id)
        // The header shows the move label with the kept day's month-day, proving the favourite
        // restored its own activity.
        waitFor("reopened as 搬家") { has(hasText("搬家 · ${ScheduleMemoDates.monthDay(move.date)}")) }
    }
}

/*
 * Holds the Compose-observable state of a fortune-reading screen and runs a timed casting
 * animation. The method, question and two choices feed beginCasting, which snapshots them,
 * launches a coroutine on the given scope that steps stagePhase through numbered Casting phases,
 * then builds the result with makeReading and sets it as the reading. Daily readings come from
 * dailyStore, which is activated for the profile and current clock before its drawn lots are read.
 * castingJob is the one cast in flight, and it is cancelled when the method changes, the screen
 * clears or a new cast starts. Result actions are recorded in lightStore under a subject ID built
 * from the day and the reading's content.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsSanitizer
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.season.nonEmpty
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.random.Random

/**
 * clock is read once per cast, so the daily draw and the Plum date in makeReading share one
 * instant; random is passed through so draws can be made repeatable.
 */
class WishOracleState(
    val profile: HomeProfile,
    val dailyStore: WishOracleDailyStore,
    val lightStore: AppLightInteractionStore,
    val catalog: WishOracleResourceCatalog,
    private val scope: CoroutineScope,
    private val clock: () -> Instant,
    private val zone: ZoneId = ZoneId.systemDefault(),
    private val random: Random = Random.Default
) {
    private var castingJob: Job? = null

    /**
     * This is plain state, not snapshot state, and beginCasting copies it into reduce, so a change
     * during a cast does not alter that cast's timing.
     */
    var reduceMotion: Boolean = false

    var method by mutableStateOf(WishOracleMethod.Daily)
    var question by mutableStateOf("")
    var choiceA by mutableStateOf("")
    var choiceB by mutableStateOf("")
    var reading by mutableStateOf<WishOracleReading?>(null)
    /**
     * Holds the reading that is about to land during a non-Daily cast; it stays null for Daily
     * because that draw happens only after the animation.
     */
    var pending by mutableStateOf<WishOracleReading?>(null)
    var stagePhase by mutableStateOf<WishOracleStagePhase>(WishOracleStagePhase.Idle)
    var dailyIndex by mutableIntStateOf(0)
    var showsArchives by mutableStateOf(false)
    var gloss by mutableStateOf<WishOracleGloss?>(null)
    var lightFeedback by mutableStateOf<AppLightFeedback?>(null)
    var focus by mutableStateOf<WishOracleField?>(null)
    var pendingFocus by mutableStateOf<WishOracleField?>(null)
    var clearFocus: () -> Unit = {}

    /**
     * Daily depends on the store allowing another draw; every other method needs question.nonEmpty
     * to give a value.
     */
    val canCast: Boolean
        get() = when (method) {
            WishOracleMethod.Daily -> dailyStore.canDraw
            else -> question.nonEmpty != null
        }

    fun cancelCasting() { castingJob?.cancel() }

    fun selectMethod(item: WishOracleMethod) {
        if (method == item) return
        Analytics.setting("wish_oracle_method", item.analyticsId)
        castingJob?.cancel()
        clearFocus()
        focus = null
        showsArchives = false; method = item; pending = null; stagePhase = WishOracleStagePhase.Idle
        // Non-Daily methods start with no reading, while Daily restores its newest drawn lot and
        // shows it as landed.
        if (item != WishOracleMethod.Daily) { reading = null; return }
        dailyStore.activate(profile.id, clock())
        // With three lots drawn the index becomes 2; with none it becomes 0, and
        // latestDailyReading then returns null.
        dailyIndex = maxOf(dailyStore.drawnLots.size - 1, 0)
        reading = latestDailyReading()
        if (reading != null) stagePhase = WishOracleStagePhase.Landed
    }

    fun clearForAnother() {
        castingJob?.cancel(); reading = null; pending = null; stagePhase = WishOracleStagePhase.Idle
        question = ""; choiceA = ""; choiceB = ""
        // Daily has no text field to return to, so focus is dropped; other methods ask the UI to
        // focus the question through pendingFocus.
        if (method == WishOracleMethod.Daily) { clearFocus(); focus = null }
        else pendingFocus = WishOracleField.Question
    }

    fun showDaily(index: Int) {
        val lots = dailyStore.drawnLots
        if (index !in lots.indices) return
        // Indexes outside the drawn lots are ignored; the ordinal is index + 1, so lots[0] counts
        // as draw 1.
        showsArchives = false; dailyIndex = index; reading = dailyReading(lots[index], index + 1)
    }

    fun showGloss(term: String, plain: String) { gloss = WishOracleGloss(term, plain) }

    /**
     * Returns an empty string when no note has a matching term.
     */
    fun glossText(reading: WishOracleReading, term: String): String =
        reading.notes.firstOrNull { it.term == term }?.gloss.orEmpty()

    fun beginCasting() {
        if (!canCast || stagePhase.isCasting) return
        clearFocus()
        focus = null
        showsArchives = false
        castingJob?.cancel()
        // Snapshotting the inputs keeps edits made during the animation out of the result.
        val selectedMethod = method; val selectedQuestion = question; val selectedChoiceA = choiceA; val selectedChoiceB = choiceB
        val selectedProfileID = profile.id; val selectedAvatarText = profile.avatarText; val castingDate = clock()
        // The Daily reading is built only at the end of the coroutine, because makeReading calls
        // dailyStore.draw; cancelling the cast before then uses up no draw.
        val prepared = if (selectedMethod == WishOracleMethod.Daily) null else makeReading(selectedMethod, selectedQuestion, selectedChoiceA, selectedChoiceB, selectedProfileID, selectedAvatarText, castingDate)
        reading = null; pending = prepared; stagePhase = WishOracleStagePhase.Casting(0)
        // Normal SixLines takes 6 × 420 + 260 = 2780 ms, other methods 4 × 360 + 260 = 1700 ms,
        // and reduce motion 200 + 260 = 460 ms.
        val steps = if (reduceMotion) 1 else if (selectedMethod == WishOracleMethod.SixLines) 6 else 4
        val beat = if (selectedMethod == WishOracleMethod.SixLines) 420L else 360L
        val reduce = reduceMotion
        castingJob = scope.launch {
            repeat(steps) { step ->
                delay(if (reduce) 200L else beat)
                // Under reduce motion, SixLines jumps straight to Casting(6) so all six lines
                // appear, and other methods reach Casting(1).
                stagePhase = WishOracleStagePhase.Casting(if (selectedMethod == WishOracleMethod.SixLines && reduce) 6 else step + 1)
            }
            delay(260L)
            val finalReading = prepared ?: makeReading(selectedMethod, selectedQuestion, selectedChoiceA, selectedChoiceB, selectedProfileID, selectedAvatarText, castingDate)
            // A null result comes only from a Daily draw that the store declines; the stage then
            // returns to Idle.
            if (finalReading == null) { stagePhase = WishOracleStagePhase.Idle; pending = null; return@launch }
            if (selectedMethod == WishOracleMethod.Daily) dailyIndex = maxOf(dailyStore.drawnLots.size - 1, 0)
            // Only the method ID and the sanitized question length are sent, not the question
            // text.
            Analytics.content(
                AnalyticsEvent.contentCreate,
                "wish_oracle_reading",
                properties = mapOf(
                    "method" to AnalyticsValue.string(selectedMethod.analyticsId),
                    "text_length" to
                        AnalyticsValue.int(AnalyticsSanitizer.length(selectedQuestion)),
                ),
            )
            reading = finalReading; pending = null; stagePhase = WishOracleStagePhase.Landed
        }
    }

    fun makeReading(method: WishOracleMethod, question: String, choiceA: String, choiceB: String, profileID: String, avatarText: String, castingDate: Instant): WishOracleReading? = when (method) {
        WishOracleMethod.Daily -> {
            // Unlike the other branches, this one changes dailyStore by drawing a lot; the counts
            // passed on the next line are read after the draw returns.
            val lot = dailyStore.draw(profileID, castingDate, random)
            if (lot == null) null else {
                val legacy = WishOracleEngine.daily(lot = lot, avatarText = avatarText, drawCount = dailyStore.drawCount, remainingDraws = dailyStore.remainingDraws)
                WishOracleReading.daily(lot = lot, legacy = legacy)
            }
        }
        WishOracleMethod.Choice -> {
            val legacy = WishOracleEngine.choice(question, choiceA, choiceB, random)
            WishOracleReading.choice(question, choiceA, choiceB, legacy)
        }
        WishOracleMethod.SixLines ->
            WishOracleReading.sixLines(question, WishOracleEngine.sixLines(random))
        WishOracleMethod.Grail ->
            WishOracleReading.grail(question, WishOracleEngine.grail(catalog.grailMessages, random))
        WishOracleMethod.Plum -> {
            // Plum depends on the question and on the cast time in the configured zone, not on
            // random.
            val zonedDate = ZonedDateTime.ofInstant(castingDate, zone)
            WishOracleReading.plum(question, WishOracleEngine.plum(question, zonedDate))
        }
    }

    fun synchronizeDailyState() {
        // The store is activated even when another method is showing, but the visible reading is
        // updated only while Daily is selected.
        dailyStore.activate(profile.id, clock())
        if (method != WishOracleMethod.Daily) return
        dailyIndex = maxOf(dailyStore.drawnLots.size - 1, 0)
        reading = latestDailyReading()
        stagePhase = if (reading == null) WishOracleStagePhase.Idle else WishOracleStagePhase.Landed
    }

    private fun latestDailyReading(): WishOracleReading? {
        val lots = dailyStore.drawnLots
        if (lots.isEmpty()) return null
        // Clamping covers a dailyIndex past the end, so an index of 2 with one lot shows lots[0].
        val index = minOf(dailyIndex, lots.lastIndex)
        return dailyReading(lots[index], index + 1)
    }

    private fun dailyReading(lot: WishOracleLot, ordinal: Int): WishOracleReading {
        // remainingDraws is 3 minus the ordinal, floored at 0, so ordinal 1 gives 2 and ordinal 3
        // or more gives 0.
        val legacy = WishOracleEngine.daily(
            lot, profile.avatarText, drawCount = ordinal, remainingDraws = maxOf(0, 3 - ordinal)
        )
        return WishOracleReading.daily(lot, legacy)
    }

    /** 这一步的 ID = 当天的日键 + 求卦结果的稳定键 */
    fun resultActionSubjectID(reading: WishOracleReading): String {
        // Identical reading content on the same day gives the same subject ID, so a selection
        // persists for that result.
        val seed = listOf(reading.method.rawValue, reading.legacy.title, reading.legacy.subtitle, reading.legacy.body)
            .joinToString("|")
        return "${AppLightInteractionStore.dayKey()}|${AppLightInteractionStore.stableKey(seed)}"
    }

    fun toggleOracleAction(action: String, result: OracleResult, subjectID: String, isSelected: Boolean) {
        // isSelected means the action is already recorded, so a tap removes it with no analytics
        // and no feedback.
        if (isSelected) {
            lightStore.remove(AppLightInteractionKind.OracleAction, profile.id, subjectID)
            return
        }
        Analytics.content(AnalyticsEvent.contentComplete, "wish_oracle_action")
        // The result's title goes into the stored label, and action is passed as both of the last
        // two values.
        lightStore.record(
            AppLightInteractionKind.OracleAction, profile.id,
            subjectID, "带走了一步 · ${result.title}", action, action,
        )
        lightFeedback = AppLightFeedback("这一步已带走", "不用一次想完，先走这一小步", action, "arrow.forward")
    }

    companion object {
        const val choiceLimit = 60
        const val questionLimit = 500
    }
}

/*
 * Renders the seasonal lifestyle page for whatever date the view model is showing. Each
 * recomposition builds one LifestyleData snapshot from the archive, its solar-term context and the
 * sighting and check-in stores. It also bundles the page's callbacks into LifestyleActions and
 * hands both, together with local UI state, to LifestylePageContent. Callbacks write to the view
 * model or the shared stores, and the collected store flows then recompose the page with fresh
 * data. The first composition, each resume and system date, time or zone broadcasts all pull the
 * view back to today through syncToTodayIfStale.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import android.content.Intent
import android.content.IntentFilter
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.Haptics
import com.belnorel.app.feature.season.SeasonCal
import com.belnorel.app.feature.season.SeasonSolarTerm
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.rememberReduceMotion
import com.belnorel.app.shared.rememberTopPullStretch
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.abs

const val TOP_ANCHOR = "season-top"
private const val STRIP_ANCHOR = "season-strip"
private const val DISH_ANCHOR = "season-dish"
private const val DO_ANCHOR = "season-do"

/** 每节气起始日在当年的序号。懒加载，只算一次。 */
val seasonTermDays: List<Int> by lazy {
    (0 until 24).map { raw ->
        SeasonSolarTerm.entries.firstOrNull { it.rawValue == raw }
            ?.let { SeasonDaylight.dayOfYear(it.approxStart.first, it.approxStart.second) }
            ?: 1
    }
}

@Composable
fun SeasonLifestylePage(
    seasonViewModel: SeasonViewModel,
    tint: Color,
    profile: HomeProfile,
    onDismiss: () -> Unit,
    onOpenHomeCare: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val viewModel = seasonViewModel
    // This runs on every recomposition, so registration must tolerate being called repeatedly.
    SeasonLifestyleSymbols.ensureRegistered()
    val seasonSight = SeasonSightingStore.shared
    val appLight = AppLightInteractionStore.shared
    // Collecting both store flows makes any record or sighting change recompose the page, which
    // rebuilds data below with current values.
    val seasonCheckInRecords by appLight.records.collectAsState()
    val seasonSightings by seasonSight.seen.collectAsState()
    val reduceMotion = rememberReduceMotion()
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current

    var stretch by remember { mutableStateOf(0f) }
    var gloss by remember { mutableStateOf<SeasonGloss?>(null) }
    var feedback by remember { mutableStateOf<AppLightFeedback?>(null) }
    var toast by remember { mutableStateOf<String?>(null) }
    var toastSeq by remember { mutableIntStateOf(0) }
    val scrollState = rememberScrollState()
    val pull = rememberTopPullStretch(scrollState)
    // This is a plain map rather than Compose state, so writes to it never trigger recomposition.
    // It lives as long as the page does.
    val anchorCache = remember { HashMap<String, LayoutCoordinates>() }

    val archive = viewModel.dashboard.archive
    // Keyed on the viewed date, so the term lookup only reruns when the archive moves to another
    // day.
    val termContext = remember(archive.date) { SeasonSolarTermCalendar.shared.context(archive.date) }
    val data = LifestyleData(archive, termContext, viewModel.isViewingToday(), profile, seasonSight, appLight, seasonCheckInRecords, seasonSightings)

    // Bumping the counter restarts the hide timer even when the same message is flashed twice in a
    // row.
    fun flash(msg: String) { toast = msg; toastSeq++ }

    // A new toastSeq cancels the pending delay, so the latest toast always gets the full 1.9 s.
    // The zero check skips the first composition, when nothing has been flashed yet.
    LaunchedEffect(toastSeq) {
        if (toastSeq == 0) return@LaunchedEffect
        delay(1900)
        toast = null
    }

    // 前后翻几候，同时收起释义
    fun shift(cases: Int) { viewModel.shiftArchive(cases); gloss = null }

    fun copyShopping(dish: SeasonDish) {
        // Items are joined with the Chinese enumeration comma and the whole text goes through
        // ChineseScript.display before it reaches the clipboard.
        clipboard.setText(AnnotatedString(ChineseScript.display("买菜单 · ${dish.name}\n${dish.shopping.joinToString("、")}")))
        Haptics.impact(Haptics.Impact.Light)
        flash("已复制，可以贴到备忘录或购物软件")
    }

    fun sightPentad(index: Int, item: SeasonLook) {
        // Only today's pentad can be marked. Past or shifted views only show a toast.
        if (!data.isToday) {
            flash("回看的这一候不落印，回到今天再记")
            return
        }
        // This is read before toggling, so the full feedback card appears only for the first
        // sighting of this pentad in this year. Later toggles get a light haptic, and a false
        // return from toggle does nothing.
        val wasEmpty = seasonSight.seenCount(data.pentad.id, data.year) == 0
        if (seasonSight.toggle(index, data.pentad.id, data.year)) {
            if (wasEmpty) {
                feedback = AppLightFeedback(
                    label = "已落印",
                    title = "「${data.pentad.name}」，你亲眼见到了",
                    message = "${item.what}。这一候在你的候册里亮了一枚印。",
                    systemImage = "eye",
                )
            } else {
                Haptics.impact(Haptics.Impact.Light)
            }
        }
    }

    fun checkInCurrentPentad() {
        val p = data.pentad
        // Both branches flip the view model's check-in, so the store record and the view model
        // state change together in either direction.
        if (data.isActionDone) {
            // Undo removes the record by the same subject ID that record uses below.
            appLight.remove(AppLightInteractionKind.SeasonLifestyle, profile.id, data.actionSubjectID)
            viewModel.toggleLifestyleCheckIn(p.id)
        } else {
            appLight.record(
                kind = AppLightInteractionKind.SeasonLifestyle,
                ownerID = profile.id,
                subjectID = data.actionSubjectID,
                title = p.doText,
                detail = "节气生活 · ${data.archive.termName} · ${p.name}",
                value = p.id,
            )
            viewModel.toggleLifestyleCheckIn(p.id)
            feedback = AppLightFeedback("已落印", "这五天的一件事，算数了", p.doText, "checkmark.seal")
        }
    }

    // Any open gloss is closed after the jump, because it belongs to the pentad being left.
    fun jumpHou(termIndex: Int, houIndex: Int) {
        jumpToHou(viewModel, data.archive.date, termIndex, houIndex)
        gloss = null
    }

    fun opensGloss(item: SeasonGloss) { gloss = item }

    fun scrollTo(offset: Int) {
        // The scroll animation runs in the composition's scope, so it is cancelled if the page
        // leaves composition mid-scroll.
        scope.launch {
            scrollState.animateScrollTo(offset)
        }
    }

    // 进入自动归位到今天；回前台 / 跨天刷新
    LaunchedEffect(Unit) { viewModel.syncToTodayIfStale() }
    // Resume covers returning from background after midnight, which the first-composition effect
    // alone would miss.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.syncToTodayIfStale() }
    // Keyed on the application context, so the receiver is registered once for the page's lifetime
    // and unregistered on dispose.
    DisposableEffect(context.applicationContext) {
        val dateChange = SeasonSyncReceiver(viewModel)
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_DATE_CHANGED)
            // Manual clock or time zone changes can also move "today", not just the midnight date
            // change.
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        ContextCompat.registerReceiver(context.applicationContext, dateChange, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        LifestyleReceiverDisposable(context.applicationContext, dateChange)
    }

    // This is rebuilt on each recomposition, so the lambdas always close over the current data
    // snapshot.
    val actions = LifestyleActions(
        shift = { shift(it) },
        toggleLook = { i, look -> sightPentad(i, look) },
        copyShopping = { copyShopping(it) },
        toggleActionDone = { checkInCurrentPentad() },
        jump = { termIdx, houIdx -> jumpHou(termIdx, houIdx) },
        showGloss = { opensGloss(it) },
        scrollToTop = { scrollTo(it) },
        openHomeCare = onOpenHomeCare,
    )

    BoxWithConstraints(modifier = modifier.fillMaxSize().background(BiographyStyle.paperDeep)) {
        LifestylePageContent(
            data, actions, reduceMotion, scrollState, anchorCache, stretch, feedback, gloss, toast,
            pull = pull,
            viewModel = viewModel,
            onBack = onDismiss,
            onStretch = { stretch = it },
            onGlossChange = { gloss = it },
            onFeedbackChange = { feedback = it },
        )
    }
}

/** 在所看年份及前后一年里找该节气的近似起点，取离所看日期最近的一个，再跳到该节气的第几候（每候 5 天）。 */
private fun jumpToHou(viewModel: SeasonViewModel, viewed: Instant, termIndex: Int, houIndex: Int) {
    // An unknown term index leaves the view unchanged.
    val term = SeasonSolarTerm.entries.firstOrNull { it.rawValue == termIndex } ?: return
    val y = SeasonCal.year(viewed)
    // Candidates are noon on the approximate start date in the previous, current and next year.
    // This lets a view in early January reach a term that starts in late December: viewed Jan 3, a
    // Dec 22 start picks the previous year's date, 12 days away. runCatching drops any date
    // LocalDate.of rejects.
    val start = (y - 1..y + 1).mapNotNull {
        runCatching {
            LocalDate.of(it, term.approxStart.first, term.approxStart.second)
                .atTime(12, 0).atZone(SeasonCal.zone).toInstant()
        }.getOrNull()
    }.minByOrNull { abs(ChronoUnit.MILLIS.between(viewed, it)) } ?: return
    // The approximate date is snapped to the calendar's real term start, then offset 5 days per
    // pentad. houIndex 0 lands on the start itself and houIndex 2 lands 10 days later.
    val ctx = SeasonSolarTermCalendar.shared.context(start)
    viewModel.jumpArchive(SeasonCal.addDays(ctx.termStart, houIndex * 5))
}

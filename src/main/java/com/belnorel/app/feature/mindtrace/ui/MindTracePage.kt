/*
 * Builds the mind-trace page as one Compose screen. MindTracePage creates a MindTracePageModel per
 * profile and a MindTraceReader, then loads the day book and backfills moods in a launched effect.
 * MindTracePageContent stacks a pet hero, a date block, a heading and a column of sheets inside a
 * vertical scroll. A nested-scroll connection turns over-scroll at the top into a pull stretch
 * that shifts the whole column down and springs back on fling. The model holds mutable page state
 * and the callbacks. The reader is rebuilt whenever its inputs differ, and every section reads its
 * derived values.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.feature.mindtrace.MindTraceAnalytics
import com.belnorel.app.feature.mindtrace.MindTracePetInput
import com.belnorel.app.feature.mindtrace.MindTracePorts
import com.belnorel.app.feature.mindtrace.data.MindTraceClock
import com.belnorel.app.feature.mindtrace.data.MindTraceProfile
import com.belnorel.app.feature.mindtrace.data.MindTraceReader
import com.belnorel.app.feature.mindtrace.data.MindTraceText
import com.belnorel.app.feature.mindtrace.data.MoodJournalInsight
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.today.model.TodayDaypart
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shell.HomeShellMetrics

import java.util.concurrent.CancellationException

import kotlin.math.max
import kotlin.math.min
import kotlin.math.floor
import kotlin.math.roundToInt

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Used as the bottom padding of the content column under the sheets, so the page tail ends this
 * far above the bottom edge: the shell's content spacing plus another 36dp.
 */
private val PageBottomSpacing = HomeShellMetrics.contentBottomSpacing(true) + 36.dp

/**
 * Nested-scroll hook for the pull-to-stretch hero: pulling down past the top grows the
 * stretch, pushing up first eats the stretch back, and a fling releases it.
 */
@Composable
private fun rememberPullConnection(state: PullStretchState): NestedScrollConnection {
    // The spring-back runs in this scope rather than inside onPreFling itself, so the fling
    // callback can return its velocity at once while the animation continues.
    val scope = rememberCoroutineScope()
    // The connection object is rebuilt only when a different PullStretchState is passed, so it
    // keeps referring to the same state across recompositions.
    return remember(state) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Only upward drags made by the finger, and only while a stretch exists, are taken
                // here, before the scroll container sees them. The amount is capped at the current
                // stretch. With raw = 30 and available.y = -50, it consumes -30, raw becomes 0,
                // and the remaining -20 scrolls the content.
                if (source == NestedScrollSource.UserInput && state.raw > 0f && available.y < 0f) {
                    val consumed = max(available.y, -state.raw)
                    state.raw += consumed
                    return Offset(0f, consumed)
                }
                return Offset.Zero
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                // Post-scroll leftovers are what the scroll container could not use. A positive y
                // therefore means the content is already at its top and is being dragged further
                // down, and all of that leftover is added to the stretch.
                if (source == NestedScrollSource.UserInput && available.y > 0f) {
                    state.raw += available.y
                    return Offset(0f, available.y)
                }
                return Offset.Zero
            }

            /**
             * While stretched, the whole fling velocity is reported as consumed, so the content
             * does not fling while it springs back. With no stretch, nothing is consumed and the
             * fling proceeds normally.
             */
            override suspend fun onPreFling(available: Velocity): Velocity {
                if (state.raw > 0f) {
                    // Spring the stretch back to rest.
                    scope.launch { animate(state.raw, 0f) { value, _ -> state.raw = value } }
                    return available
                }
                return Velocity.Zero
            }
        }
    }
}

/**
 * Entry composable for the page. It wires the stores and navigation callbacks into a model,
 * derives a reader from current data, and starts the loading effects before drawing the content.
 */
@Composable
fun MindTracePage(
    profile: MindTraceProfile,
    modifier: Modifier = Modifier,
    isProfilePickerPresented: Boolean = false,
    onToggleProfilePicker: () -> Unit = {},
    onCreateProfile: () -> Unit = {},
    /** Dawn heading link to the dream journal. */
    onOpenDreamJournal: () -> Unit = {},
    onOpenMoodJournal: () -> Unit = {},
    onOpenMindfulMoment: () -> Unit = {},
    onOpenTodayReference: () -> Unit = {},
    onOpenMoodMemoir: () -> Unit = {},
    onOpenMoodComposeStage: ((String?) -> Unit)? = null,
    moodJournalStore: MoodJournalStore = MoodJournalStore.shared,
    lightInteractionStore: AppLightInteractionStore = AppLightInteractionStore.shared,
    dayBookStore: TodayReferenceDayBookStore = TodayReferenceDayBookStore.shared,
    preferences: AppPreferences = AppPreferences.shared,
) {
    // Starts false for the first composition and is provided below as LocalFoldAnimate, so content
    // laid out on the first frame does not animate.
    var appeared by remember { mutableStateOf(false) }
    // Keyed only on profile.id. Switching profiles builds a fresh model, but lambdas passed on a
    // later recomposition for the same profile are not picked up, because the first ones are
    // captured here. initialBook lets the first frame use a cached day book.
    val model = remember(profile.id) {
        MindTracePageModel(
            profile = profile,
            store = moodJournalStore,
            lightStore = lightInteractionStore,
            dayBookStore = dayBookStore,
            preferences = preferences,
            onCreateProfile = onCreateProfile,
            onOpenMoodJournal = onOpenMoodJournal,
            onOpenMindfulMoment = onOpenMindfulMoment,
            onOpenTodayReference = onOpenTodayReference,
            onOpenDreamJournal = onOpenDreamJournal,
            onOpenMoodMemoir = onOpenMoodMemoir,
            onOpenMoodComposeStage = onOpenMoodComposeStage,
            initialBook = dayBookStore.cached(profile),
        )
    }
    // Computed on every composition from the current clock. Because it is a key of the reader, a
    // daypart change seen at the next recomposition rebuilds the reader.
    val daypart = TodayDaypart.current(MindTraceClock.now(), MindTraceClock.zone)
    val book = model.book
    // Collected as state so a new records emission recomposes the page. It is also a reader key,
    // so that emission rebuilds the reader, even though the reader queries lightStore itself.
    val lightRecords by lightInteractionStore.records.collectAsState()
    // These two store values are used only as remember keys for the reader. A different value on
    // recomposition triggers a rebuild.
    val notes = moodJournalStore.notes
    val forecastByDay = moodJournalStore.forecasts
    // todayKey is read from the model at build time. It is not a key, so a change to it alone does
    // not rebuild the reader.
    val reader = remember(profile, book, notes, forecastByDay, lightRecords, daypart) {
        MindTraceReader(
            profile = profile,
            store = moodJournalStore,
            lightStore = lightInteractionStore,
            book = book,
            arrivalDate = { MindTracePorts.arrivalDate() },
            todayKey = model.todayKey,
            daypart = daypart,
        )
    }
    // Fold animations are switched on once, after the first composition.
    LaunchedEffect(Unit) { appeared = true }
    // Runs on first entry and again on each profile switch, and the previous run is cancelled when
    // the key changes. The cached book is applied first, even when it is null. A network ensure is
    // attempted only when there is no cache and the profile has a birth time. Each book obtained
    // is also recorded as the profile's forecast.
    LaunchedEffect(profile.id) {
        val warmed = dayBookStore.cached(profile)
        model.book = warmed
        warmed?.let { moodJournalStore.rememberForecast(profile.id, it) }
        if (model.book == null && !profile.apiBirthTime.isNullOrEmpty()) {
            try {
                dayBookStore.ensure(profile).also {
                    model.book = it
                    moodJournalStore.rememberForecast(profile.id, it)
                }
            } catch (cancellation: CancellationException) {
                // Coroutine cancellation surfaces as this exception type on the JVM. Rethrowing it
                // lets a profile switch stop the effect, instead of the effect falling through to
                // the backfill.
                throw cancellation
            } catch (_: Exception) {
                // Day book unavailable — the page keeps its local fallbacks.
            }
        }
        // Runs whether the book came from cache, from the fetch, or not at all.
        // backfillInferredMoods makes its own birth-time check.
        backfillInferredMoods(model)
    }
    // Re-runs whenever pendingOpenMemoir changes. The memoir opens only when consumePendingMemoir
    // reports true. If the key changes again within the 300 ms pause, this run is cancelled and
    // the memoir is not opened by it.
    LaunchedEffect(moodJournalStore.pendingOpenMemoir) {
        if (model.consumePendingMemoir()) {
            // Short pause before the memoir opens.
            delay(300)
            model.openMemoir()
        }
    }
    // Everything below reads LocalFoldAnimate, which is false on the first frame and true
    // afterwards.
    CompositionLocalProvider(LocalFoldAnimate provides appeared) {
    MindTracePageContent(
        model = model, reader = reader, modifier = modifier,
        isProfilePickerPresented = isProfilePickerPresented,
        onToggleProfilePicker = onToggleProfilePicker,
    )
    } // CompositionLocalProvider
}

/** Fetches day-book moods for the span of past days whose forecast is still missing. */
private suspend fun backfillInferredMoods(model: MindTracePageModel) {
    val profile = model.profile
    // Profiles without a birth time never trigger a day-book request.
    if (profile.apiBirthTime.isNullOrEmpty()) return
    val keys = MindTracePorts.calendar.dayKeys()
    // A null span means no day in the calendar's keys lacks a forecast, so nothing is fetched.
    // Otherwise one ranged request covers everything from the first to the last missing day.
    val (from, to) = model.store.missingForecastSpan(profile.id, keys) ?: return
    try {
        model.dayBookStore.ensureMoodRange(profile, from, to)
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (_: Exception) {
        // Day book unavailable — try again on a later visit.
    }
}

/**
 * Lays out the scrolling page and its overlays. The scroll column comes first inside the box, so
 * the wash, the light-completion view and the dialog are drawn above it.
 */
@Composable
private fun MindTracePageContent(
    model: MindTracePageModel,
    reader: MindTraceReader,
    modifier: Modifier,
    isProfilePickerPresented: Boolean,
    onToggleProfilePicker: () -> Unit,
) {
    val density = LocalDensity.current
    // One stretch state per page instance. It is shared by the nested-scroll connection and by the
    // offset and hero height below.
    val pull = remember { PullStretchState() }
    val nestedScroll = rememberPullConnection(pull)
    val scroll = rememberScrollState()

    // The nested-scroll modifier sits on the parent of the verticalScroll. It therefore receives
    // the child's pre- and post-scroll deltas, which the pull connection depends on.
    BoxWithConstraints(modifier
        .fillMaxSize()
        .background(BiographyStyle.paperDeep)
        .nestedScroll(nestedScroll)) {
        val viewportWidth = maxWidth
        // Written during composition, before pullPx is read, so the stretch is computed against
        // the current viewport height.
        pull.viewportPx = with(density) { maxHeight.toPx() }
        // The same stretch is used in pixels for the column offset and in dp for the hero.
        val pullPx = pull.pullPx()
        val pullDp = with(density) { pullPx.toDp() }
        Column(Modifier
            .fillMaxSize()
            .offset { IntOffset(0, pullPx.toInt()) }
            .verticalScroll(scroll)) {
            PetHero(model, reader, viewportWidth, pullDp,
                isProfilePickerPresented, onToggleProfilePicker)
            Column(Modifier
                .fillMaxWidth()
                .padding(bottom = PageBottomSpacing)) {
                DateBlock(model, reader, Modifier.padding(horizontal = 24.dp).padding(top = 18.dp))
                // Viewport minus the 24dp horizontal padding on each side of the heading. For
                // example, a 390dp viewport gives 342dp.
                val wide = viewportWidth - 48.dp
                Heading(model, reader, wide, Modifier.padding(horizontal = 24.dp).padding(top = 14.dp))
                // Viewport minus the 14dp side padding of the sheet column. TodaySheet and
                // CalendarSheet are both given 36dp less again; for 390dp that is 326dp.
                val billWide = viewportWidth - 28.dp
                Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp).padding(top = 26.dp),
                    verticalArrangement = Arrangement.spacedBy(18.dp)) {
                    TodaySheet(model, reader, billWide - 36.dp)
                    MemoirEntry(model, reader)
                    RecentSheet(model, reader, compareInput(model, reader))
                    CalendarSheet(model, reader, viewportWidth - 28.dp - 36.dp)
                    LookBackSheet(model, reader)
                }
                // Sample-profile footer.
                if (model.profile.isPreview) {
                    Box(Modifier.padding(horizontal = 24.dp).padding(top = 28.dp)) {
                        PreviewNote(model)
                    }
                }
                Box(Modifier.padding(horizontal = 24.dp)) {
                    PageTail()
                }
            }
        }
        // Status-bar wash: fades in once the page scrolls past the pet stage.
        val safeTop = LocalAppSafeInsets.current.top
        val heroH = model.pet.stageHeight
        // Reading scroll.value inside derivedStateOf means only changes of the quantized result
        // trigger recomposition. For example, with a 300dp stage the value is 0 up to 260dp
        // scrolled, 0.25 at 270dp, 0.375 at 275dp, and 1 from 300dp on.
        val fade by remember(density, heroH) { derivedStateOf {
            // scroll.value is raw px, the stage height is dp.
            val dp = scroll.value / density.density
            // Quantized to eighths so the alpha doesn't change on every scrolled pixel.
            ((dp - (heroH.value - 40f)) / 40f).coerceIn(0f, 1f)
                .times(8f).roundToInt() / 8f
        } }
        // The wash is left out entirely while the fade is zero.
        if (fade > 0f) {
            val washHeight = 24.dp + safeTop
            // The wash stays fully opaque across the safe top inset, then fades to transparent
            // over the extra 24dp. For a 24dp inset the colour stop sits at 0.5 of a 48dp box.
            Box(Modifier
                .fillMaxWidth()
                .height(washHeight)
                .alpha(fade)
                .background(Brush.verticalGradient(
                    0f to BiographyStyle.paperDeep,
                    safeTop / washHeight to BiographyStyle.paperDeep,
                    1f to BiographyStyle.paperDeep.copy(alpha = 0f),
                )))
        }
        val feedback = model.lightFeedback
        // Dismissal clears the model's feedback value, which the view receives on the next
        // composition.
        MindTraceLightCompletion(feedback, BiographyStyle.vermilion, onDismiss = { model.lightFeedback = null })
        // Delete confirmation for a mood note.
        MindTracePorts.chrome.ConfirmationDialog(
            open = model.pendingDeleteNoteID != null,
            title = "删掉这一笔？",
            message = "删了就没有了，这一页的天会跟上一笔走。",
            confirmText = "删掉",
            dismissText = "留着",
            destructive = true,
            onDismiss = { model.pendingDeleteNoteID = null },
            onConfirm = {
                model.pendingDeleteNoteID?.let { model.deleteMoodNote(it) }
                model.pendingDeleteNoteID = null
            },
        )
    }
}

// MARK: Pet hero

private fun petInput(model: MindTracePageModel, reader: MindTraceReader, kindRaw: String?) =
    MindTracePetInput(
        moodByDay = reader.moodByDay,
        inferredByDay = reader.recentInferredByDay,
        dayKeys = reader.recentDayKeys,
        todayKey = model.todayKey,
        daypart = reader.daypart,
        topCause = reader.recentTopCause,
        forcedKindRaw = kindRaw,
        isSample = model.profile.isPreview,
        todayActionDo = if (model.profile.isPreview) null else reader.forecastToday?.actionDo,
        todayActionDone = reader.actionDone(model.todayKey) != null,
        todayWeatherWord = if (model.profile.isPreview) null else reader.forecastToday?.weatherWord,
    )

// Input for the comparison window shown in the recent sheet.
private fun compareInput(model: MindTracePageModel, reader: MindTraceReader) =
    MindTracePetInput(
        moodByDay = reader.moodByDay,
        inferredByDay = reader.compareInferredByDay,
        dayKeys = reader.compareWindowKeys,
        todayKey = model.todayKey,
        daypart = reader.daypart,
        topCause = reader.compareTopCause,
        forcedKindRaw = null,
        isSample = false,
        todayActionDo = null,
        todayActionDone = false,
        todayWeatherWord = null,
    )

/**
 * Builds the pet stage from the model's pet and a context made from reader data. The stage's
 * height is the safe top inset plus the pet's stage height.
 */
@Composable
private fun PetHero(
    model: MindTracePageModel,
    reader: MindTraceReader,
    constraintsWidth: Dp,
    pullDp: Dp,
    isProfilePickerPresented: Boolean,
    onToggleProfilePicker: () -> Unit,
) {
    val pet = model.pet
    // An empty preview choice falls back to the dog.
    val previewPetRaw = model.previewPetRaw
    // An empty preview choice is passed as the literal dog kind, so the context always has a kind.
    val context = pet.makeContext(petInput(model, reader, previewPetRaw.ifEmpty { "dog" }))
    val safeTop = LocalAppSafeInsets.current.top
    val heroHeight = safeTop + pet.stageHeight
    // Changing this key re-mounts the whole pet card.
    key("pet-${context.kindRaw}-${context.moodRaw}-${context.topCount}") {
        Box(Modifier.width(constraintsWidth).height(heroHeight)) {
            val daypart = reader.daypart
            // True only when a non-dog kind has been picked for preview.
            val flipGuard = model.previewPetRaw.isNotEmpty() && model.previewPetRaw != "dog"
            // Cycles the preview through the pet kinds; the dog is stored as "".
            val onPick = remember(model, pet, context) { {
                val order = pet.kindOrder
                val idx = order.indexOf(context.kindRaw).let { if (it < 0) 0 else it }
                model.setPreviewPet(order[(idx + 1) % order.size].let {
                    if (it == "dog") "" else it
                })
            } }
            val respectPull = pullDp
            // The pull in dp is passed both to the chip slot and to the card. The column is
            // shifted down by the same amount, so offsetting the chip upward by it cancels the
            // shift.
            pet.Card(context, daypart, constraintsWidth, flipGuard, onPick, safeTop, {
                // Profile chip stays pinned while the hero stretches.
                Box(Modifier.offset(y = -respectPull)) {
                    MindTracePorts.chrome.ProfileChip(model.profile, isProfilePickerPresented, model.onCreateProfile, onToggleProfilePicker)
                }
            }, respectPull)
        } // pet frame Box
    }
}

// MARK: Date block — date + weekday/lunar on the left, forecast or today's note count on the right

@Composable
private fun DateBlock(model: MindTracePageModel, reader: MindTraceReader, modifier: Modifier) {
    // Shows today's date from the clock read at composition, so a change of day appears only after
    // a recomposition.
    val book = reader.book
    val forecast = reader.forecastToday
    val todayCount = reader.todayNotes.size
    val now = MindTraceClock.now()
    // Soft paper-coloured shadow keeps the text readable over the pet stage.
    val faceShadow = Shadow(
        color = BiographyStyle.paperDeep.copy(alpha = 0.85f), offset = Offset.Zero,
        blurRadius = 6f)
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            MtText(MindTraceText.monthDay(now), TodayType.serif(26f, bold = true).copy(shadow = faceShadow), BiographyStyle.ink,
                letterSpacing = 2f)
            // weekday[ · lunar] on one line
            Row(Modifier.alpha(0.9f), horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top) {
                MtText(MindTraceText.weekday(now),
                    TodayType.serif(13f).copy(shadow = faceShadow), BiographyStyle.ink)
                // The lunar text and its separator dot appear only when a book exists and its
                // lunar text is non-empty.
                book?.day?.lunarText?.takeIf { it.isNotEmpty() }?.let { lunar ->
                    MtText("·", TodayType.serif(13f).copy(shadow = faceShadow), BiographyStyle.ink,
                        Modifier.alpha(0.6f))
                    MtText(lunar, TodayType.serif(13f).copy(shadow = faceShadow), BiographyStyle.ink)
                }
            }
        }
        Column(Modifier.padding(start = 12.dp), verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.End) {
            // A forecast takes priority. The count of today's notes is shown only when there is no
            // forecast and at least one note, and otherwise the right column stays empty.
            if (forecast != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    MtText("日书说", TodayType.serif(12f).copy(shadow = faceShadow),
                        BiographyStyle.ink, Modifier.alpha(0.85f))
                    // Preview profiles mark the forecast with the sample tag.
                    if (model.profile.isPreview) MindTraceSampleTag()
                }
                Row(horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    TodayMoodFace(forecast.level, size = 14.dp, color = BiographyStyle.ink)
                    MtText(forecast.word,
                        TodayType.serif(17f, bold = true).copy(shadow = faceShadow), BiographyStyle.ink,
                        letterSpacing = 1f)
                }
            } else if (todayCount > 0) {
                MtText("今天第${MoodJournalInsight.ordinalWord(todayCount)}笔",
                    TodayType.serif(15f, bold = true).copy(shadow = faceShadow), BiographyStyle.ink)
            }
        }
    }
}

// Balanced headline; the point size scales with the column width and the text length,
// clamped to 17..24.
@Composable
private fun HeadlineText(text: String, width: Dp) {
    // The size is the width divided by half the code-point count, rounded down by integer
    // division, plus 0.6, then floored and clamped. Empty text counts as one. For 342dp: 10 code
    // points give 342/5.6 = 61, clamped to 24; 30 give 342/15.6 = 21; 40 give 342/20.6 = 16,
    // raised to 17.
    val points = min(24.0, max(17.0, floor(
        width.value / (((text.codePointCount(0, text.length).coerceAtLeast(1) + 1) / 2) + 0.6)
    ))).toFloat()
    // Line spacing scales with the chosen size at 40% of it.
    MtBalancedText(
        text, TodayType.serif(points, bold = true), BiographyStyle.ink,
        Modifier.fillMaxWidth(),
        lineSpacing = points * 0.4f,
    )
}

// MARK: Heading — chip row, then the tagged headline block

@Composable
private fun Heading(
    model: MindTracePageModel, reader: MindTraceReader,
    width: Dp, modifier: Modifier,
) {
    // Draws the profile row and the headline block. All texts and levels come from the reader,
    // except the preview flag and the dream-journal action on the model.
    val book = reader.book
    val latestToday = reader.latestToday
    // Level 3 falls in neither branch and gets the muted ink3 rule.
    val tagLevel = reader.headingLineLevel
    // Colour of the side rule: vermilion for high levels, ink for low ones.
    val tagFill = when {
        tagLevel >= 4 -> BiographyStyle.vermilion.copy(alpha = 0.7f)
        tagLevel <= 2 -> BiographyStyle.ink.copy(alpha = 0.55f)
        else -> BiographyStyle.ink3.copy(alpha = 0.6f)
    }
    Column(modifier.fillMaxWidth()) {
        // Profile name on the left, today's mood capsule on the right.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Row(Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically) {
            // With a book, the profile name is followed by the book person's measure word and
            // object name. Without one, only the name shows.
            MtText(
                model.profile.name + (if (book != null)
                    " · 一${book.person.measure}${book.person.objectName}" else ""),
                TodayType.serif(14f, bold = true), BiographyStyle.ink2,
                Modifier.weight(1f, fill = false),
                maxLines = 1,
            )
            // Preview profiles get an outlined badge beside the name. The name is allowed to
            // shrink first, because its weight does not fill.
            if (model.profile.isPreview) {
                MtText("示例", TodayType.serifFixed(10f, bold = true),
                    BiographyStyle.vermilion,
                    Modifier
                        .border(
                            0.8.dp, BiographyStyle.vermilion.copy(alpha = 0.7f),
                            RoundedCornerShape(3.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    maxLines = 1)
            }
            }
            // The capsule shows the level of today's latest note. Without a note today, a plain
            // chip takes its place.
            if (latestToday != null) {
                Row(Modifier
                    .background(BiographyStyle.paper, CircleShape)
                    .border(0.6.dp, BiographyStyle.hair, CircleShape)
                    .padding(horizontal = 9.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    TodayMoodFace(latestToday.level, size = 14.dp, color = BiographyStyle.ink)
                    MtText(latestToday.moodLevel.word,
                        TodayType.serif(12f, bold = true), BiographyStyle.ink,
                        maxLines = 1)
                }
            } else {
                BiographyChipPlain("今天 · 还没记")
            }
        }
        // Headline block with the coloured side rule drawn behind it.
        val sideSmall = reader.headingSmall
        // animateContentSize comes before drawBehind, so the side rule is drawn at the animated
        // height. The start padding comes after it, so the 2.5dp rule sits at the left edge of the
        // 16.5dp inset that the headline width also subtracts.
        Column(Modifier
            .padding(top = 16.dp)
            .animateContentSize(animationSpec = tween(300, easing = easeInOut))
            .drawBehind {
                val r = 2.5.dp.toPx()
                drawRoundRect(tagFill, size = Size(r, size.height),
                    cornerRadius = CornerRadius(r / 2))
            }.padding(start = 16.5.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            HeadlineText(reader.headline, width - 16.5.dp)
            // The plain line may wrap to a second line only when today's latest note has text.
            MtText(MindTraceText.tidy(reader.headingPlain),
                TodayType.serif(15f), BiographyStyle.ink,
                Modifier.fillMaxWidth(), lineSpacing = 4f,
                maxLines = if (latestToday?.text.isNullOrEmpty()) 1 else 2,
                minScale = 0.8f)
            if (sideSmall != null) {
                MtText(sideSmall, TodayType.serif(13f), BiographyStyle.ink3,
                    Modifier.fillMaxWidth(), maxLines = 1, minScale = 0.8f)
            }
            // Dawn link to the dream journal, only before anything is logged today.
            val expanded = latestToday == null
                    && reader.daypart == TodayDaypart.Dawn
                    && !model.profile.isPreview
                    && !reader.hasDreamToday
            // The negative padding pulls the link outward by 4dp on each side, so its text lines
            // up with the lines above.
            if (expanded) {
                BiographyInlineLink("昨夜有梦吗？记下来", Modifier.negativePadding(horizontal = 4.dp),
                    onClick = {
                        MindTraceAnalytics.click("heading_open_dream_journal")
                        model.onOpenDreamJournal()
                    })
            }
            // The arrival line is shown only when the reader provides one.
            reader.arrivalLine?.let { arrival ->
                MtText(arrival, TodayType.serif(13f), BiographyStyle.ink3,
                    Modifier.fillMaxWidth(), maxLines = 1, minScale = 0.8f)
            }
        }
    }
}

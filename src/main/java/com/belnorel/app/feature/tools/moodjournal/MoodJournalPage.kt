/*
 * Shows the mood-note editor for one profile and wires its save path. The page resolves today's
 * day book through rememberMoodStageBook, which uses the cache first and fetches only when there
 * is no cache and a birth time exists. It also picks up any pending note to edit, computes the
 * lanterns and today's forecast from the store, and hosts MoodComposeStage. Saving goes through
 * MoodJournalSaver. Preview profiles never get a forecast, either on the stage or in the saver.
 */
package com.belnorel.app.feature.tools.moodjournal

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.mindtrace.data.MoodForecastEntry
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.mindtrace.toMindTraceProfile
import com.belnorel.app.feature.mindtrace.data.MoodNote
import com.belnorel.app.feature.mindtrace.data.moodOwnerID
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore
import com.belnorel.app.shared.AppLightInteractionStore
import java.util.concurrent.CancellationException

/**
 * 心情留字页面，承载编辑器舞台。
 */
@Composable
fun MoodJournalPage(
    profile: HomeProfile,
    onDismiss: () -> Unit,
    onCreateProfile: () -> Unit = {},
    openMindfulMoment: () -> Unit = {},
    onOpenMindTrace: () -> Unit = {},
    store: MoodJournalStore = MoodJournalStore.shared,
    interactionStore: AppLightInteractionStore = AppLightInteractionStore.shared,
) {
    val book = rememberMoodStageBook(profile, store)
    // Because this is remembered, takePendingEditNote runs only on first composition, so the same
    // note stays the edit target across recompositions.
    val pendingEdit = remember { store.takePendingEditNote() }
    val todayKey = remember { MoodJournalStore.dayKey() }
    // Lanterns are recomputed only when the store's notes or the profile id change. The owner id
    // is derived from both the profile id and the preview flag.
    val lanterns = remember(store.notes, profile.id) {
        MoodStageLogic.lanterns(store, moodOwnerID(profile.id, profile.isPreview))
    }
    // This is not remembered, so it is recomputed on every recomposition and picks up the book
    // once the fetch in rememberMoodStageBook assigns it.
    val savedForecastToday = MoodStageLogic.forecastToday(
        book = book,
        store = store,
        profileID = profile.id,
        todayKey = todayKey,
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep),
        contentAlignment = Alignment.TopStart,
    ) {
        // The key resets the stage's internal state whenever the edit target changes; a brand-new
        // note uses the fixed key "new".
        key(pendingEdit?.id ?: "new") {
            // onOpenMindTrace dismisses this page first and then runs the callback 400 ms later on
            // the main thread.
            MoodComposeStage(
                profile = profile,
                book = book,
                lanterns = lanterns,
                editingNote = pendingEdit,
                forecast = if (profile.isPreview) null else savedForecastToday,
                onClose = onDismiss,
                onSave = { draft ->
                    MoodJournalSaver.save(
                        draft = draft,
                        editing = pendingEdit,
                        profileID = profile.id,
                        isPreview = profile.isPreview,
                        forecast = if (profile.isPreview) null else savedForecastToday,
                        store = store,
                        lightStore = interactionStore,
                    )
                },
                onPreviewClose = onDismiss,
                onOpenMindfulMoment = openMindfulMoment,
                onCreateProfile = onCreateProfile,
                onOpenMindTrace = {
                    onDismiss()
                    postDelayed(400) { onOpenMindTrace() }
                },
            )
        }
    }
}

fun postDelayed(ms: Long, block: () -> Unit) {
    // The block always runs on the main looper, whatever thread calls this, and nothing here
    // cancels it if the caller goes away.
    Handler(Looper.getMainLooper()).postDelayed({ block() }, ms)
}

/**
 * 先取缓存的日书；没有缓存且有出生时间时再拉取，并把结果记入 store。
 */
@Composable
fun rememberMoodStageBook(
    profile: HomeProfile,
    store: MoodJournalStore,
): TodayDayBook? {
    val appSession = LocalAppSession.current
    // Seeding from the cache lets the first frame show a book without waiting. The remember key
    // resets the value when the profile id changes.
    var book by remember(profile.id) { mutableStateOf(cachedBook(profile)) }
    LaunchedEffect(profile.id) {
        // The cache is read again inside the effect, and a hit is recorded as the forecast before
        // any fetch is considered.
        book = cachedBook(profile)
        book?.let { store.rememberForecast(profile.id, it) }
        // No fetch happens when a cached book exists, or when the birth time is null or empty.
        if (book != null) return@LaunchedEffect
        val birth = profile.apiBirthTime ?: return@LaunchedEffect
        if (birth.isEmpty()) return@LaunchedEffect
        try {
            val ensured = TodayReferenceDayBookStore.shared.ensure(
                profile = profile.toMindTraceProfile(),
                session = appSession.userSession.value,
            )
            book = ensured
            store.rememberForecast(profile.id, ensured)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
        }
    }
    return book
}

private fun cachedBook(profile: HomeProfile): TodayDayBook? =
    try {
        // Any exception from the cache read becomes null, so both callers treat it the same as a
        // cache miss.
        TodayReferenceDayBookStore.shared.cached(profile)
    } catch (_: Exception) {
        null
    }

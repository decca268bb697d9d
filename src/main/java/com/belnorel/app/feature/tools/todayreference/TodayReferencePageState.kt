/*
 * Holds the today reference page's UI state, together with the profile, view model, stores and
 * navigation callbacks it was built with. The book and copy text are read again from the view
 * model on every access. The flags and selections are Compose mutable state, so reading them ties
 * recomposition to their changes. Finishing the day's action is saved in the light interaction
 * store under one subject key per dayKey() value and profile. toggleActionDone flips that record
 * and shows seal feedback only when it adds one.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import java.time.Instant

internal class TodayReferencePageState(
    profile: HomeProfile,
    val viewModel: TodayReferenceViewModel,
    val lightStore: AppLightInteractionStore,
    val moodStore: MoodJournalStore,
    val onOpenMoodJournal: () -> Unit,
    val onOpenBiography: () -> Unit,
    val onOpenAlmanac: (Instant?) -> Unit,
    val onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    val onOpenFamilyArchive: () -> Unit,
    val onCreateProfile: () -> Unit,
    val onSelectProfile: (HomeProfile) -> Unit,
) {
    val profile: HomeProfile = profile

    val book get() = viewModel.book
    /**
     * A new TodayCopy is built on every read, wrapping the current book's copy, and the book may
     * be null.
     */
    val cp get() = TodayCopy(viewModel.book?.copy)
    var showsWhy by mutableStateOf(false)
    var showsPastHours by mutableStateOf(false)
    var lightFeedback by mutableStateOf<AppLightFeedback?>(null)
    var gloss by mutableStateOf<BiographyGloss?>(null)
    var openTerm by mutableStateOf<String?>(null)
    var pickedMonth by mutableStateOf<String?>(null)

    /**
     * The key is the same for every action on a given dayKey(), so finishing any one action marks
     * the whole day.
     */
    val actionSubjectID get() = "${AppLightInteractionStore.dayKey()}|completed-any-action"
    fun isActionDone() =
        lightStore.contains(AppLightInteractionKind.TodayAction, profile.id, actionSubjectID)

    fun toggleActionDone(action: TodayDayBook.Action) {
        // A second toggle removes the record. This branch sets no feedback, so any earlier
        // lightFeedback stays as it was.
        if (isActionDone()) {
            lightStore.remove(AppLightInteractionKind.TodayAction, profile.id, actionSubjectID)
        } else {
            lightStore.record(
                AppLightInteractionKind.TodayAction,
                profile.id,
                actionSubjectID,
                action.doText,
                "今日心情 · 今天一件事",
                "completed-any-action",
            )
            // Feedback is set only when recording. Its labels come from the book's copy, with the
            // Chinese strings shown as defaults.
            lightFeedback = AppLightFeedback(
                cp.t("sealLabel", "已落印"),
                cp.t("sealTitle", "今天这一件，算数了"),
                action.doText,
                "checkmark.seal",
            )
        }
    }
}

package com.belnorel.app.feature.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.feature.ask.AskCard
import com.belnorel.app.feature.ask.AskFlow
import com.belnorel.app.feature.ask.AskReadHistory
import com.belnorel.app.feature.ask.AskReadRecord
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val MutableState<HomeProfile?>.deleteConfirmationProfile: HomeProfile?
    get() = this.value

private val MutableState<Boolean>.isDeleting: Boolean
    get() = this.value

private fun MutableState<Boolean>.setDeleting(deleting: Boolean) {
    value = deleting
}

private val MutableState<ShelfKind>.shelfKind: ShelfKind
    get() = this.value

private val MutableIntState.currentShelfIndex: Int
    get() = this.intValue

private val MutableState<Boolean>.isSheetVisible: Boolean
    get() = this.value

private fun MutableState<Boolean>.setSheetVisible(visible: Boolean) {
    value = visible
}

private val MutableState<AskFlow?>.askFlow: AskFlow?
    get() = this.value

private val MutableState<Boolean>.isAskOpen: Boolean
    get() = this.value

private fun MutableState<Boolean>.setAskOpen(open: Boolean) {
    value = open
}

private fun showMessage(onActionMessageChange: (String) -> Unit, value: String) { onActionMessageChange.invoke(value) }

private fun selectProfile(
    currentProfile: HomeProfile,
    session: AppSession,
    onActionMessageChange: (String) -> Unit,
    profile: HomeProfile,
) {
    // Picking the profile that is already current does nothing and shows no message.
    if (profile.id == currentProfile.id) return
    session.selectProfile(profile)
    showMessage(onActionMessageChange, "已切换到" + profile.name)
}

private fun MutableState<HomeProfile?>.requestDeleteProfile(
    profile: HomeProfile,
    session: AppSession,
    onActionMessageChange: (String) -> Unit,
) {
    // A non-null message means deletion is blocked; it is shown instead of the confirmation.
    val unavailableMessage = session.profileDeleteUnavailableMessage(profile)
    if (unavailableMessage != null) {
        showMessage(onActionMessageChange, unavailableMessage)
        return
    }
    setDeleteConfirmationProfile(profile)
}

private fun MutableState<HomeProfile?>.confirmDeleteProfile(
    profile: HomeProfile,
    scope: CoroutineScope,
    isDeletingProfile: MutableState<Boolean>,
    session: AppSession,
    timelineActivityViewModel: HomeTimelineActivityViewModel,
    onActionMessageChange: (String) -> Unit,
) {
    // A second confirmation while a deletion is still running is ignored, so the profile is never
    // deleted twice.
    if (isDeletingProfile.isDeleting) return
    isDeletingProfile.setDeleting(true)
    scope.launch {
        try {
            session.deleteProfile(profile)
            isDeletingProfile.setDeleting(false)
            setDeleteConfirmationProfile(null)
            timelineActivityViewModel.loadIfNeeded(session.userSession.value, true)
            showMessage(onActionMessageChange, "已删除档案")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // On failure the confirmation profile is kept, so the dialog stays open for a retry.
            isDeletingProfile.setDeleting(false)
            // An exception without a message shows an empty string.
            showMessage(onActionMessageChange, e.message ?: "")
        }
    }
}

// Opens the given record together with every record after it; slide cards open in the reader.
private fun MutableState<AskFlow?>.openAskRecord(
    record: AskReadRecord,
    records: List<AskReadRecord>,
    isRecentSource: Boolean,
) {
    val startIndex = records.indexOfFirst { it.id == record.id }
    // A record not found in the list opens nothing.
    if (startIndex < 0) return
    // For records [a, b, c] and record b, the sequence is [b, c].
    val sequence = records.drop(startIndex).map { it.card.asCard }
    val first = sequence.firstOrNull() ?: return
    if (first.slide != null) {
        // The reader gets the whole sequence, and its loader supplies no further cards.
        setAskFlow(
            AskFlow(
                AskFlow.Kind.Reader(
                    sequence,
                    { emptyList<AskCard>() },
                ),
            ),
        )
    } else {
        // Only cards opened from the recent list are written back to the read history.
        if (isRecentSource) AskReadHistory.shared.record(first)
        setAskFlow(AskFlow(AskFlow.Kind.Card(first)))
    }
}

private fun MutableState<AskFlow?>.openRecentAskRecord(record: AskReadRecord, records: State<List<AskReadRecord>>) {
    openAskRecord(record, askRecordsRecent(records), isRecentSource = true)
}

private fun MutableState<AskFlow?>.openSavedAskRecord(record: AskReadRecord, records: State<List<AskReadRecord>>) {
    openAskRecord(record, askRecordsSaved(records), isRecentSource = false)
}

package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun readFloat(state: MutableState<Float>): Float = state.value
internal fun writeFloat(state: MutableState<Float>, value: Float) { state.value = value }
internal fun readDialogShown(state: MutableState<Boolean>): Boolean = state.value
internal fun writeDialogShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readStringSet(state: MutableState<Set<String>>): Set<String> = state.value
internal fun readFeedback(state: MutableState<AppLightFeedback?>): AppLightFeedback? = state.value
internal fun readGloss(state: MutableState<BiographyGloss?>): BiographyGloss? = state.value
internal fun readConfirmShown(state: MutableState<Boolean>): Boolean = state.value
internal fun writeConfirmShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readPairBook(state: MutableState<RelationshipPairBook?>): RelationshipPairBook? = state.value
internal fun readSwapShown(state: MutableState<Boolean>): Boolean = state.value
internal fun writeSwapShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readFocus(state: MutableState<RelationshipPairFocus?>): RelationshipPairFocus? = state.value
private fun readJob(state: MutableState<Job?>): Job? = state.value
private fun readCounter(state: MutableIntState): Int = state.intValue
private fun readSwapPending(state: MutableState<Boolean>): Boolean = state.value
private fun writeSwapPending(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readPickerOpen(state: MutableState<Boolean>): Boolean = state.value
private fun writePickerOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun canSwitchPartner(
    stateValue: RelationshipPairViewModel.Mode,
    profiles: List<HomeProfile>,
    book: RelationshipPairBook
): Boolean = when {
    // A demo book never allows switching, whatever the mode.
    book.isDemo -> false
    stateValue != RelationshipPairViewModel.Mode.Pair -> false
    profiles.isEmpty() -> false
    else -> true
}

internal fun canOpenBiographies(
    mode: RelationshipPairViewModel.Mode,
    anchor: HomeProfile?,
    book: RelationshipPairBook
): Boolean = !book.isDemo && mode == RelationshipPairViewModel.Mode.Pair && anchor != null

internal fun reload(
    scope: CoroutineScope,
    viewModel: RelationshipPairViewModel,
    profile: HomeProfile,
    session: AppSession,
    force: Boolean = false,
    preferDemo: Boolean = false
) {
    scope.launch {
        // The user session is read when the coroutine runs, not when reload is called.
        viewModel.load(profile, session.userSession.value, force, preferDemo)
    }
}

internal fun showInPicture(
    scope: CoroutineScope,
    jobState: MutableState<Job?>,
    counterState: MutableIntState,
    focusState: MutableState<RelationshipPairFocus?>,
    kind: RelationshipPairFocus
) {
    // Cancelling the previous job stops its pending clear from wiping a newer focus early.
    readJob(jobState)?.cancel()
    // The counter rises on every call, even when the same kind is shown again.
    writeCounter(counterState, readCounter(counterState) + 1)
    writeJob(jobState, scope.launch {
        // The focus appears 450 ms after the call and clears 2300 ms later, 2750 ms in all.
        delay(450)
        writeFocus(focusState, kind)
        delay(2300)
        writeFocus(focusState, null)
    })
}

internal fun choosePartner(
    model: RelationshipPairViewModel,
    anchor: HomeProfile,
    partnerProfiles: List<HomeProfile>,
    confirmShownState: MutableState<Boolean>,
    scope: CoroutineScope,
    session: AppSession,
    targetId: String
) {
    // An unknown target id leaves everything unchanged, including the open dialog.
    val target = partnerProfiles.firstOrNull { it.id == targetId } ?: return
    confirmShownState.value = false
    model.choose(target, anchor)
    reload(scope, model, anchor, session)
}

internal fun confirmSwap(
    anchor: HomeProfile,
    session: AppSession,
    model: RelationshipPairViewModel,
    pairModeState: MutableState<Boolean>,
    confirmShownState: MutableState<Boolean>,
    scope: CoroutineScope,
    selfAnchor: HomeProfile,
    partnerAnchor: HomeProfile,
    cacheKey: String,
    changesPairingRule: Boolean,
    newForever: Boolean
) {
    // Making the relation permanent takes precedence; the pairing rule is then not remembered.
    if (newForever) {
        RelationshipPairViewModel.clearRelation(selfAnchor, partnerAnchor)
    } else if (changesPairingRule) {
        RelationshipPairViewModel.remember(cacheKey, selfAnchor, partnerAnchor)
    }
    pairModeState.value = false
    // When the new self is another profile, the session switches profile instead of reloading
    // here.
    if (selfAnchor.id != anchor.id) {
        // The partner is recorded before the session changes profile.
        RelationshipPairViewModel.rememberPartner(partnerAnchor.id, selfAnchor.id)
        session.selectProfile(selfAnchor)
    } else {
        confirmShownState.value = false
        model.choose(partnerAnchor, anchor)
        model.resolveRelation(anchor)
        reload(scope, model, anchor, session)
    }
}

internal fun actionSubject(anchor: HomeProfile?, book: RelationshipPairBook): String =
    RelationshipMatchLogic.actionSubjectId(RelationshipMatchLogic.weekKey(), anchor?.id, book.pairKey)

internal fun toggleActionDone(
    interactionStore: AppLightInteractionStore,
    anchor: HomeProfile,
    copy: TodayCopy,
    anchorProfile: HomeProfile?,
    feedbackState: MutableState<AppLightFeedback?>,
    action: RelationshipPairBook.Action,
    book: RelationshipPairBook
) {
    // The subject id includes the week key, so each new week starts with the action not done.
    val subjectId = actionSubject(anchorProfile, book)
    // A second tap on the same action this week removes the record and shows no feedback.
    if (interactionStore.contains(AppLightInteractionKind.RelationshipAction, anchor.id, subjectId)) {
        interactionStore.remove(AppLightInteractionKind.RelationshipAction, anchor.id, subjectId)
        return
    }
    interactionStore.record(
        AppLightInteractionKind.RelationshipAction,
        anchor.id,
        subjectId,
        action.doText,
        "关系合盘 · ${book.a.name} 和 ${book.b.name} 这周一起做的",
        action.id
    )
    writeFeedback(
        feedbackState,
        AppLightFeedback(
            copy.t("sealLabel", "已落印"),
            copy.t("sealTitle", "这周这一件，两个人一起算数了"),
            action.doText,
            "checkmark.seal"
        )
    )
}

/*
 * Handles the home-care page's user actions: choosing an area, cycling that area's suggested
 * action, toggling the daily completion and the seasonal term task, restoring the selected area
 * once, moving old day-keyed completions to per-area keys, and building the days-left text. Page
 * state lives in Compose `MutableState` and `SnapshotStateMap` objects owned by the caller, and
 * the small private helpers only read or write their `value`. Anything persisted goes through
 * `AppLightInteractionStore` under `AppLightInteractionKind.HomeCareDaily`, keyed by owner and
 * subject ID.
 */
package com.belnorel.app.feature.tools.homecare

import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.Haptics
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.feature.season.SeasonTermContext
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore
import java.time.Instant
import java.util.Date

private fun sliderValue(state: MutableState<Float>): Float = state.value

private fun setSliderValue(state: MutableState<Float>, value: Float) {
    state.value = value
}

private fun getGloss(state: MutableState<HomeCareGloss?>): HomeCareGloss? = state.value

private fun getFeedback(state: MutableState<AppLightFeedback?>): AppLightFeedback? = state.value

private fun getArea(state: MutableState<HomeCareArea>): HomeCareArea = state.value

private fun setArea(state: MutableState<HomeCareArea>, value: HomeCareArea) {
    state.value = value
}

private fun setGloss(state: MutableState<HomeCareGloss?>, value: HomeCareGloss?) {
    state.value = value
}

private fun setFeedback(state: MutableState<AppLightFeedback?>, value: AppLightFeedback?) {
    state.value = value
}

private fun setInstant(state: MutableState<Instant>, value: Instant) {
    state.value = value
}

private fun getInstant(state: MutableState<Instant>): Instant = state.value

private fun isRestoreDone(state: MutableState<Boolean>): Boolean = state.value
private fun setRestoreDone(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * The text goes through `ChineseScript.display` before the view announces it for accessibility.
 */
private fun announce(view: View, description: String) {
    view.announceForAccessibility(ChineseScript.display(description))
}

internal fun select(
    areaState: MutableState<HomeCareArea>,
    glossState: MutableState<HomeCareGloss?>,
    view: View,
    area: HomeCareArea
) {
    // Selecting the area that is already selected does nothing: no haptic, no state write, no
    // announcement.
    if (area == getArea(areaState)) return
    Haptics.selection()
    setArea(areaState, area)
    // An open gloss is dismissed whenever the area changes; the null check skips writing state
    // that is already null.
    if (getGloss(glossState) != null) {
        setGloss(glossState, null)
    }
    announce(view, "已选择${area.title}")
}

internal fun changeAction(
    actionIndexes: SnapshotStateMap<HomeCareArea, Int>,
    segment: HomeCareTimeSegment,
    areaState: MutableState<HomeCareArea>,
    view: View
) {
    // With zero or one action there is nothing to cycle, so the call returns early.
    val count = getArea(areaState).actions.size
    if (count <= 1) return
    // With no stored index, the default for this time segment is used, so the first tap moves one
    // past the default. Example: with count 3 and current 2, next is (2 + 1) % 3 = 0, which wraps
    // to the first action.
    val current = actionIndexes[getArea(areaState)] ?: HomeCareAlmanac.defaultActionIndex(getArea(areaState), segment)
    val next = (current + 1) % count
    Haptics.selection()
    actionIndexes[getArea(areaState)] = next
    announce(view, "已换为${getArea(areaState).actions[next].title}")
}

internal fun toggleCompletion(
    record: AppLightInteractionRecord?,
    store: AppLightInteractionStore,
    ownerID: String,
    clock: () -> Instant,
    action: HomeCareAction,
    seasonTitle: String,
    areaState: MutableState<HomeCareArea>,
    completedAtState: MutableState<Instant>,
    feedbackState: MutableState<AppLightFeedback?>,
    view: View
) {
    // 撤销
    if (record != null) {
        // A non-null record means undo: it is removed by its own subjectID and the function
        // returns with no feedback, no announcement and no change to completedAtState.
        store.remove(AppLightInteractionKind.HomeCareDaily, ownerID, record.subjectID)
        return
    }
    // The clock is read once, so the time segment, subject ID, `occurredAt` and `completedAtState`
    // all share one instant.
    val now = clock()
    val payload = HomeCareCompletionPayload(
        areaID = getArea(areaState).id,
        actionID = action.id,
        timeSegment = HomeCareTimeSegment.current(now).rawValue,
        solarTerm = seasonTitle,
        changeSummary = action.changeSummary,
    )
    // The subject ID comes from `HomeCareLogic.completionSubjectID` for the current area and time,
    // and the title joins the area title with the raw time-segment value.
    store.record(
        kind = AppLightInteractionKind.HomeCareDaily,
        ownerID = ownerID,
        subjectID = HomeCareLogic.completionSubjectID(getArea(areaState), now),
        title = getArea(areaState).title + " · " + payload.timeSegment,
        detail = payload.changeSummary,
        value = payload.encodedValue,
        occurredAt = Date.from(now),
    )
    setInstant(completedAtState, now)
    setFeedback(
        feedbackState,
        AppLightFeedback(
            label = "此处已安",
            title = action.changeSummary,
            message = getArea(areaState).title + "的灯亮了",
            systemImage = "checkmark.seal",
        )
    )
    announce(view, "今天照看了${getArea(areaState).title}，画里这扇窗亮了")
}

internal fun toggleTermTask(
    isDone: Boolean,
    store: AppLightInteractionStore,
    ownerID: String,
    subjectID: String,
    termTitle: String,
    task: HomeCareTermTask,
    context: SeasonTermContext,
    feedbackState: MutableState<AppLightFeedback?>
) {
    // When done, the record under the caller's subjectID is removed; otherwise a record is stored
    // whose value is "term:" followed by the term's raw value. Unlike toggleCompletion, nothing is
    // announced.
    if (isDone) {
        store.remove(AppLightInteractionKind.HomeCareDaily, ownerID, subjectID)
        return
    }
    store.record(
        kind = AppLightInteractionKind.HomeCareDaily,
        ownerID = ownerID,
        subjectID = subjectID,
        title = "$termTitle · 家里一件事",
        detail = task.text,
        value = "term:${context.term.rawValue}",
    )
    setFeedback(
        feedbackState,
        AppLightFeedback(
            label = "已落印",
            title = task.text,
            message = "这个节气的一件事，算数了",
            systemImage = "checkmark.seal",
        )
    )
}

internal fun homeCarePageRestoreSelectionIfNeeded(
    todayCompletions: List<AppLightInteractionRecord>,
    didRestoreSelection: MutableState<Boolean>,
    selectedArea: MutableState<HomeCareArea>
) {
    // The flag is set before decoding, so restore runs at most once per flag even when the list is
    // empty or decoding fails.
    if (isRestoreDone(didRestoreSelection)) return
    setRestoreDone(didRestoreSelection, true)
    // Only the first completion is considered; if its payload does not decode, or its areaID
    // matches no area's rawValue, the selection stays unchanged.
    val payload = todayCompletions.firstOrNull()?.let { HomeCareCompletionPayload.decode(it.value) } ?: return
    val area = HomeCareArea.entries.firstOrNull { it.rawValue == payload.areaID } ?: return
    setArea(selectedArea, area)
}

// 升级迁移：把旧按日 key 的完成，迁到按照料项 key。同一照料项留更新的一条。
internal fun homeCarePageMigrateLegacyCompletions(store: AppLightInteractionStore, ownerID: String) {
    // Old records used today's day key as their subjectID. `filter` builds a new list, so removing
    // records inside the loop does not disturb the iteration.
    val day = AppLightInteractionStore.dayKey()
    val today = store.records.value.filter {
        it.kind == AppLightInteractionKind.HomeCareDaily &&
            it.ownerID == ownerID &&
            it.subjectID == day
    }
    for (record in today) {
        val payload = HomeCareCompletionPayload.decode(record.value) ?: continue
        val area = HomeCareArea.entries.firstOrNull { it.rawValue == payload.areaID } ?: continue
        // Example: day key D and area id A give the key "D|A".
        val key = record.subjectID + "|" + area.id
        val existing = store.item(AppLightInteractionKind.HomeCareDaily, ownerID, key)
        // The record is copied only when no record exists under the new key or the old one is
        // strictly newer; on a tie the existing one stays.
        if (existing == null || record.occurredAt.after(existing.occurredAt)) {
            store.record(
                kind = AppLightInteractionKind.HomeCareDaily,
                ownerID = ownerID,
                subjectID = key,
                title = record.title,
                detail = record.detail,
                value = record.value,
                occurredAt = record.occurredAt,
            )
        }
        // The old record is removed whether or not it was copied, but records skipped by
        // `continue` above stay in the store.
        store.remove(AppLightInteractionKind.HomeCareDaily, ownerID, record.subjectID)
    }
}

internal fun termRemainingText(termName: String, now: Instant, nextTermStart: Instant): String {
    // If there is no next term name, an empty string is put into the text.
    val nextName = SeasonSolarTermCalendar.shared.nextTermName(termName) ?: ""
    val days = HomeCareLogic.daysUntil(now, nextTermStart)
    // Zero and negative day counts also take the "tomorrow" wording. Example: 5 days left gives
    // the second branch with 5.
    return if (days <= 1) {
        "明天就是${nextName}，做不完也不要紧。"
    } else {
        "到${nextName}还有${days}天"
    }
}

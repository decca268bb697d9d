/*
 * Chooses how the newest history record affects the open entry; loading, pending tasks, drafts or
 * an explicit workspace always yield ignore.
 */
package com.belnorel.app.feature.tools.dreamjournal

internal object DreamLatestHistoryPolicy {
    fun decide(
        isLoading: Boolean,
        isTaskPending: Boolean,
        preservesExplicitWorkspace: Boolean,
        hasPendingDraft: Boolean,
        hasAnalysis: Boolean,
        currentTextIsEmpty: Boolean,
        hasReturnResult: Boolean,
        isRecordPanel: Boolean,
        currentRecordID: String?,
        latestRecordID: String,
    ): DreamLatestHistoryDecision =
        if (isLoading || isTaskPending || preservesExplicitWorkspace || hasPendingDraft) {
            DreamLatestHistoryDecision.ignore
        } else if (hasAnalysis) {
            when {
                // With an analysis open, no record ID means nothing to compare; ID "a" against
                // latest "a" only refreshes, while against "b" it applies the latest.
                currentRecordID.isNullOrEmpty() -> DreamLatestHistoryDecision.ignore
                currentRecordID == latestRecordID -> DreamLatestHistoryDecision.refreshCurrentTimestamp
                else -> DreamLatestHistoryDecision.applyLatest
            }
        } else if (currentTextIsEmpty && !hasReturnResult && isRecordPanel) {
            // Otherwise the latest is applied only to an empty record panel that has no return
            // result.
            DreamLatestHistoryDecision.applyLatest
        } else {
            DreamLatestHistoryDecision.ignore
        }
}

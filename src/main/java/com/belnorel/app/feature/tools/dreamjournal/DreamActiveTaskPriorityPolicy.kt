package com.belnorel.app.feature.tools.dreamjournal

/**
 * Decides whether an active task takes priority over the current workspace.
 */
object DreamActiveTaskPriorityPolicy {
    /**
     * Resumes the active task when its trimmed ID is non-empty, otherwise preserves the workspace.
     *
     * @param activeTaskID the in-flight task ID, or null when none.
     * @param currentWorkspaceHasResult whether the current workspace already shows a result.
     */
    @Suppress("UNUSED_PARAMETER") // hasResult does not affect the decision
    fun decide(activeTaskID: String?, currentWorkspaceHasResult: Boolean): DreamActiveTaskPriorityDecision {
        // A whitespace-only ID trims to empty and preserves the workspace; Resume always gets the
        // trimmed ID, so " a1 " resumes "a1".
        val taskID = activeTaskID?.trim()
        return if (!taskID.isNullOrEmpty()) {
            DreamActiveTaskPriorityDecision.Resume(taskID)
        } else {
            DreamActiveTaskPriorityDecision.PreserveWorkspace
        }
    }
}

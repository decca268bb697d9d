package com.belnorel.app.feature.tools.dreamjournal

/**
 * Outcome of the active-task priority decision.
 */
sealed class DreamActiveTaskPriorityDecision {
    /** An active task with this ID must be resumed. */
    data class Resume(val taskID: String) : DreamActiveTaskPriorityDecision()

    /** No active task — the current workspace state is preserved. */
    data object PreserveWorkspace : DreamActiveTaskPriorityDecision()
}

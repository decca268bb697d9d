/*
 * Turns toggleCause into a one-argument callback that closes over the shared selected-cause set,
 * coroutine scope, hint job and hint text for every cause it is given.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.runtime.MutableState
import com.belnorel.app.feature.mindtrace.data.MoodCause
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

private fun causeToggleAction(
    causes: MutableState<Set<MoodCause>>,
    scope: CoroutineScope,
    hintJob: MutableState<Job?>,
    hint: MutableState<String?>,
): (MoodCause) -> Unit = { cause ->
    toggleCause(causes, scope, hintJob, hint, cause)
}

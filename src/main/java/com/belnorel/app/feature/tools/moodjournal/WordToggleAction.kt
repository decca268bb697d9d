/*
 * Builds a one-argument callback that forwards each word to toggleWord, together with the shared
 * word set, scope, hint job and hint state.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

private fun wordToggleAction(
    words: MutableState<Set<String>>,
    scope: CoroutineScope,
    hintJob: MutableState<Job?>,
    hint: MutableState<String?>,
): (String) -> Unit = { word ->
    toggleWord(words, scope, hintJob, hint, word)
}

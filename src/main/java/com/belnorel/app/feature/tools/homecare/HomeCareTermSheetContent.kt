/*
 * Renders the sheet for the current term's task as a composable lambda object. Each composition
 * builds a remaining-time note from now, the term name and the next term's start. It then passes
 * the task, its done flag, a remembered toggle callback and the untouched how-to callback to
 * HomeCareTermSheet. The toggle logs an analytics click and calls toggleTermTask with the flag,
 * store, IDs, task, context and feedback state.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.feature.season.SeasonTermContext
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionStore

import java.time.Instant

internal class HomeCareTermSheetContent(
    private val termName: String,
    private val termTask: HomeCareTermTask,
    private val isTermTaskDone: Boolean,
    private val context: SeasonTermContext,
    private val lightStore: AppLightInteractionStore,
    private val ownerID: String,
    private val termSubjectID: String,
    private val onOpenSeasonLifestyle: () -> Unit,
    private val now: MutableState<Instant>,
    private val lightFeedback: MutableState<AppLightFeedback?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Because now.value is read here, each update to now recomposes this content and
        // recomputes the note.
        val remainingText = termRemainingText(
            termName = termName,
            now = now.value,
            nextTermStart = context.nextTermStart,
        )
        // isTermTaskDone is one of the keys, so once the content is rebuilt with a flipped flag,
        // the callback passes the current state to toggleTermTask instead of the value captured
        // earlier.
        val onToggleTermTask = remember(
            isTermTaskDone,
            lightStore,
            ownerID,
            termSubjectID,
            termName,
            termTask,
            context,
        ) {
            {
                Analytics.click("term_sheet_toggle_term_task")
                toggleTermTask(
                    isDone = isTermTaskDone,
                    store = lightStore,
                    ownerID = ownerID,
                    subjectID = termSubjectID,
                    termTitle = termName,
                    task = termTask,
                    context = context,
                    feedbackState = lightFeedback,
                )
            }
        }

        HomeCareTermSheet(
            termName = termName,
            task = termTask,
            done = isTermTaskDone,
            note = remainingText,
            onToggleDone = onToggleTermTask,
            onOpenHowTo = onOpenSeasonLifestyle,
        )
    }
}

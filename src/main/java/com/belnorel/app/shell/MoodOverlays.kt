/*
 * Places two caller-supplied composables, the mood compose stage and the mood memoir, each behind
 * its own presentation flag read from the shared controller. Both composables receive that same
 * controller.
 */
package com.belnorel.app.shell

import androidx.compose.runtime.Composable

import com.belnorel.app.shared.AppPresentationOverlay

/** Mood compose stage + memoir sheets. Each presents via
 *  [AppPresentationOverlay]. */
internal class MoodOverlays(
    private val controller: HomeShellController,
    private val moodComposeStage: @Composable (HomeShellController) -> Unit,
    private val moodMemoir: @Composable (HomeShellController) -> Unit,
) {
    @Composable
    fun Content() {
        // The two flags are checked separately, and nothing here stops both from being true at
        // once.
        AppPresentationOverlay(controller.isMoodComposeStagePresented) {
            moodComposeStage(controller)
        }
        AppPresentationOverlay(controller.isMoodMemoirPresented) {
            moodMemoir(controller)
        }
    }
}

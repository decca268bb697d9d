/*
 * Draws the chip that toggles inferred entries, shown as selected while model.showInferred is
 * true.
 */
package com.belnorel.app.feature.mindtrace.ui

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable

@SuppressLint("ComposableNaming")
internal class CalendarSheetMoodChipContent(
    private val model: MindTracePageModel,
) {
    @Composable operator fun invoke() {
    // The label depends on profile.isPreview, so preview profiles see a different caption.
    MoodWordChip(
        text = if (model.profile.isPreview) "示例推演" else "日书推演",
        selected = model.showInferred,
        onClick = { model.toggleShowInferred() },
    )
    }
}

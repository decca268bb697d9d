/*
 * Wraps TodayMood as a content object that is invoked with no arguments and passes the page model
 * and reader through unchanged.
 */
package com.belnorel.app.feature.mindtrace.ui

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import com.belnorel.app.feature.mindtrace.data.MindTraceReader

@SuppressLint("ComposableNaming")
internal class TodaySheetMoodContent(
    private val model: MindTracePageModel,
    private val reader: MindTraceReader,
) {
    @Composable operator fun invoke() {
    TodayMood(model, reader)
    }
}

/*
 * Wraps QuickComposer as an invocable content object, forwarding the page model, the reader and a
 * width.
 */
package com.belnorel.app.feature.mindtrace.ui

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.belnorel.app.feature.mindtrace.data.MindTraceReader

@SuppressLint("ComposableNaming")
internal class TodaySheetQuickContent(
    private val model: MindTracePageModel,
    private val reader: MindTraceReader,
    private val width: Dp,
) {
    @Composable operator fun invoke() {
    // The width is fixed at construction, so a different width needs a new instance.
    QuickComposer(model, reader, width)
    }
}

/*
 * Builds the top bar of the mood album screen, with small private helpers that read and write the
 * MutableState holders for the filter, the page index and the notes. TopBar lays out a full-width
 * row holding a back button, a serif title and a spacer, plus an optional write capsule at the far
 * end. Each button logs an analytics click before it calls the caller's callback.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.MindTraceAnalytics
import com.belnorel.app.feature.mindtrace.data.MoodNote
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.ink.InkTopBarCapsuleButton

/**
 * Internal, so code elsewhere in the module can use the same tag string.
 */
internal const val MOOD_MEMOIR_HALF_MONTH_GRID_TAG = "MoodMemoirHalfMonthGrid"

private fun MutableState<MoodMemoirFilter>.selectedFilter(): MoodMemoirFilter =
    value

private fun MutableState<MoodMemoirFilter>.setMoodFilter(filter: MoodMemoirFilter) {
    value = filter
}

private fun MutableState<Int>.pageIndex(): Int =
    value

private fun MutableState<Int>.setPageIndex(index: Int) {
    value = index
}

private fun MutableState<MoodNote?>.pendingNote(): MoodNote? =
    value

private fun MutableState<MoodNote?>.openedNote(): MoodNote? =
    value

/**
 * The receiver is the page index state, and it is reset after the filter is written: on page 3,
 * switching the filter leaves the page at 0.
 */
private fun MutableState<Int>.resetFilterAndPage(
    filter: MoodMemoirFilter,
    selectedFilter: MutableState<MoodMemoirFilter>
) {
    selectedFilter.setMoodFilter(filter)
    setPageIndex(0)
}

@Composable
internal fun TopBar(
    topInset: Dp,
    showWriteButton: Boolean,
    onClose: () -> Unit,
    onWrite: () -> Unit
) {
    // The row is AppTopBarMetrics.height plus topInset tall, and the top padding of topInset takes
    // that inset back off, so the content area stays AppTopBarMetrics.height below the inset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(AppTopBarMetrics.height + topInset)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding)
            .padding(top = topInset),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        InkTopBarBackButton(
            onClick = remember(onClose) {
                {
                    MindTraceAnalytics.click("top_bar_close")
                    onClose()
                }
            },
            enabled = true
        )
        MtText(
            text = "心情相册",
            style = TodayType.serif(17f, true),
            color = BiographyStyle.ink
        )
        // The weighted spacer takes the remaining width and pushes the write button to the right
        // edge.
        Spacer(Modifier.weight(1f))
        // When this is false, nothing follows the spacer.
        if (showWriteButton) {
            InkTopBarCapsuleButton(
                text = "记一笔",
                onClick = remember(onWrite) {
                    {
                        MindTraceAnalytics.click("top_bar_write")
                        onWrite()
                    }
                },
                enabled = true
            ) {
                Icon(imageVector = Icons.Outlined.Edit, contentDescription = null)
            }
        }
    }
}

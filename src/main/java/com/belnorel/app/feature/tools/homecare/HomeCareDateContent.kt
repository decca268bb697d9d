/*
 * Renders HomeCareDateBlock as a composable lambda object, passing the segment, the term name, the
 * context's dayInTerm and today's completed areas straight through. Only now is read from state,
 * so a time update recomposes the block. hasAnyLight is passed as darkMode.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.belnorel.app.feature.season.SeasonTermContext

import java.time.Instant

internal class HomeCareDateContent(
    private val segment: HomeCareTimeSegment,
    private val termName: String,
    private val context: SeasonTermContext,
    private val todayCompletedAreas: List<HomeCareArea>,
    private val hasAnyLight: Boolean,
    private val now: MutableState<Instant>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        HomeCareDateBlock(
            segment = segment,
            now = now.value,
            period = termName,
            dayNo = context.dayInTerm,
            litAreas = todayCompletedAreas,
            darkMode = hasAnyLight,
        )
    }
}

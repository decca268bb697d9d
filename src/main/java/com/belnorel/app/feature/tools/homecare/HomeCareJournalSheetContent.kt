/*
 * Wraps HomeCareJournalSheet as composable content. The record list is fixed at construction,
 * while now is read on each composition, so a change to now recomposes the sheet with the new
 * time.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.belnorel.app.shared.AppLightInteractionRecord

import java.time.Instant

internal class HomeCareJournalSheetContent(
    private val recentRecords: List<AppLightInteractionRecord>,
    private val now: MutableState<Instant>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        HomeCareJournalSheet(
            lastEntries = recentRecords,
            now = now.value,
        )
    }
}

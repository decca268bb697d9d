/*
 * Draws a bottom-padded card for the page state's current gloss and gives the card a callback that
 * clears that gloss.
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * AnimatedVisibility 内容：gloss 非空时显示 [ScheduleGlossCard]，其回调将 gloss 清空。
 */
class ScheduleGlossSlot(private val state: ScheduleMemoPageState) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // A null gloss emits nothing; the local copy gives the card a non-null value for this
        // pass.
        val g = state.gloss ?: return
        Box(
            modifier = Modifier.padding(bottom = 24.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            ScheduleGlossCard(g, { state.gloss = null })
        }
    }
}

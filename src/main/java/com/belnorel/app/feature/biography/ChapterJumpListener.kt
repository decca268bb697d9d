/*
 * Binds haptic feedback, the chapter-top map, top inset, density, coroutine scope and scroll state
 * once, so callers hold a plain chapter callback.
 */
package com.belnorel.app.feature.biography

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.Density

import com.belnorel.app.feature.today.BiographyChapter

import kotlinx.coroutines.CoroutineScope

internal class ChapterJumpListener(
    private val haptic: HapticFeedback,
    private val chapterTops: SnapshotStateMap<BiographyChapter, Float>,
    private val topInset: Float,
    private val density: Density,
    private val scope: CoroutineScope,
    private val scrollState: ScrollState,
) : (BiographyChapter) -> Unit {

    /**
     * The map is held by reference, so jump sees whatever chapter tops it holds when the call
     * happens.
     */
    override fun invoke(chapter: BiographyChapter) {
        jump(haptic, chapterTops, topInset, density, scope, scrollState, chapter)
    }
}

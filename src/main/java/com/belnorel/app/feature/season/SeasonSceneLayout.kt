/*
 * Holds shared layout values for the season scene. compactSceneHeight takes 30% of the screen
 * height, clamped to 230–280, so 900 gives 270dp. phase ignores its date.
 */
package com.belnorel.app.feature.season

import androidx.compose.ui.unit.dp
import com.belnorel.app.ink.InkDaylight
import com.belnorel.app.shell.HomeShellMetrics
import java.time.Instant

object SeasonSceneLayout {
    val PAGE_LIFT = 10f.dp
    val CONTENT_BOTTOM = HomeShellMetrics.contentBottomSpacing(true) + 36f.dp

    fun compactSceneHeight(screenHeight: Float) =
        (screenHeight * 0.30f).coerceAtLeast(230f).coerceAtMost(280f).dp

    fun phase(@Suppress("UNUSED_PARAMETER") date: Instant) = InkDaylight.phase()
}

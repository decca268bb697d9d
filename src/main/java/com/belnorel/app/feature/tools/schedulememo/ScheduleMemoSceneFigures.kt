package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.runtime.Composable

import com.belnorel.app.design.localAppContentIsActive
import com.belnorel.app.feature.biography.ink.BiographyInkFigureView

/** Draws a schedule memo figure with the ink painter, animated while the app content is active. */
object ScheduleMemoSceneFigures {
    /**
     * A lambda value, so it can be passed wherever a composable taking a ScheduleFigureSpec is
     * expected.
     */
    val scheduleMemoFigure: @Composable (ScheduleFigureSpec) -> Unit = { spec ->
        BiographyInkFigureView(
            dayMaster = spec.dayMaster,
            width = spec.k,
            phase = spec.phase,
            seed = spec.termIndex,
            animate = localAppContentIsActive.current,
        )
    }
}

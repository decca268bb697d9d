/*
 * Builds a fallback scene model for the today reference view and paints it as a plain sky
 * gradient. makeToday reads the current instant, the daylight phase and the solar-term season,
 * then combines them into an InkPalette. Art reads that palette from the model and draws a
 * three-stop vertical gradient over the whole canvas.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.design.hex
import com.belnorel.app.feature.season.SeasonRuntime
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.ink.InkDaylight
import com.belnorel.app.ink.InkPalette
import java.time.ZoneId
import java.time.ZonedDateTime

object FallbackTodayReferenceSceneSource : TodayReferenceSceneSource {
    override fun makeToday(
        scene: TodayDayBook.Scene?,
        fallbackDayMaster: String,
    ): TodayReferenceSceneModel {
        val timestamp = ZonedDateTime.ofInstant(SeasonRuntime.now(), ZoneId.systemDefault())
        val phase = InkDaylight.phase()
        val season = SeasonSolarTermCalendar.shared.context(timestamp.toInstant())
        val palette = InkPalette(season.term.rawValue, phase)
        // isNight holds only outside the 0.21–0.80 phase band, so phase 0.5 is day and 0.9 is
        // night.
        return Model(
            palette = palette,
            isNight = phase < 0.21 || phase > 0.80,
        )
    }

    @Composable
    override fun Art(
        model: TodayReferenceSceneModel,
        layout: TodayReferenceSceneLayout,
        characterScale: Float,
        deerPose: TodayReferenceDeerPose,
        skyExpansion: Double,
        modifier: Modifier,
    ) {
        // Only this object's private Model carries a palette. Any other TodayReferenceSceneModel
        // yields null here, and the gradient falls back to the fixed hex colours below.
        val palette = (model as? Model)?.palette
        Canvas(modifier.fillMaxSize()) {
            // The gradient runs from the top edge to the full canvas height, sky top through sky
            // mid to paper.
            drawRect(
                brush = Brush.verticalGradient(
                    listOf(
                        palette?.skyTop?.color ?: hex("B9B5C8"),
                        palette?.skyMid?.color ?: hex("E6DDD6"),
                        palette?.paper?.color ?: hex("EFE9DD"),
                    ),
                    startY = 0f,
                    endY = size.height,
                ),
            )
        }
    }

    /**
     * Private, so the palette-bearing model can only come from makeToday. inkSkyTop reads the
     * palette's sky top on each access.
     */
    private class Model(
        val palette: InkPalette,
        override val isNight: Boolean,
    ) : TodayReferenceSceneModel {
        override val inkSkyTop: Color
            get() = palette.skyTop.color
    }
}

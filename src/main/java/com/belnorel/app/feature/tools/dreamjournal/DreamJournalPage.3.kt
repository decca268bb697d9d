package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.SeasonChineseCalendar
import java.time.Instant

// The date block of the dream journal page: two stacked copies of the date content with
// different shadows, showing the month/day, weekday, lunar text and the day/night label.
// Members used here that are declared elsewhere in the file:
//   fun dreamTextShadow(color: Color, radius: Float, density: Float): Shadow
//   fun monthDay(instant: Instant, id: ZoneId? = null): String
//   fun weekday(instant: Instant, id: ZoneId? = null): String
@Composable
private fun DateBlock(instant: Instant, isDay: Boolean, modifier: Modifier) {
    // Read once and passed to both shadows so the two layers scale alike.
    val density = LocalDensity.current.density
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Wide glow layer, hidden from accessibility so the date is announced only once.
        DateBlockContent(
            instant = instant,
            isDay = isDay,
            shadow = dreamTextShadow(
                color = BiographyStyle.paperDeep.copy(alpha = 0.70f),
                radius = 10f,
                density = density,
            ),
            modifier = Modifier.clearAndSetSemantics {},
        )
        // Drawn after the glow layer, so the Box paints it on top. It keeps its semantics, so this
        // is the copy accessibility reads.
        DateBlockContent(
            instant = instant,
            isDay = isDay,
            shadow = dreamTextShadow(
                color = BiographyStyle.paperDeep.copy(alpha = 0.90f),
                radius = 3f,
                density = density,
            ),
            modifier = Modifier,
        )
    }
}

/**
 * Both layers call this with the same instant and isDay, and only the shadow and modifier differ.
 * The layout must stay identical between them, or the glow will not line up under the sharp text.
 */
@Composable
private fun DateBlockContent(
    instant: Instant,
    isDay: Boolean,
    shadow: Shadow,
    modifier: Modifier,
) {
    // Applies this layer's shadow to a text style.
    fun glowStyle(style: TextStyle): TextStyle = style.copy(shadow = shadow)

    // Bottom alignment sets the day/night label level with the bottom of the column, which is the
    // lunar line.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Weight 1 gives the date column all width the gap and label leave, which keeps the
        // day/night label at the right edge.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            // The 14sp weekday sits level with the bottom of the 26sp month/day.
            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = monthDay(instant),
                    color = BiographyStyle.ink,
                    softWrap = false,
                    maxLines = 1,
                    style = glowStyle(
                        style = TodayType.serif(26f, bold = true),
                    ),
                )
                Text(
                    text = weekday(instant),
                    modifier = Modifier.alpha(0.85f),
                    color = BiographyStyle.ink,
                    softWrap = false,
                    maxLines = 1,
                    style = glowStyle(
                        style = TodayType.serif(14f),
                    ),
                )
            }
            Text(
                text = SeasonChineseCalendar.lunarText(instant),
                modifier = Modifier.alpha(0.9f),
                color = BiographyStyle.ink,
                maxLines = 1,
                style = glowStyle(
                    style = TodayType.serif(13f),
                ),
            )
        }
        // Fixed 12dp gap so the label never touches the date column.
        Box(modifier = Modifier.width(12.dp))
        Text(
            text = if (isDay) "天亮" else "夜里",
            color = BiographyStyle.ink,
            softWrap = false,
            maxLines = 1,
            style = glowStyle(
                style = TodayType.serif(18f, bold = true).copy(letterSpacing = 3.sp),
            ),
        )
    }
}

/*
 * Compose helpers for an almanac screen: a pill-shaped skeleton bar, a shimmer modifier that
 * sweeps a white band over whatever it decorates, an 18dp day/night glyph drawn on a Canvas, a
 * bordered seal showing a branch string with an optional animal caption, and a link row of two
 * short lines around a filled circle labelled 冲. The pieces share no state. Callers compose them,
 * for example by chaining almanacShimmer onto a skeleton bar. Sizes and colours switch on the
 * active and compact flags.
 */
package com.belnorel.app.feature.season.almanac

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.Composable
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * A null width makes the bar fill the available width. The corner radius is half the height, so
 * the ends are fully round: a 12dp bar gets a 6dp radius.
 */
@Composable
internal fun AlmanacSkeletonBar(
    width: Dp? = null,
    height: Dp = 12.dp,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so padding the caller adds sits outside the fixed width
    // and height.
    Box(
        modifier = modifier
            .then(if (width != null) Modifier.width(width) else Modifier.fillMaxWidth())
            .height(height)
            .background(
                BiographyStyle.ink.copy(alpha = 0.08f),
                ContinuousRoundedRectShape(height / 2),
            ),
    )
}

/**
 * A horizontal light sweep across a skeleton block; returns the modifier unchanged when inactive.
 */
internal fun Modifier.almanacShimmer(isActive: Boolean): Modifier =
    if (!isActive) {
        // Returning the receiver means no infinite transition is created, so nothing animates
        // while inactive.
        this
    } else {
        composedShimmer()
    }

/**
 * composed gives each place this modifier is used its own remembered transition.
 */
private fun Modifier.composedShimmer(): Modifier = composed {
    val transition = rememberInfiniteTransition(label = "almanacShimmer")
    // Phase runs linearly from -0.6 to 1 every 1400 ms and then restarts. At -0.6 the band spans
    // -0.6w to 0, just off the left edge. At 1 it spans w to 1.6w, off the right edge, so each
    // sweep starts and ends unseen.
    val phase by transition.animateFloat(
        initialValue = -0.6f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1400, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "phase",
    )

    // Offscreen compositing keeps SrcAtop blending against this layer only, so the band lights
    // only pixels the content drew, such as the bar's rounded shape, and not the transparent
    // corners or what lies behind.
    graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            drawContent()
            // For example, at width 200px and phase 0.5 the band runs from 100 to 220px, with its
            // 0.6-alpha peak at 160px.
            val bandWidth = size.width * 0.6f
            val bandStart = size.width * phase
            drawRect(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0f),
                        Color.White.copy(alpha = 0.6f),
                        Color.White.copy(alpha = 0f),
                    ),
                    startX = bandStart,
                    endX = bandStart + bandWidth,
                ),
                blendMode = BlendMode.SrcAtop,
            )
        }
}

/** 昼：茜红圆 + 8 道光芒 / 夜：月牙。 */
@Composable
internal fun AlmanacDayToneGlyph(isDay: Boolean, modifier: Modifier = Modifier) {
    // Drawing units are px, so each dp measure is multiplied by density.
    Canvas(modifier = modifier.size(18.dp)) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        if (isDay) {
            val c = BiographyStyle.vermilion
            drawCircle(color = c.copy(alpha = 0.92f), radius = 4f * density, center = Offset(cx, cy))
            // Eight rays at 45° steps run from 5.8dp to 8dp from the centre, leaving a gap around
            // the 4dp disc.
            for (i in 0 until 8) {
                // Screen y grows downward, so i = 2 gives PI/2, a ray pointing straight down.
                val ang = i * PI / 4
                val ray = Path().apply {
                    moveTo(
                        cx + cos(ang).toFloat() * (5.8f * density),
                        cy + (5.8f * density) * sin(ang).toFloat(),
                    )
                    lineTo(
                        cx + cos(ang).toFloat() * (8f * density),
                        cy + (8f * density) * sin(ang).toFloat(),
                    )
                }
                drawPath(
                    path = ray,
                    color = c.copy(alpha = 0.7f),
                    style = Stroke(width = 1.2f * density, cap = StrokeCap.Round),
                )
            }
        } else {
            // The layer isolates the moon, so DstOut erases only the disc drawn inside it and not
            // anything painted beneath the Canvas.
            drawIntoCanvas { canvas ->
                canvas.saveLayer(
                    bounds = Rect(Offset.Zero, size),
                    paint = Paint(),
                )
                // This draws the full 5.6dp disc that the next circle carves into.
                drawCircle(
                    color = BiographyStyle.ink.copy(alpha = 0.6f),
                    radius = 5.6f * density,
                    center = Offset(cx, cy),
                )
                // Cut the crescent out of the disc with an offset circle.
                drawCircle(
                    color = Color.Black,
                    radius = 5.2f * density,
                    center = Offset(cx - 1.4f * density + 5.2f * density, cy - 6.6f * density + 5.2f * density),
                    blendMode = BlendMode.DstOut,
                )
                // Restoring composites the carved layer back onto the canvas.
                canvas.restore()
            }
        }
    }
}

/**
 * Active switches the border, fill and branch text to vermilion. Compact shrinks the box from 50
 * to 36dp, the corners from 10 to 8dp and the fonts from 24/11 to 19/10. The animal caption is
 * omitted when its string is empty.
 */
@Composable
internal fun AlmanacClashSeal(
    branch: String,
    animal: String,
    active: Boolean,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(if (compact) 2.dp else 3.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // An inactive seal gets a transparent fill, so only this ring outlines it.
        val ring = if (active) BiographyStyle.vermilion.copy(alpha = 0.45f) else BiographyStyle.ink3.copy(alpha = 0.7f)
        val shape = ContinuousRoundedRectShape(if (compact) 8.dp else 10.dp)
        Box(
            modifier = Modifier
                .size(if (compact) 36.dp else 50.dp)
                .background(
                    if (active) BiographyStyle.vermilion.copy(alpha = 0.07f) else Color.Transparent,
                    shape,
                )
                .border(1.dp, ring, shape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = branch,
                color = if (active) BiographyStyle.vermilion else BiographyStyle.ink2,
                style = TodayType.serif(if (compact) 19f else 24f, true),
            )
        }
        if (animal.isNotEmpty()) {
            Text(
                text = animal,
                color = BiographyStyle.ink3,
                style = TodayType.serifFixed(if (compact) 10f else 11f),
            )
        }
    }
}

@Composable
internal fun AlmanacClashLink(
    active: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The bottom padding is 14dp when active and 17dp otherwise.
    val bottomPadding = if (active) 14.dp else 17.dp
    // The lines and circle add up to 5+20+5 = 30dp across when active and 7+26+7 = 40dp when
    // inactive.
    Row(
        modifier = modifier.padding(bottom = bottomPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 短横线 -- 茜红 45%
        Box(
            modifier = Modifier
                .width(if (active) 5.dp else 7.dp)
                .height(1.dp)
                .background(BiographyStyle.vermilion.copy(alpha = 0.45f)),
        )
        // 冲 圆 -- 茜红底
        Box(
            modifier = Modifier
                .size(if (active) 20.dp else 26.dp)
                .background(BiographyStyle.vermilion.copy(alpha = 0.92f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The label size follows the circle: 11 in the 20dp circle and 13 in the 26dp one.
            Text(
                text = "冲",
                color = hex("FFF3E6"),
                style = TodayType.serifFixed(if (active) 11f else 13f, true),
            )
        }
        // 短横线 --
        Box(
            modifier = Modifier
                .width(if (!active) 7.dp else 5.dp)
                .height(1.dp)
                .background(BiographyStyle.vermilion.copy(alpha = 0.45f)),
        )
    }
}

package com.belnorel.app.feature.today

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.hex
import com.belnorel.app.feature.mindtrace.calendar.moodYearGridTint
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import kotlinx.coroutines.delay
import kotlin.math.sin

// Click handlers of the first-visit lamp card; each one only acts while the card is interactive.
internal fun onLampCardCreateProfile(onCreateProfile: () -> Unit, interactive: MutableState<Boolean>) {
    if (interactive.value) {
        Analytics.click("today_first_lamp_card_create_profile")
        onCreateProfile()
    }
}

internal fun onLampCardBrowse(onBrowse: () -> Unit, interactive: MutableState<Boolean>) {
    if (interactive.value) {
        Analytics.click("today_first_lamp_card_browse")
        onBrowse()
    }
}

internal fun onLampCardRefine(onRefine: () -> Unit, interactive: MutableState<Boolean>) {
    if (interactive.value) {
        Analytics.click("today_first_lamp_card_refine")
        onRefine()
    }
}

/**
 * Lamp artwork: a mood-tinted bloom on the ground, three faint ground lines, and the lantern
 * that slides in, grows to full size and gently sways.
 */
@Composable
internal fun TodayFirstLampArt(
    level: MoodLevel,
    lit: Boolean,
    reduceMotion: Boolean,
    modifier: Modifier,
) {
    val tint = moodYearGridTint(level.rawValue)
    val ink = hex("5A3E2B")

    // Arrival factor 0..1 (eased out); the lamp arrives once and settles.
    // Reduce Motion starts settled.
    val arrived = remember { Animatable(if (reduceMotion) 1f else 0f) }
    // Keyed on Unit, so a later change of reduceMotion does not restart the arrival.
    LaunchedEffect(Unit) {
        if (!reduceMotion) {
            arrived.animateTo(1f, tween(durationMillis = 900, easing = easeOut))
        }
    }
    // The glow follows `lit`.
    val lamp by animateFloatAsState(
        targetValue = if (lit) 1f else 0f,
        animationSpec = tween(if (reduceMotion) 0 else 600, easing = easeOut),
        label = "lit",
    )

    // Seconds since start, ticking about every 41 ms while motion is allowed.
    var t by remember { mutableStateOf(0.0) }
    if (!reduceMotion) {
        LaunchedEffect(Unit) {
            val start = System.nanoTime()
            while (true) {
                // Waiting for a frame stops the clock while no frames are drawn; the delay caps
                // updates near 24 per second.
                withFrameNanos { }
                t = (System.nanoTime() - start) / 1e9
                delay(41)
            }
        }
    }

    Canvas(modifier) {
        val w = size.width
        val h = size.height

        // Bloom alpha runs from 0.18 unlit to 0.55 lit, so the glow never fully disappears.
        val bloom = lamp * 0.37f + 0.18f
        val cy = h / 2f
        val cx = w / 2f
        scale(scaleX = 1f, scaleY = 1f) {
            // Flattened radial bloom on the ground below the lamp.
            val groundY = cy + h * 0.3f
            // Squashing to about 15% height turns the 53 dp circle into an ellipse roughly 8 dp
            // tall.
            scale(1f, 0.1521739f, pivot = Offset(cx, groundY)) {
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(tint.copy(alpha = bloom), tint.copy(alpha = 0f)),
                        center = Offset(cx, groundY),
                        radius = 46.dp.toPx() + 7.dp.toPx(),
                    ),
                    radius = 46.dp.toPx() + 7.dp.toPx(),
                    center = Offset(cx, groundY),
                )
            }
        }

        // Three faint ground lines, wider and lighter towards the bottom.
        val rayWidths = listOf(120f, 176f, 232f)
        // Alphas are 0.13, 0.10 and 0.07; lines sit at 0.34h, 0.425h and 0.51h, centred on their 1
        // dp thickness.
        for (i in 0..2) {
            val rayWidth = rayWidths[i].dp.toPx()
            drawRoundRect(
                color = hex("2C3A44", 0.13f - i * 0.03f),
                topLeft = Offset(cx - rayWidth / 2f, cy + (0.085f * i + 0.34f) * h - 0.5.dp.toPx()),
                size = androidx.compose.ui.geometry.Size(rayWidth, 1.dp.toPx()),
                cornerRadius = CornerRadius(0.5.dp.toPx()),
            )
        }

        // Arrival: grows from 70% to full size and slides in from the left.
        // The bob and sway run on the clock.
        val arrival = arrived.value
        val lampScale = 0.3f * arrival + 0.7f
        // Once arrived, or under Reduce Motion, the lamp sits centred; at arrival 0 it starts 28%
        // of the width to the left, e.g. -112 px on a 400 px canvas.
        val slide = if (arrival >= 1f || reduceMotion) 0f
                else (-w * 0.28f * (1f - arrival))
        // Bob stays between -8.2 and -3.8 dp, so the lantern always hangs above centre; with
        // Reduce Motion t stays 0 and it rests at -6 dp.
        val bob = (sin(t * 1.4) * 2.2 - 6.0).toFloat().dp.toPx()
        val wobble = (sin(t * 1.1) * 1.6).toFloat()

        // The pivot moves with slide and bob, so the sway and the scale turn about the lantern
        // itself, not the canvas.
        val pivot = Offset(cx + slide, cy + bob)
        rotate(wobble, pivot) {
            scale(lampScale, lampScale, pivot) {
                drawLantern(pivot, lamp, tint, ink)
            }
        }
    }
}

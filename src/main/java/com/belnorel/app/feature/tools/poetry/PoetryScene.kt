/*
 * Draws a layered ink-painted poetry scene at a fixed size and keeps its animated layer ticking. A
 * geometry object is remembered from the scene inputs and supplies the positions, palette and draw
 * routines for every layer. The layers are stacked inside one Box, bottom to top: backdrop, moon,
 * static scenery, deer, the time-driven layer, a weather overlay and a vignette. One coroutine
 * writes a seconds value into a shared state, and only the animated layer reads it. `poetrySkyTop`
 * exposes the same palette's sky-top colour to callers outside the scene.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.design.LocalAppContentIsActive
import com.belnorel.app.feature.biography.groundedPosition
import com.belnorel.app.feature.biography.paintInk
import com.belnorel.app.feature.biography.ink.BiographyInkBackdrop
import com.belnorel.app.feature.biography.ink.BiographyInkBackdropSpec
import com.belnorel.app.feature.biography.ink.BiographyInkDeerView
import com.belnorel.app.feature.biography.ink.BiographyInkMist
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.shared.rememberReduceMotion

// Unix time of 2001-01-01T00:00:00Z; the animation clock counts seconds from it.
private const val REFERENCE_DATE_EPOCH_SECONDS = 978_307_200.0

/** Sky-top colour of the ink palette for the scene's term index and day phase. */
fun poetrySkyTop(spec: PoetrySceneSpec, dayPhase: Double): Color =
    InkPalette(PoetrySceneGeometry.inkTermIndex(spec), dayPhase).skyTop.color

/**
 * The spec, seed, size, day phase and lunar day fully determine the geometry. The only value that
 * changes over time is the seconds clock.
 */
@Composable
fun PoetryScene(
    spec: PoetrySceneSpec,
    seed: Int,
    width: Dp,
    height: Dp,
    dayPhase: Double,
    lunarDay: Int,
    modifier: Modifier = Modifier,
) {
    // The geometry is rebuilt only when one of its inputs changes.
    val geometry = remember(spec, seed, width, height, dayPhase, lunarDay) {
        // The raw `Dp` values are passed as plain floats, so the geometry's coordinates are in dp.
        // The deer offset later converts them back with `.dp`.
        PoetrySceneGeometry(
            spec = spec,
            seed = seed,
            width = width.value,
            height = height.value,
            dayPhase = dayPhase,
            lunarDay = lunarDay,
        )
    }
    // This alias of the remembered geometry is what the moon, scenery, deer, animated and vignette
    // layers call into.
    val PoetrySceneGeometry = geometry

    // One shared clock for the animated layer, throttled to ~30fps and
    // frozen at zero when reduce motion is on or the app content is inactive.
    val reduceMotion = rememberReduceMotion()
    val appContentIsActive = LocalAppContentIsActive.current
    // The deer gets `appContentIsActive` directly, so reduce motion stops only this scene clock,
    // not the deer's own animation.
    val animating = !reduceMotion && appContentIsActive
    val secondsState = remember { mutableDoubleStateOf(0.0) }
    // Keying on `animating` cancels the running loop whenever motion is switched off or the app
    // becomes inactive. A fresh loop starts when it turns back on.
    LaunchedEffect(animating) {
        if (!animating) {
            // Resetting to zero makes the animated layer draw a fixed pose at t = 0 while paused,
            // rather than the last time it showed.
            secondsState.doubleValue = 0.0
            return@LaunchedEffect
        }
        // Starting from zero lets the first frame pass the throttle check as soon as frame time
        // exceeds 33 ms.
        var lastFrameNanos = 0L
        while (true) {
            val frameNanos = withFrameNanos { it }
            // 33,333,333 ns is about 1/30 s. At 60 Hz, frames arrive 16.7 ms apart, so roughly
            // every second frame updates the state.
            if (frameNanos - lastFrameNanos >= 33_333_333L) {
                // The value comes from the wall clock, not the frame timestamp, so the animation
                // pose depends on real time. For example, Unix time 978,307,260 gives t = 60.0.
                val nowSeconds = System.currentTimeMillis() / 1000.0 - REFERENCE_DATE_EPOCH_SECONDS
                secondsState.doubleValue = nowSeconds
                lastFrameNanos = frameNanos
            }
        }
    }

    // The palette is read once here and reused by the overcast tint and the vignette.
    val pal = geometry.painter.pal

    // Box children paint in declaration order, so each later layer covers the earlier ones.
    // `clipToBounds` hides anything drawn outside the scene size.
    Box(
        modifier = modifier.size(width, height).clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
        // 0. Ink wash backdrop.
        BiographyInkBackdrop(
            BiographyInkBackdropSpec(
                phase = dayPhase,
                termIndex = geometry.termIndex,
                width = width.value,
                height = height.value,
                horizonY = geometry.horizon,
                sun = geometry.sunPoint,
                fog = geometry.fogLevel,
                frost = if (spec.weather == PoetrySceneSpec.Weather.Frost) 0.90 else 0.0,
                grass = geometry.grassDensity,
                season = geometry.seasonIndex,
                seed = geometry.inkSeed,
            ),
        )

        // 1. Moon.
        Canvas(Modifier.size(width, height)) {
            paintInk { PoetrySceneGeometry.drawMoon(this, PoetrySceneGeometry.painter) }
        }

        // 2. Static scenery.
        Canvas(Modifier.size(width, height)) {
            paintInk { PoetrySceneGeometry.drawStatic(this, PoetrySceneGeometry.painter) }
        }

        // 3. Deer, placed so that its feet stand on the ground line.
        val deerSize = PoetrySceneGeometry.deerSize
        // The deer's foot point and base line are converted into the top-left origin that the
        // offset modifier needs.
        val deerFrameOrigin = groundedPosition(
            x = PoetrySceneGeometry.deerFootX,
            baseY = PoetrySceneGeometry.deerBaseY,
            width = deerSize.width,
            height = deerSize.height,
        )
        // `clearAndSetSemantics` with an empty block hides the deer from accessibility services.
        BiographyInkDeerView(
            lying = spec.deerLying,
            sizeDp = geometry.deerWidth,
            phase = dayPhase,
            termIndex = geometry.termIndex,
            modifier = Modifier
                .offset(x = deerFrameOrigin.x.dp, y = deerFrameOrigin.y.dp)
                .clearAndSetSemantics { },
            animate = appContentIsActive,
        )

        // 4. Time-driven animated layer.
        Canvas(Modifier.size(width, height)) {
            // Reading the state inside the draw lambda means each clock tick redraws only this
            // canvas, not the other layers.
            val t = secondsState.doubleValue
            paintInk { PoetrySceneGeometry.drawAnimated(this, PoetrySceneGeometry.painter, t) }
        }

        // 5. Weather overlay: mist for fog, a faint ink tint for overcast.
        when (spec.weather) {
            PoetrySceneSpec.Weather.Fog -> {
                BiographyInkMist(
                    dayPhase = dayPhase,
                    termIndex = geometry.termIndex,
                    width = width.value,
                    height = height.value,
                    horizonY = geometry.horizon,
                )
            }
            PoetrySceneSpec.Weather.Overcast -> {
                Canvas(Modifier.size(width, height)) {
                    drawRect(pal.ink.c(0.035))
                }
            }
            else -> Unit
        }

        // 6. Vignette.
        Canvas(Modifier.size(width, height)) {
            paintInk { PoetrySceneGeometry.drawVignette(this, pal) }
        }
    }
}

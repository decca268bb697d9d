/*
 * Renders the Today scene inside a BoxWithConstraints. It builds a scene geometry from the
 * available size and stacks layers from back to front: the base, a canvas for sky and interior,
 * the tree, a canvas for lantern, fog, deer and weather, an optional arrival seal, and the bubble
 * and tag overlays. The ticker is drawn last, outside the shifted art box. The canvases, tree,
 * bubble, tag and ticker layers all read the same tState clock, so they stay in step. Compact mode
 * leaves out the interior, deer, seal, bubbles, tags and ticker.
 */
package com.belnorel.app.feature.today.scene

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.EaseInOut
import com.belnorel.app.feature.today.model.TodayBubbleLine
import com.belnorel.app.feature.today.model.TodayPlace
import com.belnorel.app.feature.today.model.TodayTickerItem
import java.time.Instant

/**
 * Holds every input the scene needs, so invoke only needs the constraints scope of the enclosing
 * BoxWithConstraints.
 */
internal class TodaySceneBoxContent(
    private val artFrameHeight: Float?,
    private val topInset: Float,
    private val season: TodaySeasonScene,
    private val compact: Boolean,
    private val tState: MutableDoubleState,
    private val tickerItems: List<TodayTickerItem>,
    private val reduceMotion: Boolean,
    private val deerLies: Boolean,
    private val arrivalSeal: Boolean,
    private val arrivalText: String?,
    private val bubbleSince: Instant?,
    private val bubbleLines: List<TodayBubbleLine>,
    private val bubbleLife: Double,
    private val onTapBubble: () -> Unit,
    private val onTapPlace: (TodayPlace) -> Unit,
    private val isActive: Boolean,
    private val launchSceneFrozen: Boolean,
    private val arrivalSealLanding: Boolean,
    private val startMillis: Long,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val size = Size(scope.maxWidth.value, scope.maxHeight.value)
        // Geometry is rebuilt only when the measured size or artFrameHeight changes, and layers
        // only when season or topInset changes, so recompositions driven by other state reuse
        // them.
        val geometry = remember(size, artFrameHeight) {
            TodaySceneGeometry(size, artFrameHeight)
        }
        val layers = remember(season, topInset) {
            TodaySceneLayers(season, topInset)
        }
        val weather = season.weather
        season.look
        // When artFrameHeight is null the art frame falls back to the full available height.
        val contentH = artFrameHeight ?: size.height
        // Centres the image vertically in the content height; for example, contentH 800 and an
        // image height of 640 give an inset of 80.
        val contentInsetY = (contentH - geometry.imageRect.height) / 2.0f
        // In compact mode the art is shifted up by this amount
        val singaporeScroll = if (compact) {
            // Worked example: image height 1280 and top 0 with inset 0 give scale 2, so 0 + 0 +
            // 336 + 12.67 ≈ 348.67; the result is clamped so the art is never pushed down.
            val scale = geometry.imageRect.height / 640.0f
            (geometry.imageRect.top + contentInsetY + scale * 168.0f - 19.0f * scale * -0.3333333f).coerceAtLeast(0.0f)
        } else {
            0.0f
        }
        Box(modifier = Modifier.fillMaxSize()) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .fixedSizeAtOrigin(size.width, geometry.imageRect.height)
                    .graphicsLayer {
                        // Sizes are dp values taken from maxWidth and maxHeight, so multiplying by
                        // density converts the offset to pixels.
                        translationY = (contentInsetY - singaporeScroll) * density
                        // Offscreen compositing renders the subtree into its own buffer first, so
                        // blending inside the scene works against the scene's own pixels rather
                        // than whatever lies behind it.
                        compositingStrategy = CompositingStrategy.Offscreen
                    }
            ) {
                SceneBase(season, geometry, Size(size.width, contentH), compact)
                // The deer stays still when it is lying down or when motion is reduced; the bubble
                // layer also receives this flag.
                val alive = !deerLies && !reduceMotion
                // Eases from 0 to 1 over 1400 ms when deerLies turns on, and back when it turns
                // off; drawDeer uses the value to blend its lying pose.
                val state = animateFloatAsState(
                    if (deerLies) 1.0f else 0.0f,
                    tween(durationMillis = 1400, easing = EaseInOut),
                    label = "deerLies",
                )
                SceneCanvas { ctx ->
                    val t = tState.doubleValue
                    // Draw order sets stacking, so each later call paints over the earlier ones.
                    layers.drawSky(ctx, geometry, t)
                    layers.drawRays(ctx, size, t)
                    if (!reduceMotion) {
                        layers.drawSkyEvents(ctx, geometry, size, t)
                    }
                    if (!compact) {
                        layers.drawInterior(ctx, geometry, t)
                    }
                }
                SceneTree(season, geometry, layers, tState)
                SceneCanvas { ctx ->
                    val t = tState.doubleValue
                    if (!compact) {
                        layers.drawLantern(ctx, geometry, t)
                        layers.drawGlow(ctx, geometry, t)
                        // Fog is drawn twice around the deer, with false before it and true after
                        // it, so the deer sits between two fog passes.
                        layers.drawFog(ctx, geometry, t, false)
                        layers.drawDeer(ctx, geometry, t, TodayDeerSchedule.pose(t, alive), deerLies, state.value)
                        layers.drawFog(ctx, geometry, t, true)
                    }
                    if (!reduceMotion) {
                        if (weather.hasSnow && !compact) {
                            layers.drawEaveSnow(ctx, geometry, t)
                            layers.drawGroundDrift(ctx, geometry, t)
                        }
                        if (weather.glitter != TodaySceneGlitter.None && !compact) {
                            layers.drawGlitter(ctx, geometry, t)
                        }
                        // Weather amounts at or below 0.01 skip their layer completely; snow uses
                        // the hasSnow flag instead, and falling snow is drawn even in compact
                        // mode.
                        if (weather.leaves > 0.01) {
                            layers.drawLeaves(ctx, size, t)
                        }
                        if (weather.petals > 0.01) {
                            layers.drawPetals(ctx, size, t)
                        }
                        if (weather.hasSnow) {
                            layers.drawSnow(ctx, size, t)
                        }
                        if (weather.rain > 0.01) {
                            layers.drawRain(ctx, geometry, size, t)
                        }
                        if (weather.motes > 0.01) {
                            layers.drawMotes(ctx, size, t)
                        }
                        if (weather.fireflies > 0.01) {
                            layers.drawFireflies(ctx, geometry, t)
                        }
                        if (weather.events.contains(TodaySceneEvent.Lightning)) {
                            layers.drawLightning(ctx, size, t)
                        }
                    }
                }
                if (arrivalSeal && !compact) {
                    // The seal is centred on this fractional scene point by the 0.5 anchors passed
                    // to placedAt.
                    val point = geometry.point(0.372, 0.868)
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .semantics {
                                // Builds the accessibility label from arrivalText plus a fixed
                                // suffix, or from a fixed fallback when arrivalText is null, then
                                // passes it through ChineseScript.display.
                                val visit = arrivalText?.let { it + "\u5165\u9662" } ?: "\u6765\u8fc7"
                                contentDescription = ChineseScript.display("\u9662\u5b50\u91cc\u7559\u7740\u4f60\u7684\u5370\uff1a" + visit)
                            }
                    ) {
                        TodayArrivalSeal(
                            arrivalSealLanding,
                            Modifier.placedAt(point.x, point.y, 0.5f, 0.5f),
                            reduceMotion,
                        )
                    }
                }
                if (!compact) {
                    TodayBubbleLayer(
                        geometry,
                        tState,
                        season,
                        deerLies,
                        alive,
                        bubbleLines,
                        bubbleSince?.let { (it.toEpochMilli() - startMillis) / 1000.0 },
                        bubbleLife,
                        reduceMotion,
                        onTapBubble,
                    )
                    // Tags accept taps only while the scene is active, the launch scene is not
                    // frozen and motion is not reduced.
                    TodayTagsLayer(geometry, tState, onTapPlace, isActive && !launchSceneFrozen && !reduceMotion)
                }
            }
        }
        if (!compact) {
            // Placed outside the translated box, so the ticker is not moved by the content inset
            // or the compact shift, and it is given the full measured size.
            TodayTickerLayer(geometry, size, tState, tickerItems, topInset, reduceMotion)
        }
    }
}

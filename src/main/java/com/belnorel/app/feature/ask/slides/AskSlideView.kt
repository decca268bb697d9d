package com.belnorel.app.feature.ask.slides

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Supplies the alpha applied by [artFade]; fully opaque unless provided.
val LocalAskArtAlpha = compositionLocalOf<() -> Float> { { 1f } }

/** Applies the alpha supplied by [LocalAskArtAlpha] to this element's layer. */
@Composable
fun Modifier.artFade(): Modifier {
    val fade = LocalAskArtAlpha.current
    // The lambda is read inside the layer block, so alpha changes update the layer without
    // recomposing the caller.
    return graphicsLayer { alpha = fade() }
}

/**
 * The fixed editorial canvas every slide is authored in — 360 design points wide and [design]
 * points tall — **scaled** to span the full given [width]. The block reports the scaled
 * footprint; the content itself lays out at design size and is clipped to the design box.
 */
@Composable
fun AskSlideCanvas(
    width: Dp,
    modifier: Modifier = Modifier,
    design: Double = 480.0,
    content: @Composable () -> Unit,
) {
    // For example, width 720 gives scale 2, and with design 480 the height is 480 / 360 × 720 =
    // 960 dp.
    val scale = width.value / 360f
    val height = ((design / 360.0).toFloat() * width.value).dp
    // The outer box exposes the *scaled* footprint; the canvas inside renders at design size
    // then scales up via `graphicsLayer`.
    Box(modifier = modifier.size(width, height)) {
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                // `wrapContentSize` keeps the canvas at its design size whatever the parent's
                // constraints, so `scale` is the only scale.
                .wrapContentSize(Alignment.TopStart, unbounded = true)
                .size(360.dp, design.dp)
                .graphicsLayer {
                    scaleX = scale; scaleY = scale
                    // Scaling about the top-left corner keeps the enlarged canvas aligned with the
                    // outer box. The default centre origin would shift it by half the growth.
                    transformOrigin = TransformOrigin(0f, 0f)
                    // The clip applies to the unscaled 360×[design] bounds before scaling, so
                    // content is cut to the design box.
                    clip = true
                },
        ) { content() }
    }
}

/**
 * A single slide of the Ask carousel: a cover, an item page, or the end card, chosen by
 * [kind] and coloured from [template]'s palette for [pageIndex]. [coverHeight] is the
 * cover's design height; the other slides use 480. [onOpenNote] and [onDownload] are passed
 * to the end card.
 */
@Composable
fun AskSlideView(
    content: AskSlideContent,
    template: AskSlideTemplate,
    pageIndex: Int,
    kind: AskSlideKind,
    modifier: Modifier = Modifier,
    coverBitmap: ImageBitmap? = null,
    coverHeight: Double = 480.0,
    onOpenNote: ((String) -> Unit)? = null,
    onDownload: (() -> Unit)? = null,
) {
    val palette = template.palette(pageIndex)
    // Only the cover takes a custom design height.
    val designHeight = if (kind == AskSlideKind.Cover) coverHeight else 480.0
    Box(modifier = modifier.size(360.dp, designHeight.dp)) {
        when (kind) {
            AskSlideKind.Cover -> AskSlideCover(content, template, palette, coverBitmap, coverHeight)
            is AskSlideKind.Page -> AskSlideBody(content, template.bodyStyle, palette, kind.index, coverBitmap)
            AskSlideKind.Cta -> AskSlideCTA(content, template.bodyStyle, palette, onOpenNote, onDownload)
        }
    }
}

// -------------------------------- Export capture --------------------------------
// Hidden, zero-sized host that renders one slide at the fixed 360-pt geometry and records
// its drawing into a graphics layer.

/**
 * Off-screen capture surface: lays out ONE slide at the 360-wide design geometry under an
 * overridden [density] and records its drawing into [capture]'s graphics layer, so the
 * recorded pixels scale with [density] while the layout stays at design size.
 */
@Composable
fun AskSlideCaptureHost(
    capture: AskSlideCapture,
    modifier: Modifier = Modifier,
    designHeight: Double = 480.0,
    density: Float = 3f,
    content: @Composable () -> Unit,
) {
    // The host takes no space in its parent. The unbounded wrap below still lets the slide lay out
    // at full design size.
    Box(modifier = modifier.size(0.dp)) {
        CompositionLocalProvider(
            LocalDensity provides Density(density, 1f),
        ) {
            Box(
                modifier = Modifier
                    // The slide body keeps its **design** size (it does NOT fillMaxSize);
                    // the capture Density is what resolves it to the export resolution.
                    .wrapContentSize(Alignment.TopStart, unbounded = true)
                    .size(360.dp, designHeight.dp)
                    .drawWithContent { capture.layer.record { this@drawWithContent.drawContent() } },
            ) { content() }
        }
    }
}

/** Remembers an [AskSlideCapture] bound to a remembered graphics layer. */
@Composable
fun rememberAskSlideCapture(): AskSlideCapture {
    val layer = rememberGraphicsLayer()
    // Keyed on the layer, so the capture is rebuilt only when the layer instance changes.
    return remember(layer) { AskSlideCapture(layer) }
}

package com.belnorel.app.ink

import android.graphics.Path
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 100-unit view-box vector seal, drawn in black onto an [InkContext] scaled to the tile width.
 * With a null [tileSize] the tile is square and fills the available width.
 */
@Composable
fun InkIconTile(kind: InkIconKind, modifier: Modifier = Modifier, tileSize: Dp? = 50.dp, highlighted: Boolean = false) {
    // An empty clearAndSetSemantics hides the seal from accessibility services. With a null
    // tileSize, aspectRatio(1f) keeps the canvas square.
    Canvas(modifier = modifier.then(if (tileSize != null) Modifier.size(tileSize) else Modifier.aspectRatio(1f)).clearAndSetSemantics { }) {
        val ctx = InkContext(drawContext.canvas.nativeCanvas, Color.Black)
        // Only the width sets the scale, so a 150 px tile gives s = 1.5 and maps 100 units to 150
        // px on both axes.
        val s = size.width / 100.0
        ctx.scaleBy(s, s)
        InkIconArt.draw(ctx, kind, highlighted)
    }
}

/** Pairs a flat list of coordinates (x0, y0, x1, y1, ...) into points. */
internal fun pl(vararg v: Number): List<InkPoint> =
    (0 until v.size / 2).map { InkPoint(v[it * 2].toDouble(), v[it * 2 + 1].toDouble()) }

/**
 * A new Q is built on every call, so paths never share state.
 */
internal fun path(build: (Q) -> Unit): Path = Q().also(build).path

/**
 * The icon's subject alone, without the tile, in an [iconSize] square; [color] is the context's
 * foreground.
 */
@Composable
fun InkIcon(kind: InkIconKind, iconSize: Dp, color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.size(iconSize).clearAndSetSemantics { }) {
        val ctx = InkContext(drawContext.canvas.nativeCanvas, color)
        val s = size.width / 100.0
        ctx.scaleBy(s, s)
        InkIconArt.draw(ctx, kind, true)
    }
}

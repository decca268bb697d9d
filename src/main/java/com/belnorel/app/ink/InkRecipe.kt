package com.belnorel.app.ink

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageBitmapConfig
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.semantics.clearAndSetSemantics

import com.belnorel.app.feature.today.scene.InkCtx

@Composable
fun InkRecipeArt(name: String, modifier: Modifier = Modifier, variantIndex: Int? = null) {
    // Keyed on name and variantIndex, so the plan is rebuilt only when either changes; a resize
    // reuses it and only repaints the bitmap.
    val plan = remember(name, variantIndex) { InkRecipePlan.make(name, variantIndex) }
    // The recipe is a purely decorative illustration, so its semantics are cleared.
    // The bitmap is built from the measured `size` inside `drawWithCache`, drawn in density-independent
    // units (the canvas is scaled by `density`), and overlaid via `onDrawBehind`.
    Box(modifier.clearAndSetSemantics { }.drawWithCache {
        // Each side is at least 1 px, so a zero-sized layout still gets a valid bitmap; fractional
        // pixels are truncated.
        val bmp = ImageBitmap(size.width.toInt().coerceAtLeast(1), size.height.toInt().coerceAtLeast(1), ImageBitmapConfig.Argb8888)
        val canvas = Canvas(bmp)
        canvas.scale(density, density)
        // Size is given in dp to match the scaled canvas: a 300 px wide box at density 2 paints
        // 150 units wide.
        InkRecipePainter(plan).draw(InkCtx(canvas), Size(size.width / density, size.height / density))
        onDrawBehind { drawContext.canvas.drawImage(bmp, Offset.Zero, Paint()) }
    })
}

// Draws the resolved recipe when the asset resolves to one, else the fallback content.
@Composable
fun InkRecipeVisual(assetName: String, modifier: Modifier = Modifier, variant: String? = null, fallback: @Composable () -> Unit = { GoddessInkVisual() }) {
    val resolved = InkRecipeAssets.resolve(assetName, variant)
    if (resolved != null) InkRecipeArt(resolved.first, modifier, resolved.second) else fallback()
}

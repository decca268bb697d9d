package com.belnorel.app.feature.tools.dreamjournal.art

import android.os.Build
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB
import kotlin.math.sqrt

/**
 * Tons des motifs de rêve en [DreamTone] : encre par défaut et fantôme (blanc).
 */
private val inkTone = DreamTone(InkRGB("4E433C"))
private val ghostTone = DreamTone(InkRGB("FFFFFF"), 0.0, 0.0, 0.0)

/**
 * Dessine le motif de `symbol` en `tone` via un [InkCtx], le viewBox 100×100
 * étant ramené uniformément dans `width`×`height`. `body` reçoit le contexte et
 * le dessin du motif, qu'il peut envelopper (flou, calque alpha…).
 */
fun DrawScope.drawDreamMotif(
    symbol: String,
    tone: DreamTone,
    width: Float,
    height: Float,
    body: (InkCtx, () -> Unit) -> Unit = { _, draw -> draw() },
) {
    val kind = DreamMotifCatalog.kind(symbol)
    val c = drawContext.canvas
    // mapping uniforme (min des côtés) : le viewBox 100×100 garde son ratio,
    // centré dans la zone.
    val side = minOf(width, height)
    val s = side / 100f
    c.save()
    // Example: a 100×60 area gives side 60, an offset of (20, 0) and a scale of 0.6.
    c.translate((width - side) / 2f, (height - side) / 2f)
    c.scale(s, s)
    val ctx = InkCtx(c)
    // `body` runs in viewBox space, after the transform.
    body(ctx) { drawMotif(ctx, kind, tone) }
    c.restore()
}

@Composable
fun InkMotifGlyph(
    symbol: String,
    size: Dp = 34.dp,
    modifier: Modifier = Modifier,
    ghost: Boolean = false,
) {
    Canvas(modifier.size(size).clearAndSetSemantics { }) {
        drawDreamMotif(symbol, if (ghost) ghostTone else inkTone, this.size.width, this.size.height)
    }
}

/**
 * Marge ajoutée de chaque côté du glyphe fantôme : le glyphe est décalé d'autant
 * dans une zone agrandie, pour que son flou ne soit pas rogné par le `Canvas`.
 */
val DreamGhostBleed = 20.dp

/** Glyphe **fantôme** : une lueur floutée en `glowColor` sous le glyphe en `color`. */
@Composable
fun DreamGhostGlyph(
    symbol: String,
    size: Dp,
    color: Color,
    alpha: Float,
    blur: Float,
    glowColor: Color,
    modifier: Modifier = Modifier,
) {
    // Zone du glyphe (`size`) + une marge [DreamGhostBleed] de chaque côté.
    val boxSize = size + DreamGhostBleed * 2
    // The alpha of `color` is dropped here; only the `alpha` parameter fades the glyph.
    val glyphTone = DreamTone(InkRGB(color.red.toDouble(), color.green.toDouble(), color.blue.toDouble()), 0.0, 0.0, 0.0)
    val glowTone = DreamTone(InkRGB(glowColor.red.toDouble(), glowColor.green.toDouble(), glowColor.blue.toDouble()), 0.0, 0.0, 0.0)
    if (Build.VERSION.SDK_INT >= 31) {
        // RenderEffect disponible : deux calques superposés.
        //   • la LUEUR : alpha × alpha de `glowColor`, flou de √(blur² + 25) dp.
        //   • le GLYPHE : alpha seul, flou de `blur` dp s'il est positif.
        Box(modifier.size(boxSize).clearAndSetSemantics { }) {
            Canvas(
                Modifier.fillMaxSize().graphicsLayer {
                    // The glow tone carries RGB only, so the alpha of `glowColor` is applied
                    // through the layer.
                    this.alpha = alpha * glowColor.alpha
                    // Sigmas add in quadrature, so the glow is the glyph blur plus 5dp. For
                    // example, blur 0 gives 5dp and blur 12 gives 13dp. The fallback path below
                    // uses a fixed 5dp glow instead.
                    val b = sqrt(blur * blur + 25f) * density
                    // Decal treats pixels outside the layer as transparent, so edges fade out
                    // instead of smearing.
                    renderEffect = BlurEffect(b, b, TileMode.Decal)
                },
            ) {
                // The bleed offset centres the glyph in the enlarged box, leaving room for the
                // blur to spread.
                translate(DreamGhostBleed.toPx(), DreamGhostBleed.toPx()) {
                    drawDreamMotif(symbol, glowTone, size.toPx(), size.toPx())
                }
            }
            Canvas(
                Modifier.fillMaxSize().graphicsLayer {
                    this.alpha = alpha
                    if (blur > 0f) renderEffect = BlurEffect(blur * density, blur * density, TileMode.Decal)
                },
            ) {
                translate(DreamGhostBleed.toPx(), DreamGhostBleed.toPx()) {
                    drawDreamMotif(symbol, glyphTone, size.toPx(), size.toPx())
                }
            }
        }
    } else {
        // Sans RenderEffect : le flou passe par le `blurSigma` de l'InkCtx et
        // l'alpha par un calque (`saveLayer`) quand il n'est ni plein ni nul.
        Canvas(modifier.size(boxSize).clearAndSetSemantics { }) {
            val sizePx = size.toPx()
            // Converts dp to viewBox units. Example: size 34dp at density 2 gives sizePx 68 and
            // blurScale ≈ 2.94, so a 3dp blur becomes sigma ≈ 8.8 units, which the 0.68 scale
            // brings back to 6px, or 3dp.
            val blurScale = density * 100f / sizePx // dp → unités du viewBox 100×100
            translate(DreamGhostBleed.toPx(), DreamGhostBleed.toPx()) {
                drawDreamMotif(symbol, glowTone, sizePx, sizePx) { ctx, draw ->
                    val glowAlpha = alpha * glowColor.alpha
                    // Near-full alpha skips the costly layer, and near-zero alpha skips drawing
                    // altogether.
                    if (glowAlpha >= 0.999f) {
                        val pb = ctx.blurSigma; val pd = ctx.blend
                        ctx.canvas.save()
                        // The finally block restores the canvas and the ctx state even if draw
                        // throws. This way the glyph pass below starts from the caller's blurSigma
                        // and blend.
                        try { ctx.blurSigma = blurScale * 5f; draw() } finally { ctx.canvas.restore(); ctx.blurSigma = pb; ctx.blend = pd }
                    } else if (!(glowAlpha <= 0.001f)) {
                        val pb = ctx.blurSigma; val pd = ctx.blend
                        // The huge bounds keep the layer from clipping the blurred strokes. The
                        // alpha is applied once to the finished motif, so overlapping strokes
                        // don't darken where they cross.
                        ctx.canvas.saveLayer(Rect(-1e5f, -1e5f, 1e5f, 1e5f), Paint().apply { this.alpha = glowAlpha })
                        try { ctx.blurSigma = blurScale * 5f; draw() } finally { ctx.canvas.restore(); ctx.blurSigma = pb; ctx.blend = pd }
                    }
                }
                drawDreamMotif(symbol, glyphTone, sizePx, sizePx) { ctx, draw ->
                    if (alpha >= 0.999f) {
                        val pb = ctx.blurSigma; val pd = ctx.blend
                        ctx.canvas.save()
                        try { ctx.blurSigma = blur * blurScale; draw() } finally { ctx.canvas.restore(); ctx.blurSigma = pb; ctx.blend = pd }
                    } else if (!(alpha <= 0.001f)) {
                        val pb = ctx.blurSigma; val pd = ctx.blend
                        ctx.canvas.saveLayer(Rect(-1e5f, -1e5f, 1e5f, 1e5f), Paint().apply { this.alpha = alpha })
                        try { ctx.blurSigma = blur * blurScale; draw() } finally { ctx.canvas.restore(); ctx.blurSigma = pb; ctx.blend = pd }
                    }
                }
            }
        }
    }
}

/** Chevron à l'encre tertiaire, retourné si [inverted] ; sans sémantique
 *  d'accessibilité. */
@Composable
fun DreamChevron(inverted: Boolean, size: Dp, modifier: Modifier = Modifier) {
    Canvas(modifier.size(size).clearAndSetSemantics { }) {
        val c = drawContext.canvas
        val side = minOf(this.size.width, this.size.height)
        val s = side / 100f
        c.save()
        c.translate((this.size.width - side) / 2f, (this.size.height - side) / 2f)
        c.scale(s, s)
        chevron(InkCtx(c), dreamTertiaryTone, inverted)
        c.restore()
    }
}

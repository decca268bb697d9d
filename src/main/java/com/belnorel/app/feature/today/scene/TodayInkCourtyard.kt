package com.belnorel.app.feature.today.scene

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin

import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import kotlin.math.hypot
import kotlin.math.max

class TodayInkCourtyard(
    val base: TodaySceneBase,
    val termIndex: Int,
    dim: Double,
    val compact: Boolean = false,
) {
    // dim 取整到 0.05 档
    val dim: Double = swiftRound(dim * 20) / 20

    // 冬季落雪 → Snow（深冬 deep），其余 → Clear
    val p = InkPainter(
        SeasonSceneSpec(
            when (base) {
                TodaySceneBase.Winter -> SeasonSceneSpec.Weather.Snow(false)
                TodaySceneBase.WinterDeep -> SeasonSceneSpec.Weather.Snow(true)
                else -> SeasonSceneSpec.Weather.Clear
            },
        ),
        termIndex,
        1,
        designW,
        designH,
        morning,
    )

    // 材色（按季节与调色板懒算一次）
    val pal: InkPalette get() = p.pal
    private val ink get() = pal.ink
    val snow: Double get() = when (base) {
        TodaySceneBase.Winter -> 0.62
        TodaySceneBase.WinterDeep -> 1.0
        TodaySceneBase.SpringEarly -> 0.2
        else -> 0.0
    }
    private val isSummer: Boolean get() = base == TodaySceneBase.Summer || base == TodaySceneBase.SummerEarly
    private val isAutumn: Boolean get() = base == TodaySceneBase.Autumn || base == TodaySceneBase.AutumnEarly

    /**
     * The threshold 0.3 picks only Winter and WinterDeep; SpringEarly's 0.2 gets the light tint.
     */
    private val wallCol by lazy { InkRGB("F7F1E3").mix(pal.paper, 0.28).mix(pal.wash, if (snow > 0.3) 0.10 else 0.03) }
    private val wallShade by lazy { InkRGB("D5C8AF").mix(pal.mountain, if (snow > 0.3) 0.18 else 0.06) }
    private val roofCol by lazy { InkRGB("4B4741").mix(pal.mountain, 0.14) }
    private val woodCol = InkRGB("7B4F37")
    private val woodDeep = InkRGB("46291D")
    private val stoneCol by lazy { InkRGB("D9D2C2").mix(pal.wash, 0.08) }
    private val snowCol = InkRGB("FBFCFD")
    private val snowShade = InkRGB("B3C0D3")
    private val glowCol = InkRGB("F7CE80")
    private val glowDeep = InkRGB("E8964A")
    private val groundBottomRGB get() = pal.paper.mix(pal.ground, if (base == TodaySceneBase.Winter || base == TodaySceneBase.WinterDeep) 0.16 else 0.2)

    /**
     * Compares the rounded dim, so inputs in one 0.05 step are equal, e.g. 0.61 → 12.2 → 12 → 0.6.
     */
    override fun equals(other: Any?): Boolean {
        return other is TodayInkCourtyard && other.base == base && other.termIndex == termIndex &&
            other.dim == dim && other.compact == compact
    }

    /**
     * Must use the same fields as equals; the painter and colours follow from base and termIndex.
     */
    override fun hashCode(): Int {
        return ((base.hashCode() * 31 + termIndex) * 31 + dim.hashCode()) * 31 + compact.hashCode()
    }

    private fun pt(x: Number, y: Number) = Offset(x.toFloat(), y.toFloat())

    private fun rect(x: Number, y: Number, w: Number, h: Number): Path {
        return inkRectPath(x.toFloat(), y.toFloat(), w.toFloat(), h.toFloat())
    }

    private fun poly(pts: List<Offset>): Path {
        return inkPolyPath(pts)
    }

    private fun lerp(a: Offset, b: Offset, t: Float): Offset {
        return Offset(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t)
    }

    private fun el(c: Offset, rx: Number, ry: Number, rot: Number = 0f): Path {
        return p.ellipse(c, rx.toFloat(), ry.toFloat(), rot.toFloat())
    }

    private fun circ(c: Offset, r: Number): Path {
        return p.circle(c, r.toFloat())
    }

    private fun F(v: Number): Float = v.toFloat()

    private fun line(ctx: InkCtx, a: Offset, b: Offset, w0: Float = 1f, w1: Float = 0.5f, alpha: Double = 0.5, color: InkRGB? = null) {
        val c = color ?: ink
        val pc = lerp(a, b, 0.5f)
        // 中点沿法线微偏，让笔触略带弧度
        val dx = (-(b.y - a.y)).toFloat(); val dy = (b.x - a.x).toFloat()
        // Floors the length so a zero-length segment (a equal to b) gets no bend instead of
        // dividing by zero.
        val n = max(hypot(dx, dy), 0.001f)
        // The midpoint moves 0.35 units along the unit normal, a fixed bend whatever the stroke
        // length.
        p.brush(ctx, listOf(a, Offset(pc.x + dx / n * 0.35f, pc.y + dy / n * 0.35f), b), w0, w1, c.c(alpha))
    }

    private fun outline(ctx: InkCtx, path: Path, alpha: Double = 0.42, lw: Float = 0.8f, color: InkRGB? = null) {
        ctx.stroke(path, (color ?: ink).c(alpha), lw, StrokeCap.Round, StrokeJoin.Round)
    }

    private fun vGrad(top: InkRGB, bottom: InkRGB, y0: Number, y1: Number, ta: Double = 1.0, ba: Double = 1.0) =
        inkLinear(listOf(top.c(ta), bottom.c(ba)), pt(0, y0), pt(0, y1))

    /**
     * Painted back to front: sky, mountains and ground first, grain last over everything.
     */
    fun drawStatic(ctx: InkCtx) {
        drawSky(ctx)
        p.drawMountains(ctx)
        drawFarTrees(ctx)
        drawGround(ctx)
        // One layer faded as a whole keeps overlapping buildings from stacking their alpha, so
        // each covered spot ends at 0.12 opacity.
        if (compact) {
            // 紧凑模式：建筑整层以 compactBuildingOpacity 的不透明度绘制
            val sigma = ctx.blurSigma
            val blend = ctx.blend
            // Bounds far past the design size make the layer cover the whole canvas under any
            // transform.
            ctx.canvas.saveLayer(Rect(-100000f, -100000f, 100000f, 100000f),
                Paint().apply { alpha = compactBuildingOpacity.toFloat() })
            try {
                drawRightWall(ctx); drawMidWalls(ctx); drawPavilion(ctx); drawLeftHouse(ctx)
            } finally {
                ctx.canvas.restore()
                // Restoring these in finally keeps blur and blend changes made while drawing
                // buildings from leaking into later passes, even if a draw throws.
                ctx.blurSigma = sigma
                ctx.blend = blend
            }
        } else {
            drawRightWall(ctx); drawMidWalls(ctx); drawPavilion(ctx); drawLeftHouse(ctx)
        }
        drawGroundDetail(ctx)
        drawDressing(ctx)
        p.drawGrain(ctx)
    }

    companion object {
        const val designW = 360f
        const val designH = 640f

        const val morning = 0.27

        const val sunCenterY = 168f
        const val sunHaloRadius = 40f
        const val sunDiskRadius = 19f

        const val compactBuildingOpacity = 0.12

        /** 天空顶色（早间调色板）。 */
        fun skyTop(termIndex: Int): Color {
            return InkPalette(termIndex, morning).skyTop.color
        }

        /** 地面底色（早间调色板）。 */
        fun groundBottom(base: TodaySceneBase, termIndex: Int): Color {
            val pal = InkPalette(termIndex, morning)
            val snow = when (base) {
                TodaySceneBase.Winter, TodaySceneBase.WinterDeep -> 0.16; TodaySceneBase.SpringEarly -> 0.14; else -> 0.20
            }
            return pal.paper.mix(pal.ground, snow).color
        }
    }
}

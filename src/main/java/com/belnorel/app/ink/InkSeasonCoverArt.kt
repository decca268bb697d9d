/*
 * Draws a season cover in two stages. First, a SeasonInkPainter renders the pentad's scene in a
 * fixed 300 by 214 design space; that space is scaled to cover the target and shifted so the
 * overflow is cropped. Second, a paper-colored vignette and a red seal are painted on top in
 * target pixels. draw saves the canvas state and the context's blur and blend before the scene and
 * restores all three afterwards, so the finishing pass runs unscaled and unclipped. drawFinish and
 * drawSeal are public and can also be called on their own.
 */
package com.belnorel.app.ink

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.feature.season.SeasonPentad
import com.belnorel.app.feature.season.scene.SeasonInkPainter
import com.belnorel.app.feature.season.scene.drawFlora
import com.belnorel.app.feature.season.scene.drawGround
import com.belnorel.app.feature.season.scene.drawMotion
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.feature.today.scene.inkRoundRectPath
import com.belnorel.app.feature.today.scene.inkStops
import kotlin.math.hypot
import kotlin.math.max

/**
 * 节气水墨封面：按候绘制的景等比铺满目标尺寸后裁去多余部分，再叠暗角与印章。
 */
object InkSeasonCoverArt {

    const val designWidth = 300f
    const val designHeight = 214f

    /** 纵向多出的部分中从顶部裁掉的比例。 */
    const val cropTop = 0.12f

    fun draw(
        ctx: InkCtx,
        size: Size,
        pentad: SeasonPentad,
        phase: Double,
    ) {
        // Sizes at or below one pixel in either direction draw nothing.
        if (size.width <= 1f || size.height <= 1f) return

        val sx = size.width / designWidth
        val sy = size.height / designHeight
        // The larger factor makes the design cover the target on both axes, so one axis overflows.
        // For example, a 600 by 214 target gives sx 2, sy 1 and scale 2.
        val scale = max(sx, sy)

        // These are the target's extent in design units. In the example, scaledW is 300 and
        // scaledH is 107, so bottomOverflow is 107 and trimX is 0.
        val scaledH = size.height / scale
        val scaledW = size.width / scale
        val bottomOverflow = max(designHeight - scaledH, 0f)
        val trimX = max(designWidth - scaledW, 0f)

        val painter = SeasonInkPainter(
            pentad.scene,
            pentad.termIndex,
            pentad.houIndex,
            designWidth,
            designHeight,
            phase,
        )

        // blurSigma and blend are captured here and put back in finally, together with the canvas
        // state, even if a drawing step throws.
        val savedBlur = ctx.blurSigma
        val savedBlend = ctx.blend
        ctx.canvas.save()
        try {
            // The clip is set before scaling, so it is in target pixels, while the translate that
            // follows the scale is in design units.
            ctx.clip(inkRectPath(0f, 0f, size.width, size.height))
            ctx.scale(scale, scale)
            // 横向多出的部分七成从左侧裁掉，纵向按 cropTop 从顶部裁掉
            ctx.translate(-trimX * 0.70f, -bottomOverflow * cropTop)

            // The layers are painted in this order, so each later layer draws over the earlier
            // ones.
            painter.drawBackdrop(ctx)
            painter.drawMist(ctx)
            painter.drawGround(ctx)
            painter.drawFlora(ctx)
            painter.drawMotion(ctx, 6.5f)
            painter.drawWeather(ctx)
        } finally {
            ctx.canvas.restore()
            ctx.blurSigma = savedBlur
            ctx.blend = savedBlend
        }

        // This runs after restore, so the finish uses plain target coordinates and the paper color
        // from the painter's palette.
        drawFinish(ctx, size, painter.pal.paper)
    }

    /** 四周压一圈纸色暗角，再盖印章。 */
    fun drawFinish(ctx: InkCtx, size: Size, paper: InkRGB, sealText: String = "候") {
        // The radius is 55% of the diagonal; for example, a 300 by 400 target gives 275. The max
        // below keeps it positive for a zero size.
        val radius = hypot(size.width, size.height) * 0.55f
        val stops = inkStops(
            listOf(
                0.55f to paper.c(0.0),
                1f to paper.c(0.26),
            )
        )
        // The gradient center is set slightly right of and above the middle, at 58% of the width
        // and 48% of the height.
        ctx.fill(
            inkRectPath(0f, 0f, size.width, size.height),
            Brush.radialGradient(
                *stops,
                center = Offset(size.width * 0.58f, size.height * 0.48f),
                radius = max(radius, 0.001f),
            ),
        )
        drawSeal(ctx, size, sealText)
    }

    /** 右下角的方形朱印；印面够大时才写字。 */
    fun drawSeal(ctx: InkCtx, size: Size, text: String) {
        // The seal side is 8.5% of the height with a floor of 7. For example, a height of 214
        // gives 18.19.
        val side = max(size.height * 0.085f, 7f)
        // The margins are 4% of the width from the right edge and 7% of the height from the bottom
        // edge.
        val origin = Offset(
            size.width - side - size.width * 0.04f,
            size.height - side - size.height * 0.07f,
        )
        val rect = Rect(origin.x, origin.y, origin.x + side, origin.y + side)
        val seal = InkRGB("C8432F")
        ctx.fill(inkRoundRectPath(rect, 0.12f * side), seal.c(0.86))

        // The inner border is inset by a tenth of the side, and its stroke width never drops below
        // 0.4.
        val inset = 0.1f * side
        ctx.stroke(
            inkRoundRectPath(
                Rect(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset),
                0.06f * side,
            ),
            InkRGB("F6E4D4").c(0.55),
            max(0.04f * side, 0.4f),
        )

        // The label is drawn only once side reaches 12, which from the 8.5% rule means a height of
        // about 141.2 or more.
        if (side >= 12f) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = InkRGB("F6E4D4").c(0.92).toArgb()
            paint.textSize = side * 0.58f
            paint.typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)
            paint.textAlign = Paint.Align.CENTER
            val bounds = android.graphics.Rect()
            val label = ChineseScript.display(text)
            // drawText positions by baseline, so subtracting the glyph bounds' exact center from
            // the rect center puts the text in the middle vertically.
            paint.getTextBounds(label, 0, label.length, bounds)
            ctx.canvas.nativeCanvas.drawText(
                label,
                rect.center.x,
                rect.center.y - bounds.exactCenterY(),
                paint,
            )
        }
    }
}

/*
 * Draws a PoetryLineCard into an offscreen ImageBitmap. render builds the bitmap and a
 * TextMeasurer that share one Density whose density is the scale factor. It then runs drawCard in
 * a CanvasDrawScope backed by that bitmap. drawCard paints the background and an inset frame and
 * measures each text piece as one unwrapped line through layout. It then stacks the verses, a
 * dynasty/author/title line and a footer with a rotated seal, centring the block vertically.
 */
package com.belnorel.app.feature.tools.poetry

import android.content.Context
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex

internal object PoetryLineCardRenderer {
  private const val ink = "2B2723"

  fun render(context: Context, card: PoetryLineCard, scale: Float = 3f): ImageBitmap {
    // Font scale stays 1, so sp sizes convert at the same factor as card units, and d in drawCard
    // makes w and h equal the bitmap size, which is 1020×1380 at the default scale 3.
    val density = Density(scale, 1f)
    val bitmap =
      ImageBitmap(
        (PoetryLineCard.WIDTH * scale).toInt(),
        (PoetryLineCard.HEIGHT * scale).toInt(),
      )
    val measurer =
      TextMeasurer(
        createFontFamilyResolver(context),
        density,
        LayoutDirection.Ltr,
      )
    val drawScope = CanvasDrawScope()
    drawScope.draw(density, LayoutDirection.Ltr, Canvas(bitmap), Size(bitmap.width.toFloat(), bitmap.height.toFloat())) {
      drawCard(measurer, card)
    }
    return bitmap
  }

  /**
   * Measures text after ChineseScript.display as one unwrapped line with unbounded constraints, so
   * widths can exceed the card and callers shrink wide results themselves.
   */
  private fun DrawScope.layout(measurer: TextMeasurer, text: String, style: TextStyle): TextLayoutResult =
    measurer.measure(
      text = ChineseScript.display(text),
      style = style,
      softWrap = false,
      maxLines = 1,
      constraints = Constraints(),
    )

  private fun DrawScope.drawCard(measurer: TextMeasurer, card: PoetryLineCard) {
    val d = density
    val w = d * PoetryLineCard.WIDTH
    val h = d * PoetryLineCard.HEIGHT
    val inkColor = hex(ink)
    drawRect(
      Brush.verticalGradient(listOf(hex("F7F3EB"), hex("EDE5D4")), startY = 0f, endY = h),
      size = Size(w, h),
    )
    val border = 14f * d
    val corner = 3f * d
    drawRoundRect(
      inkColor.copy(alpha = 0.16f),
      topLeft = Offset(border, border),
      size = Size(w - border * 2, h - border * 2),
      cornerRadius = CornerRadius(corner, corner),
      style = Stroke(width = d * 0.8f),
    )
    val pad = d * 34f
    val top = 36f * d
    val inner = w - pad * 2
    val available = h - top * 2
    val verses = card.verses
    val size = PoetryLineCard.verseSize(verses)
    val verseStyle =
      TodayType.serifFixed(size, true).copy(
        color = inkColor,
        letterSpacing = (0.14f * size).sp,
      )
    val measured = verses.map { layout(measurer, it, verseStyle) }
    val gap = size * 0.5f * d
    // Sum of the unscaled line heights plus one gap between each pair of lines; with no verses
    // this is 0.
    val verseHeight = measured.sumOf { it.size.height.toDouble() }.toFloat() + gap * maxOf(measured.size - 1, 0)
    val meta =
      layout(
        measurer,
        "〔${card.dynasty}〕${card.author}  《${card.title}》",
        TodayType.serifFixed(13f).copy(color = inkColor.copy(alpha = 0.66f)),
      )
    // Shrinks the meta line to fit the inner width, but never below 70%; metaHeight uses the
    // scaled height plus 18 units of spacing.
    val metaScale = if (meta.size.width > inner) maxOf(0.7f, inner / meta.size.width) else 1f
    val metaHeight = meta.size.height * metaScale + 18f * d
    val endText =
      layout(
        measurer,
        "灵栖 · 诗词鉴赏",
        TodayType.serifFixed(11f).copy(color = inkColor.copy(alpha = 0.46f)),
      )
    val seal =
      layout(
        measurer,
        "灵栖",
        TodayType.serifFixed(11f, true).copy(color = hex("FFF3E6")),
      )
    val sealW = seal.size.width + 10f * d
    val sealH = seal.size.height + 8f * d
    val footerHeight = maxOf(endText.size.height.toFloat(), sealH)
    // Leftover height is halved: one margin goes above the verses and one between the verses and
    // the meta line, which puts the footer's bottom at h - top. If the content is taller than
    // available, margin is 0 and drawing runs past the bottom.
    val margin = maxOf(available - verseHeight - metaHeight - footerHeight, 0f) / 2f
    val start = top + margin
    var y = start
    measured.forEach { value ->
      val width = value.size.width.toFloat()
      val ratio =
        if (width > inner) {
          // Inner is 272 units, so a 340-unit verse scales by 0.8, and anything wider than about
          // 453 units stops at 0.6 and overflows; y still advances by the unscaled height.
          maxOf(0.6f, inner / width)
        } else {
          1f
        }
      val centerX = inner / 2f + pad
      val pivot = Offset(centerX, y + value.size.height / 2f)
      withTransform({
        scale(ratio, ratio, pivot)
      }) {
        drawText(value, topLeft = Offset(centerX - width / 2f, y))
      }
      y += value.size.height + gap
    }
    // Meta line and footer sit below the verses, pushed down by the same margin again
    y = start + verseHeight + margin
    val metaPivot = Offset(pad + inner / 2f, y + meta.size.height / 2f)
    withTransform({ scale(metaScale, metaScale, metaPivot) }) {
      drawText(meta, topLeft = Offset(pad + (inner - meta.size.width) / 2f, y))
    }
    y += metaHeight
    drawText(endText, topLeft = Offset(pad, y + (footerHeight - endText.size.height) / 2f))
    // The seal sits right-aligned at the inner edge and the end text left-aligned at pad, both
    // centred vertically in the footer band.
    val sealX = pad + inner - sealW
    val sealY = y + (footerHeight - sealH) / 2f
    withTransform({ rotate(-2f, Offset(sealX + sealW / 2f, sealY + sealH / 2f)) }) {
      drawRoundRect(
        BiographyStyle.vermilion.copy(alpha = 0.92f),
        topLeft = Offset(sealX, sealY),
        size = Size(sealW, sealH),
        cornerRadius = CornerRadius(corner, corner),
      )
      // The 5 and 4 unit offsets are half the padding added to sealW and sealH, which centres the
      // text inside the rotated seal.
      drawText(seal, topLeft = Offset(5f * d + sealX, sealY + d * 4f))
    }
  }
}

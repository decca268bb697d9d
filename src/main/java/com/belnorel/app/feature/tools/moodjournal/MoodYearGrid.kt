/*
 * Draws a year of mood entries as twelve month rows, each a right-aligned month number followed by
 * a Canvas of 31 day squares. One cell size is derived from the given width and reused for every
 * row. Each row's day states come from MoodYearGridLogic.rowDays and are remembered per year,
 * month, levels and today key. The two private helpers draw every square: one fills a rounded
 * square and the other outlines it inset by half the stroke width.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.calendar.moodYearGridTint
import com.belnorel.app.feature.mindtrace.ui.MtText

/**
 * 整年情绪网格：12 行（月）× 31 列（日）的方块，网格宽度由父层传入，
 * 每行的天格用 Canvas 逐格着色。
 */
@Composable
fun MoodYearGrid(
    year: Int,
    levels: Map<String, Int>,
    todayKey: String,
    width: Dp,
    modifier: Modifier = Modifier,
) {
    // 18dp 留给月标（15.8）及其后的间距，再扣掉 31 格之间的 30 道 2.2 间距，余下均分给 31 格，最小 4dp。
    val gaps = 30 * 2.2f
    // Example: a width of 300dp gives (300 - 18 - 66) / 31, about 6.97dp per cell. Very narrow
    // widths fall back to 4dp, so the grid can then overflow the given width.
    val px = ((width.value - 18f - gaps) / 31f).coerceAtLeast(4f)
    // Only keys starting with the year and a dash count, so entries from other years in the same
    // map are left out of the spoken total.
    val logged = levels.keys.count { it.startsWith("$year-") }
    Column(
        modifier = modifier
            .width(width)
            .semantics(mergeDescendants = false) {
                contentDescription = ChineseScript.display("${year}年的心迹，一格一天，共记了${logged}天")
            },
        verticalArrangement = Arrangement.spacedBy(2.2.dp),
    ) {
        for (m in 1..12) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(2.2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                MtText(
                    "$m",
                    color = BiographyStyle.ink3,
                    style = TodayType.serifFixed(9f),
                    textAlign = TextAlign.End,
                    modifier = Modifier.width(15.8.dp),
                )
                // 每行逐日标记：合法性 / 等级(null=未记录) / 未来 / 今天。
                val cells = remember(year, m, levels, todayKey) {
                    MoodYearGridLogic.rowDays(year, m, levels, todayKey)
                }
                val hair = BiographyStyle.hair
                val paperDeep = BiographyStyle.paperDeep
                val vermilion = BiographyStyle.vermilion
                // The width is 31 cells plus 30 gaps, the same spacing used to place each cell, so
                // the last cell ends at the right edge.
                Canvas(Modifier.width((px * 31 + gaps).dp).height(px.dp)) {
                    val s = px.dp.toPx()
                    val radius = (px * 0.22f).coerceAtLeast(1f).dp.toPx()
                    for (i in 0..30) {
                        val cell = cells[i]
                        // Example: with px at 7, index 3 starts at 3 × 9.2 = 27.6dp. Every cell
                        // starts at y 0 because the Canvas is exactly one cell tall.
                        val origin = Offset(i * (px + 2.2f).dp.toPx(), 0f)
                        // Days that do not exist, such as February 30, draw nothing and leave a
                        // blank slot in the row.
                        if (cell.valid) {
                            cell.level
                                ?.let { fillPixel(origin, s, radius, moodYearGridTint(it)) }
                                ?: if (cell.isFuture) {
                                    strokePixel(origin, s, radius, hair.copy(alpha = hair.alpha * 0.5f), 0.5.dp.toPx())
                                } else {
                                    fillPixel(origin, s, radius, paperDeep)
                                    strokePixel(origin, s, radius, hair, 0.5.dp.toPx())
                                }
                        }
                        // This check sits outside the valid check and runs last, so the vermilion
                        // outline lands on top of whatever the cell already shows.
                        if (cell.isToday) strokePixel(origin, s, radius, vermilion, 1.1.dp.toPx())
                    }
                }
            }
        }
    }
}

/** 以 origin 为左上角填充边长 size 的圆角方块。 */
private fun DrawScope.fillPixel(origin: Offset, size: Float, radius: Float, color: Color) {
    drawRoundRect(color, topLeft = origin, size = Size(size, size), cornerRadius = CornerRadius(radius))
}

/** 描边向内缩半个线宽，圆角相应减小（不小于 0）。 */
private fun DrawScope.strokePixel(origin: Offset, size: Float, radius: Float, color: Color, width: Float) {
    // Example: a 1.1dp stroke gives a 0.55dp inset, so the stroke's outer edge lines up with the
    // filled square instead of spilling past it.
    val inset = width / 2f
    drawRoundRect(
        color,
        topLeft = Offset(origin.x + inset, origin.y + inset),
        size = Size(size - width, size - width),
        cornerRadius = CornerRadius((radius - inset).coerceAtLeast(0f)),
        style = Stroke(width = width),
    )
}

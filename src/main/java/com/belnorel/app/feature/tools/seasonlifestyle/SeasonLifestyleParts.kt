/*
 * Draws the season screen's building blocks: a sealed section header, a wrapping chip row,
 * right-to-left vertical text, a year-long daylight chart on a Canvas, a two-part dish card, and a
 * hanging-scroll poem panel. The poem scroll uses the vertical text for both poet and verse, and
 * the dish card lays out its shopping items through the chip flow. The chart turns day numbers
 * into horizontal fractions counted from CHART_ORIGIN and samples SeasonDaylight.hours across the
 * year. It draws in dp by scaling the canvas. Most of these blocks give accessibility services one
 * spoken description, routed through ChineseScript.display.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyChip
import com.belnorel.app.feature.season.support.BiographyChipStyle
import com.belnorel.app.ink.InkRecipeArt
import com.belnorel.app.shared.SFSymbolIcon

// Season 的绘制组件：章节标题、诗词卷轴、日照图和菜肴卡片。

private const val CHART_ORIGIN = 355  // 坐标图起始日序号（约 12 月 21 日，冬至附近）
/**
 * Numerals for the card number and the step badges; every lookup clamps the index to the last
 * entry.
 */
private val dishNumerals = listOf("一", "二", "三")  // 卡片内编号字符

/**
 * Scales the existing alpha rather than replacing it: a colour at alpha 0.5 with op(0.4f) ends at
 * 0.2.
 */
fun Color.op(a: Float): Color = copy(alpha = alpha * a)

// MARK: - 基础组件

/**
 * 章节标题：朱印 + 标题 + 发线（可选尾注）。
 * 朱印用 `FFF3E6` 暖白反压角印。
 */
@Composable
internal fun SeasonSectionHeader(
    seal: String,
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
) {
    // Merging descendants makes the seal, title and subtitle one heading node, so screen readers
    // announce them together.
    Row(
        modifier.fillMaxWidth().semantics(mergeDescendants = true) { heading() },
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Seal: a 24dp filled square with a hairline border inset by 2dp drawn over it, then the
        // seal character centred on top.
        Box(contentAlignment = Alignment.Center,
            modifier = Modifier.size(24.dp)
                .background(BiographyStyle.vermilion.op(0.92f), ContinuousRoundedRectShape(5.dp))) {
            Box(Modifier.size(24.dp).padding(2.dp)
                .border(0.6.dp, hex("FFF3E6").op(0.4f), ContinuousRoundedRectShape(3.2.dp)))
            Text(seal, color = hex("FFF3E6"), style = TodayType.serifFixed(14f, bold = true))
        }
        Text(title, color = BiographyStyle.ink, style = TodayType.serif(19f, bold = true),
            softWrap = false, maxLines = 1)
        // The weighted hairline takes whatever width the unweighted seal, title and subtitle
        // leave, and drops to zero when they fill the row.
        Box(Modifier.weight(1f).height(0.6.dp).background(BiographyStyle.hair))
        if (subtitle != null) {
            Text(subtitle, color = BiographyStyle.ink3, style = TodayType.serif(12f),
                softWrap = false, maxLines = 1)
        }
    }
}

/**
 * 自折返的标签流：放不下时换行。
 */
@Composable
internal fun SeasonChipFlow(
    modifier: Modifier = Modifier,
    spacing: Dp = 8.dp,
    lineSpacing: Dp = 8.dp,
    content: @Composable () -> Unit,
) {
    // The policy is rebuilt only when a spacing changes; children are placed in order, and a new
    // row starts whenever the next child would cross the available width.
    val policy = remember(spacing, lineSpacing) {
        MeasurePolicy { measurables, constraints ->
            val hGap = spacing.roundToPx()
            val vGap = lineSpacing.roundToPx()
            // An unbounded parent width means no wrapping at all: everything stays on one row.
            val maxW = if (constraints.hasBoundedWidth) constraints.maxWidth else Int.MAX_VALUE
            // Empty Constraints let each child keep its natural size, so no child is ever squeezed
            // to fit a row.
            val placeables = measurables.map { it.measure(Constraints()) }
            val xs = IntArray(placeables.size)
            val ys = IntArray(placeables.size)
            var x = 0; var y = 0; var rowH = 0; var maxUsed = 0
            placeables.forEachIndexed { i, p ->
                if (x > 0 && x + p.width > maxW) {
                    y += rowH + vGap
                    x = 0; rowH = 0
                }
                xs[i] = x; ys[i] = y
                x += p.width + hGap
                rowH = maxOf(rowH, p.height)
                // Subtracting the trailing gap records the right edge of the last placed child; in
                // the example maxUsed ends at 88.
                maxUsed = maxOf(maxUsed, x - hGap)
            }
            // Height is the last row's top plus its tallest child; with no children the flow
            // measures 0 by 0.
            layout(maxUsed, y + rowH) {
                placeables.forEachIndexed { i, p -> p.placeRelative(xs[i], ys[i]) }
            }
        }
    }
    Layout(content, modifier, policy)
}

/** 竖排文字单元：从右向左逐列，每列自上而下逐字。 */
@Composable
internal fun SeasonVerticalText(
    lines: List<String>,
    modifier: Modifier = Modifier,
    fontSize: Float = 22f,
    bold: Boolean = true,
    color: Color = BiographyStyle.ink,
    letterSpacing: Dp = 4.dp,
    columnSpacing: Dp = 14.dp,
) {
    // The spoken text reads the lines in their given order, joined by a Chinese comma, even though
    // they are drawn reversed.
    val label = lines.joinToString("，")
    Row(
        modifier = modifier.clearAndSetSemantics { contentDescription = ChineseScript.display(label) },
        horizontalArrangement = Arrangement.spacedBy(columnSpacing),
        verticalAlignment = Alignment.Top,
    ) {
        // Reversing puts the first line in the rightmost column of a left-to-right row, so the
        // columns read from right to left.
        for (line in lines.reversed()) {
            Column(verticalArrangement = Arrangement.spacedBy(letterSpacing),
                horizontalAlignment = Alignment.CenterHorizontally) {
                // One Text per character stacks the line vertically, spaced by letterSpacing.
                for (ch in line) {
                    Text(ch.toString(), color = color, style = TodayType.serifFixed(fontSize, bold))
                }
            }
        }
    }
}

// MARK: - 日照坐标图（Canvas）

// 日序号在横轴上的位置（0..1，从 CHART_ORIGIN 起算）
private fun chartFraction(day: Int): Double = ((day - CHART_ORIGIN) % 365 + 365) % 365 / 365.0

@Suppress("LongParameterList")
@Composable
internal fun SeasonDaylightChart(
    t: Int,
    termDays: List<Int>,
    tint: Color,
    modifier: Modifier = Modifier,
    currentTermName: String = "这天",
) {
    // Today's hours feed both the spoken summary and the tag drawn beside the current point.
    val hoursNow = SeasonDaylight.hours(t)
    val measurer = rememberTextMeasurer()
    val layoutDirection = LocalLayoutDirection.current
    // Text is measured at density 1 and font scale 1, so its pixel sizes equal dp once the canvas
    // scale is applied; the system font scale does not enlarge these labels.
    val unit = Density(1f, 1f)
    val a11y = "全年昼长曲线。${currentTermName}白天约 ${SeasonDaylight.label(hoursNow)}。夏至最长，冬至最短。"
    Canvas(
        modifier = modifier.clearAndSetSemantics { contentDescription = ChineseScript.display(a11y) },
    ) {
        // 以 dp 为坐标绘制：画布放大 density 倍，文字按单位密度测量
        scale(density, density, Offset.Zero) {
            // Width and height are passed in dp to match the scaled coordinate system.
            drawDaylight(
                measurer, layoutDirection, unit,
                size.width / density, size.height / density,
                t, termDays, tint, currentTermName, hoursNow,
            )
        }
    }
}

/**
 * Plots daylight hours across one year starting at CHART_ORIGIN, all in dp, inside a 10dp side
 * margin, a 34dp top band and a 26dp bottom band for tick labels. It fills and strokes the sampled
 * curve and marks each term day. It labels four season ticks, then highlights day t with a dashed
 * drop line, a dot and a tag kept inside the canvas.
 */
private fun DrawScope.drawDaylight(
    measurer: TextMeasurer,
    layoutDirection: LayoutDirection,
    unit: Density,
    width: Float,
    height: Float,
    t: Int,
    termDays: List<Int>,
    tint: Color,
    currentTermName: String,
    hoursNow: Double,
) {
    val leftX = 10.0
    val chartW = width - 10.0 - 10.0
    val chartH = height - 34.0 - 26.0
    val rightX = chartW + 10.0
    val bottom = chartH + 34.0
    // Drawing is skipped when the plot area is 20dp or less either way, that is, a width up to
    // 40dp or a height up to 80dp. The negated form also returns when a size is NaN.
    if (!(chartW > 20.0 && chartH > 20.0)) return
    val top = 34.0
    // The vertical scale runs from the hours at CHART_ORIGIN to the hours at day 172, padded by a
    // quarter hour on each side, so those two days sit 0.25 h inside the plot edges.
    val pMin = SeasonDaylight.hours(CHART_ORIGIN) - 0.25
    val pMax = SeasonDaylight.hours(172) + 0.25

    fun point(day: Int): Pair<Double, Double> {
        val x = leftX + chartFraction(day) * chartW
        // More hours give a smaller y, because screen y grows downward.
        val y = bottom - (SeasonDaylight.hours(day) - pMin) / (pMax - pMin) * chartH
        return x to y
    }
    fun o(x: Double, y: Double) = Offset(x.toFloat(), y.toFloat())

    val axis = bottom.toFloat()
    // 曲线（采样成折线）+ 面积填充
    val curve = Path()
    val steps = 120
    for (i in 0..steps) {
        val f = i.toDouble() / steps
        // Maps the sample fraction back to a 1-based day that starts at CHART_ORIGIN and wraps
        // after 365. f = 0 gives day 355, f = 0.5 gives (182 + 354) % 365 + 1 = 172, and f = 1
        // gives 355 again, so the curve ends where it began.
        val day = ((f * 365).toInt() + CHART_ORIGIN - 1) % 365 + 1
        val (_, y) = point(day)
        // x comes straight from f rather than from point(), which keeps the 121 samples evenly
        // spaced across the width.
        val xf = (leftX + f * chartW).toFloat()
        if (i == 0) curve.moveTo(xf, y.toFloat()) else curve.lineTo(xf, y.toFloat())
    }
    // The fill copies the curve and closes it down to the axis at both ends, shading the area
    // under the line.
    val fillPath = Path()
    fillPath.addPath(curve)
    fillPath.lineTo(rightX.toFloat(), axis)
    fillPath.lineTo(leftX.toFloat(), axis)
    fillPath.close()
    drawPath(
        fillPath,
        Brush.verticalGradient(listOf(tint.op(0.22f), tint.op(0.02f)),
            startY = top.toFloat(), endY = axis),
    )
    drawPath(
        curve,
        BiographyStyle.ink2.op(0.8f),
        style = Stroke(width = 1.5f, cap = StrokeCap.Round, join = StrokeJoin.Round),
    )

    // 横轴
    drawLine(BiographyStyle.hair, o(leftX, bottom), o(rightX, bottom), strokeWidth = 0.8f)
    // 节气刻度点
    for (d in termDays) {
        // Term markers sit on the curve itself, at the position point() gives for that day.
        val (tx, ty) = point(d)
        drawCircle(tint.op(0.7f), 2f, o(tx, ty))
    }
    // 刻度文字：冬至 / 春分 / 夏至 / 秋分
    val ticks = listOf("冬至" to 0.0, "春分" to chartFraction(79), "夏至" to chartFraction(172),
        "秋分" to chartFraction(265), "冬至" to 1.0)
    val tickStyle = TodayType.serifFixed(10.5f).copy(color = BiographyStyle.ink3)
    // Tick fractions come from chartFraction. Day 79 gives 89/365 ≈ 0.24, day 172 gives 182/365 ≈
    // 0.50 and day 265 gives 275/365 ≈ 0.75; 冬至 appears at both 0 and 1.
    ticks.forEachIndexed { k, (name, f) ->
        var x = leftX + f * chartW
        val m = measurer.measure(ChineseScript.display(name), tickStyle, layoutDirection = layoutDirection,
            density = unit)
        // The first label is left-aligned on its tick, the last is right-aligned so it ends at the
        // chart's right edge, and the rest are centred, which keeps the end labels inside the
        // margins.
        when (k) {
            0 -> {}
            ticks.size - 1 -> x -= m.size.width
            else -> x -= m.size.width / 2.0
        }
        // Labels hang 6dp below the axis, inside the 26dp bottom band.
        drawText(m, topLeft = o(x, bottom + 6))
    }

    // 当前点：虚线 + 暖白描边 + 朱点
    val (nx, ny) = point(t)
    // Dashes are 2dp on and 3dp off.
    val dash = Stroke(width = 0.8f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(2f, 3f)))
    val guide = Path()
    guide.moveTo(nx.toFloat(), ny.toFloat())
    guide.lineTo(nx.toFloat(), axis)
    drawPath(guide, BiographyStyle.ink3.op(0.6f), style = dash)
    // Drawing the larger paper-coloured disc first leaves a 2dp ring around the smaller vermilion
    // dot.
    drawCircle(BiographyStyle.paperDeep, 6.5f, o(nx, ny))
    drawCircle(BiographyStyle.vermilion, 4.5f, o(nx, ny))
    // 标注：节气名 · 时长
    val tag = "$currentTermName ${SeasonDaylight.label(hoursNow)}"
    val tagStyle = TodayType.serifFixed(11.5f, bold = true).copy(color = BiographyStyle.ink)
    // The tag may wrap at the canvas width and is capped at 40dp tall.
    val tm = measurer.measure(
        ChineseScript.display(tag), tagStyle,
        constraints = Constraints(maxWidth = width.toInt(), maxHeight = 40),
        layoutDirection = layoutDirection, density = unit,
    )
    val tw = tm.size.width.toDouble()
    val th = tm.size.height.toDouble()
    // 前半年标注向右展开、后半年向左，并夹在画布宽度内；点位较高时放在点下方
    val placeRight = chartFraction(t) < 0.5
    // A point more than 34dp above the axis gets its tag below it; otherwise the tag sits above
    // the point.
    val placeBelow = ny < bottom - 34
    // The box is tw + 12 wide. Opening right starts it 4dp left of the point; opening left puts
    // its right edge 4dp past the point.
    val tagX = if (placeRight) nx - 4.0 else nx + 4.0 - tw - 12.0
    // Clamps the box to stay 2dp from each canvas edge; when the box is wider than the canvas, the
    // right-hand limit wins.
    val tx = minOf(maxOf(tagX, 2.0), width - tw - 12.0 - 2.0)
    // Below the point, the box's top edge is 11dp under it. Above the point, its bottom edge (ty +
    // th + 6) lands 11dp over it.
    val ty = if (placeBelow) ny + 11.0 else ny - 11.0 - th - 6.0
    val tagRect = Path()
    tagRect.addRoundRect(RoundRect(Rect(tx.toFloat(), ty.toFloat(),
        (tx + tw + 12.0).toFloat(), (ty + th + 6.0).toFloat()), CornerRadius(5f, 5f)))
    drawPath(tagRect, BiographyStyle.paperDeep.op(0.92f))
    // The text is inset 6dp horizontally and 3dp vertically, matching the 12 and 6 added to the
    // box size.
    drawText(tm, topLeft = o(tx + 6.0, ty + 3.0))
}

// MARK: - 食用卡（两段式）

/**
 * 单张食用卡。取宽 [cardWidth]。
 * 上段：InkRecipeArt 菜名山水画（取宽 × 0.58 比例）。
 * 下段：宣纸底，当令徽 / 菜名 / why / 将息步骤 / 采买 / 复制按钮。
 */
@Composable
internal fun SeasonDishCard(
    dish: SeasonDish,
    index: Int,
    cardWidth: Dp,
    modifier: Modifier = Modifier,
    phaseTag: String? = null,
    onCopy: () -> Unit = {},
) {
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    val numeral = dishNumerals[minOf(index, dishNumerals.size - 1)]
    // Only the ordinal and dish name are set here; this does not clear semantics, so the children
    // still expose their own nodes.
    val a11y = "第${numeral}道，${dish.name}"
    // The shadow comes before clip so it is drawn outside the clipped area; background and border
    // come after clip and follow the rounded shape. fillMaxHeight lets the card stretch to the
    // height its parent allows.
    Column(
        modifier
            .width(cardWidth).fillMaxHeight()
            .iosShadow(hex("2B2A52").op(0.07f), 14.dp, 0.dp, 6.dp, shape)
            .clip(shape)
            .background(BiographyStyle.paper)
            .border(0.8.dp, Color.White.op(0.7f), shape)
            .semantics { contentDescription = ChineseScript.display(a11y) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 上半截：菜名山水画（高 = 宽 × 0.58）
        InkRecipeArt(dish.name, Modifier.width(cardWidth).height(cardWidth * 0.58f))
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start) {
            // 下半截头：当令徽 / 菜名 / why
            Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                if (phaseTag != null) {
                    Text(
                        "当令 · $phaseTag",
                        color = BiographyStyle.ink3,
                        style = TodayType.serifFixed(11f, bold = true),
                    )
                }
                Text(dish.name, color = BiographyStyle.ink, style = TodayType.serif(19f, bold = true))
                Text(
                    dish.why,
                    color = BiographyStyle.ink3,
                    style = TodayType.serif(13f).withLineSpacing(3f),
                )
            }
            // 将息步骤：红框编号 + 正文
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                // Each step gets a badge from the clamped numeral list, so the fourth and every
                // later step show 三.
                dish.steps.forEachIndexed { i, step ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        Box(
                            modifier = Modifier.padding(top = 1.5.dp).size(16.dp)
                                .border(0.7.dp, BiographyStyle.vermilion.op(0.5f),
                                    RoundedCornerShape(3.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                dishNumerals[minOf(i, dishNumerals.size - 1)],
                                color = BiographyStyle.vermilion,
                                style = TodayType.serifFixed(11f, bold = true),
                            )
                        }
                        Text(step, color = BiographyStyle.ink,
                            style = TodayType.serif(13.5f).withLineSpacing(3f))
                    }
                }
            }
            // 采买标签
            SeasonChipFlow {
                // Shopping items wrap through SeasonChipFlow at its default 8dp gaps.
                for (item in dish.shopping) {
                    BiographyChip(item, BiographyChipStyle.Plain)
                }
            }
            // 复制菜单按钮
            Row(
                modifier = Modifier
                    .height(34.dp)
                    .border(0.8.dp, BiographyStyle.hair, CircleShape)
                    .plainClickable(onClick = {
                        Analytics.click("season_dish_card_copy")
                        onCopy()
                    })
                    .padding(horizontal = 14.dp)
                    .semantics {
                        // The spoken label names the dish. The click handler above logs an
                        // analytics event and then calls onCopy.
                        contentDescription = ChineseScript.display(
                            "复制${dish.name}的买菜单",
                        )
                    },
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SFSymbolIcon("doc.on.doc", 11.dp, BiographyStyle.ink2,
                    weight = FontWeight.Medium)
                Text(
                    "复制买菜单",
                    color = BiographyStyle.ink2,
                    style = TodayType.serif(13f, bold = true),
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }
    }
}

// MARK: - 今日诗文（卷轴）

@Composable
internal fun SeasonPoemScroll(
    lore: SeasonLore,
    sealChar: String,
    modifier: Modifier = Modifier,
) {
    val lines = lore.poemLines
    // With no lines, the default of 5 selects the larger size. Any line of 7 or more characters
    // drops the verse to 21, which shortens the tallest column.
    val maxChars = lines.maxOfOrNull { it.length } ?: 5
    val bodySize = if (maxChars >= 7) 21f else 24f
    // Spaces are stripped only for the drawn poet column, where each character is its own cell;
    // the spoken text keeps the original name.
    val poetSpaced = lore.poet.replace(" ", "")
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    val a11y = "${lore.poet}：${lines.joinToString("，")}"
    // The background follows the shape, but nothing clips the Box, so the rods can be drawn past
    // the panel's top and bottom edges.
    Box(
        modifier
            .fillMaxWidth()
            .iosShadow(hex("2B2A52").op(0.07f), 14.dp, 0.dp, 6.dp, shape)
            .background(Brush.verticalGradient(listOf(hex("F8F2E4"), hex("F0E7D2"))), shape)
            .clearAndSetSemantics { contentDescription = ChineseScript.display(a11y) },
    ) {
        // 内容：出处（左）+ 诗句（右，右起一列）
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 30.dp, vertical = 32.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom,
        ) {
            // Left column: the poet's name written vertically, with a small seal beneath it.
            Column(verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally) {
                SeasonVerticalText(
                    listOf(poetSpaced),
                    fontSize = 11.5f,
                    bold = false,
                    color = BiographyStyle.ink3,
                    letterSpacing = 3.dp,
                    columnSpacing = 0.dp,
                )
                Box(contentAlignment = Alignment.Center,
                    modifier = Modifier.size(20.dp)
                        .background(BiographyStyle.vermilion.op(0.9f), ContinuousRoundedRectShape(3.dp))) {
                    Text(sealChar, color = hex("FFF3E6"),
                        style = TodayType.serifFixed(11f, bold = true))
                }
            }
            // The weighted spacer pushes the verse to the right edge, whatever its column count.
            Spacer(Modifier.weight(1f))
            // align(Top) overrides the row's bottom alignment, so the verse hangs from the top
            // while the poet column sits at the bottom.
            SeasonVerticalText(
                lines,
                modifier = Modifier.align(Alignment.Top),
                fontSize = bodySize,
                bold = true,
                color = BiographyStyle.ink,
                letterSpacing = 5.dp,
                columnSpacing = 16.dp,
            )
        }
        // 上下画轴杆
        PoemRod(Modifier.align(Alignment.TopCenter), dy = (-3).dp)
        // Each rod sits at its edge, shifted 3dp outward.
        PoemRod(Modifier.align(Alignment.BottomCenter), dy = 3.dp)
        // 白色描边
        Box(
            Modifier
                .matchParentSize()
                .border(0.8.dp, Color.White.op(0.7f), shape),
        )
    }
}

/**
 * Draws a 6dp capsule, inset 8dp from each side and shaded with a vertical ink gradient. Its
 * offset moves only where it is drawn, not the space it takes in the layout.
 */
@Composable
private fun PoemRod(modifier: Modifier, dy: Dp) {
    Box(
        modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp)
            .offset(y = dy)
            .height(6.dp)
            .background(
                Brush.verticalGradient(
                    listOf(BiographyStyle.ink.op(0.78f), BiographyStyle.ink.op(0.58f)),
                ),
                CircleShape,
            ),
    )
}

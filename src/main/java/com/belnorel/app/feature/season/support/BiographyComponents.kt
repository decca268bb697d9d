/*
 * Builds the Compose pieces of the biography article: single-line text that scales down to fit,
 * numbered seal headers, tag chips, link rows and pills, a judge card, body passages and a waiting
 * line with an animated deer. Several pieces are custom measure policies that measure their
 * children first and then choose a width or a row split: the chip row, the flow layout, the
 * balanced layout and the gentle layout. BiographyPassage wraps its Text in BiographyBalanced, and
 * BiographyJudgeCard stacks a passage over an optional balanced basis line. BiographyWaitingLine
 * pairs SeasonLyingDeer with a dot counter, and each of the two drives its own animation state
 * from a LaunchedEffect loop.
 */
package com.belnorel.app.feature.season.support

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.LastBaseline
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.pressable
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.SeasonRuntime
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.season.SeasonSolarTermCalendar
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.TodayInkDeer
import com.belnorel.app.ink.InkDaylight
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.shared.rememberReduceMotion
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlinx.coroutines.delay

/**
 * BiographyComponents — 传记文章版的小部件库。
 *
 *   - ShrinkText：单行，放不下时整块缩小。
 *   - BiographyKicker / BiographyChip：卡片小标题、标签胶囊。
 *   - BiographyFlow / Balanced / Gentle：自定义排版（流式换行、均衡拆行、轻排版）。
 *   - BiographyJudgeCard / BiographyPassage：评语那张「朱砂边」卡片与正文段落。
 *   - BiographyCinnabarLink / BiographyCinnabarPill / BiographyInlineLink：朱砂链接行、胶囊按钮与行内链接。
 *   - SeasonLyingDeer：等待态的「蹲靠地面」小鹿。
 */

/** 章节序号用的大写中文数字；超出时退回阿拉伯数字。 */
private val kickerNumerals = listOf("壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖", "拾")

/**
 * Maps a zero-based index to a numeral: 0 gives "壹", 9 gives "拾", 10 falls past the list and gives
 * "11"; a negative index such as -1 also misses and gives "0".
 */
fun biographyNumeral(index: Int): String = kickerNumerals.getOrNull(index) ?: (index + 1).toString()

// ─── ShrinkText ───
/**
 * 单行文字：先按完整尺寸排，装不下再整块缩放（缩小系数不低于 [minScale]），保证不换行。
 */
@Composable
fun ShrinkText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    minScale: Float = 0.8f,
    align: TextAlign? = null
) {
    // The child is measured with empty Constraints, so it reports its natural one-line width; the
    // scale is then derived from that width and the parent's maxWidth, and clipToBounds cuts off
    // anything still wider.
    Layout(
        modifier = modifier.clipToBounds(),
        content = {
            Text(
                text = text,
                style = style,
                color = color,
                maxLines = 1,
                overflow = TextOverflow.Clip,
                softWrap = false,
                textAlign = align
            )
        },
        measurePolicy = { measurables, constraints ->
            val placeable = measurables[0].measure(Constraints())
            val fullWidth = placeable.width
            val maxW = constraints.maxWidth
            val scale = if (constraints.hasBoundedWidth && fullWidth > maxW && fullWidth != 0) {
                // Example: natural width 300 and maxWidth 240 give 0.8. With maxWidth 200 the
                // ratio 0.667 is clamped up to minScale 0.8, so the drawn text stays 240 wide
                // inside a 200 box and is clipped. The fullWidth != 0 check keeps the division
                // away from zero for empty text.
                max(minScale, maxW.toFloat() / fullWidth)
            } else 1f
            val outW = min(
                ceil(fullWidth * scale).toInt(),
                if (constraints.hasBoundedWidth) maxW else Int.MAX_VALUE
            )
            val outH = (placeable.height * scale).roundToInt()
            // 基线随缩放系数一起换算，外层按基线对齐时仍然贴合。
            val baselines = HashMap<AlignmentLine, Int>()
            val f = placeable[FirstBaseline]
            if (f != AlignmentLine.Unspecified) {
                // Baselines are reported in scaled pixels, e.g. a baseline of 20 at scale 0.8
                // becomes 16, so Row alignment by baseline matches the drawn glyphs.
                baselines[FirstBaseline] = (f * scale).roundToInt()
            }
            val l = placeable[LastBaseline]
            if (l != AlignmentLine.Unspecified) {
                baselines[LastBaseline] = (l * scale).roundToInt()
            }
            layout(max(outW, min(constraints.minWidth, maxW)), outH, baselines) {
                // 以左上角为原点整块缩放。
                placeable.placeWithLayer(0, 0) {
                    // The scale is applied in a graphics layer and not through measurement, so the
                    // text keeps its full-size line breaking and glyph shapes. The top-left origin
                    // keeps the shrunk text pinned at (0, 0) inside the smaller reported box.
                    scaleX = scale
                    scaleY = scale
                    transformOrigin = TransformOrigin(0f, 0f)
                }
            }
        }
    )
}

// ─── Bio kicker & tag chip ───
/**
 * 章节小印（朱砂方印 + 中文数字）。
 */
@Composable
fun BiographyKickerSeal(index: Int) {
    // rotate comes before background in the chain, so the rounded vermilion square itself is drawn
    // tilted by -2 degrees along with the numeral.
    Box(
        modifier = Modifier
            .size(22.dp)
            .rotate(-2f)
            .background(
                BiographyStyle.vermilion.copy(alpha = 0.92f),
                ContinuousRoundedRectShape(4.dp)
            ),
        contentAlignment = Alignment.Center
    ) {
        // Shows the numeral for the same zero-based index that BiographyKicker later prints as
        // index + 1.
        Text(
            text = biographyNumeral(index),
            style = TodayType.serifFixed(12f, true),
            color = hex("FFF3E6")
        )
    }
}

/**
 * 小章节标题行：[BiographyKickerSeal] + 标题 + 分隔线 + 进度数字。
 */
@Composable
fun BiographyKicker(
    index: Int,
    total: Int,
    title: String,
    showCount: Boolean = true,
    modifier: Modifier = Modifier
) {
    // Children are laid out in this order: seal, title, hairline and optional count. Only the
    // hairline is weighted, so the title and the count keep their natural widths.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BiographyKickerSeal(index = index)
        Text(
            text = title,
            style = TodayType.serifFixed(14f, true),
            color = BiographyStyle.ink,
            maxLines = 1
        )
        // weight(1f) makes the hairline take all leftover width, which pushes the count to the
        // trailing edge.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(0.6.dp)
                .background(BiographyStyle.hair)
        )
        if (showCount) {
            // Index is zero-based, so index 0 with total 5 reads "1 / 5".
            Text(
                text = "${index + 1} / $total",
                style = TodayType.serifFixed(11f),
                color = BiographyStyle.ink3,
                maxLines = 1
            )
        }
    }
}

/**
 * 传记文章的小标签胶囊。三种语气：
 *   - Accent：朱砂字 + 浅朱砂底 + 朱砂描边。
 *   - Plain：深墨字 + 半透白底 + 细线描边。
 *   - Dim：墨灰字 + 透明底 + 细线描边。
 */
@Composable
fun BiographyChip(
    text: String,
    style: BiographyChipStyle = BiographyChipStyle.Plain,
    modifier: Modifier = Modifier
) {
    // All three colours are declared as vals without values; the exhaustive when must assign each
    // of them in every branch before Text uses them.
    val fg: Color
    val bg: Color
    val stroke: Color
    when (style) {
        BiographyChipStyle.Accent -> {
            fg = BiographyStyle.vermilion
            bg = BiographyStyle.vermilion.copy(alpha = 0.08f)
            stroke = BiographyStyle.vermilion.copy(alpha = 0.30f)
        }
        BiographyChipStyle.Plain -> {
            fg = BiographyStyle.ink
            bg = Color.White.copy(alpha = 0.55f)
            stroke = BiographyStyle.hair
        }
        BiographyChipStyle.Dim -> {
            fg = BiographyStyle.ink3
            bg = Color.Transparent
            stroke = BiographyStyle.hair
        }
    }
    // The chip is bold only for Accent. The background and border are applied before the padding,
    // so the pill outline encloses the 10 by 5 dp padding around the text.
    Text(
        text = text,
        style = TodayType.serifFixed(12f, style == BiographyChipStyle.Accent),
        color = fg,
        maxLines = 1,
        softWrap = false,
        modifier = modifier
            .background(bg, CircleShape)
            .border(
                width = 0.7.dp,
                color = stroke,
                shape = CircleShape
            )
            .padding(horizontal = 10.dp, vertical = 5.dp)
    )
}

/** 多行标签的流式排版行：先铺满可用版心居中，装不下再按不多于三行均匀拆行。 */
@Composable
fun BiographyChipRow(
    chips: List<Pair<String, BiographyChipStyle>>,
    modifier: Modifier = Modifier
) {
    // Chips are emitted in list order, and the measure policy relies on child index i matching
    // chips[i] when it builds rows.
    Layout(
        modifier = modifier,
        content = {
            chips.forEach { (text, style) ->
                BiographyChip(text = text, style = style)
            }
        },
        measurePolicy = biographyChipRowPolicy
    )
}

/**
 * Each chip is measured at its natural width. The policy tries one centred row, then every ordered
 * split into two rows, then into three, and keeps the first split whose rows all fit. If none
 * fits, it falls back to greedy wrapping.
 */
private val biographyChipRowPolicy: MeasurePolicy =
    MeasurePolicy { measurables, constraints ->
        val placeables = measurables.map { it.measure(Constraints()) }
        val widths = placeables.map { it.width }
        val maxW = if (constraints.hasBoundedWidth) constraints.maxWidth else Int.MAX_VALUE
        // The same 8dp gap is used between chips in a row and between rows.
        val sp = 8.dp.roundToPx()
        // Every row gets the tallest chip's height, so all rows share one pitch; for an empty list
        // this is 0.
        val rowH = placeables.maxOfOrNull { it.height } ?: 0
        // Turns row counts into index arrays while keeping chip order; for example, the split [2,
        // 3] becomes [0, 1] and [2, 3, 4].
        fun build(split: List<Int>): List<IntArray> {
            val rows = mutableListOf<IntArray>()
            var s = 0
            split.forEach { n ->
                rows.add((s until s + n).toList().toIntArray())
                s += n
            }
            return rows
        }
        // Example: chip widths 40 and 50 with an 8px gap give 40 + 50 + 8 = 98.
        fun rowWidth(row: IntArray) = row.sumOf { widths[it] } + sp * (row.size - 1)
        fun fits(rows: List<IntArray>) = rows.all { rowWidth(it) <= maxW }
        // For an empty list, sp * (0 - 1) is negative, so the total is clamped to 0.
        val totalW = (widths.sum() + sp * (widths.size - 1)).coerceAtLeast(0)
        var best: List<IntArray>? = null
        if (totalW <= maxW) {
            best = build(listOf(widths.size))
        } else {
            // Only two and three rows are tried; more chips than that go straight to the greedy
            // fallback if no such split fits.
            outer@ for (lines in 2..3) {
                // 列出把标签按顺序分成 lines 行的全部切法。
                fun gen(acc: List<Int>, cur: Int): List<List<Int>> {
                    // Each part is at least 1, so a split is kept only when exactly `lines` parts
                    // use up every chip. For 5 chips and 2 lines the order is [1,4], [2,3], [3,2],
                    // [4,1]. With fewer chips than lines, nothing is produced.
                    if (acc.size == lines) return if (cur == 0) listOf(acc) else emptyList()
                    return (1..cur).flatMap { gen(acc + it, cur - it) }
                }
                // Splits are tried in generation order, so the chosen one is the first that fits
                // in that order, which is the one with the shortest leading rows.
                for (split in gen(emptyList(), widths.size)) {
                    val rows = build(split)
                    // The labelled break leaves both the split loop and the line-count loop at
                    // once.
                    if (fits(rows)) { best = rows; break@outer }
                }
            }
        }
        // Greedy fallback: each row starts with one chip and keeps adding the next chip while the
        // widened row still fits maxW.
        val rows = best ?: run {
            val out = mutableListOf<IntArray>()
            var i = 0
            while (i < widths.size) {
                var count = 0
                // The do-while puts at least one chip in every row, even a chip wider than maxW on
                // its own, so the loop always moves forward.
                do { count++ } while (i + count < widths.size &&
                    rowWidth((i until (i + count + 1)).toList().toIntArray()) <= maxW)
                out.add((i until i + count).toList().toIntArray())
                i += count
            }
            out
        }
        // The row heights plus gaps; with no rows, (0 - 1) * sp would be negative, so the result
        // is clamped to 0.
        val totalH = (rows.size * rowH + (rows.size - 1) * sp).coerceAtLeast(0)
        // With a bounded width the layout takes the full maxWidth so rows can centre in it; when
        // the width is unbounded it uses the single-row total width.
        val layoutW = if (constraints.hasBoundedWidth) constraints.maxWidth else totalW
        layout(layoutW, totalH) {
            var y = 0
            rows.forEach { row ->
                var x = (layoutW - rowWidth(row)) / 2
                row.forEach { idx ->
                    val p = placeables[idx]
                    // Chips shorter than rowH are centred vertically within their row.
                    p.placeRelative(x, y + (rowH - p.height) / 2)
                    x += p.width + sp
                }
                y += rowH + sp
            }
        }
    }

// ─── Bio flow layout ───
/**
 * 流式布局：子项按顺序横排，宽度不足时自动折到下一行。
 */
@Composable
fun BiographyFlow(
    modifier: Modifier = Modifier,
    spacing: Dp = 8.dp,
    lineSpacing: Dp = 8.dp,
    content: @Composable () -> Unit
) {
    // Children are measured unconstrained and placed left to right. A child that would pass maxW
    // moves to a new line, and the layout then reports its size from the placed positions.
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = { measurables, constraints ->
            /** Flow 的每格位置。 */
            class Pos(val p: Placeable, val x: Int, val y: Int)

            val spacingPx = spacing.roundToPx()
            val lineSpacingPx = lineSpacing.roundToPx()
            val maxW = if (constraints.hasBoundedWidth) constraints.maxWidth else Int.MAX_VALUE
            val placeables = measurables.map { it.measure(Constraints()) }
            var x = 0
            var y = 0
            var lineHeight = 0
            var usedW = 0
            val positions = mutableListOf<Pos>()
            placeables.forEach { p ->
                if (x > 0 && x + p.width > maxW) {
                    // A wrap happens only when x > 0, so the first child of a line is always
                    // placed there even if it alone is wider than maxW. The next line starts below
                    // the tallest child of the current one.
                    y += lineHeight + lineSpacingPx
                    x = 0
                    lineHeight = 0
                }
                positions.add(Pos(p, x, y))
                x += p.width + spacingPx
                lineHeight = max(lineHeight, p.height)
                // usedW removes the trailing gap, so for one 50px child with 8px spacing, x
                // becomes 58 and usedW becomes 50.
                usedW = max(usedW, x - spacingPx)
            }
            val contentW = if (constraints.hasBoundedWidth) constraints.maxWidth else usedW
            val contentH = y + lineHeight
            layout(contentW, contentH) {
                // Positions were fixed during measurement, so placement just replays them.
                positions.forEach { it.p.placeRelative(it.x, it.y) }
            }
        }
    )
}

// ─── Bio balanced layout ───
/**
 * 均衡拆行的整段文字：在行数不增加的前提下取能装下的最窄宽度，
 * 尾行不孤零零挤一两个字。单行就能放下的短句原样不动。
 */
@Composable
fun BiographyBalanced(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Expects exactly one child, because the policy reads only measurables[0].
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = biographyBalancedPolicy
    )
}

/**
 * Finds the narrowest width at which the single child is no taller than at full width. Its lines
 * then become more even without adding a line.
 */
private val biographyBalancedPolicy: MeasurePolicy =
    MeasurePolicy { measurables, constraints ->
        val measurable = measurables[0]
        // Without a bounded width there is no width to narrow from, so the child is placed at its
        // natural size.
        if (!constraints.hasBoundedWidth) {
            val p = measurable.measure(Constraints())
            layout(p.width, p.height) { p.placeRelative(0, 0) }
        } else {
            val maxW = constraints.maxWidth
            // 平衡只收窄、绝不放宽文本框：二分找出高度不超过满宽排版的最窄宽度。
            val fullHeight = measurable.maxIntrinsicHeight(maxW)
            // This is a binary search over widths 1..maxW and assumes height does not grow as the
            // width increases. Example: if text is 2 lines at 300px and still 2 lines down to
            // 180px, the search ends at 180. Short single-line text settles near its natural
            // width.
            var lo = 1
            var hi = maxW
            while (lo < hi) {
                val mid = (lo + hi) / 2
                // Each step costs one intrinsic-height query, so about log2(maxW) queries are
                // made, around 10 for a 1000px width.
                if (measurable.maxIntrinsicHeight(mid) <= fullHeight) hi = mid else lo = mid + 1
            }
            // Only the maxWidth is passed and minWidth is 0, so the child can report a width
            // narrower than the parent offered.
            val p = measurable.measure(Constraints(maxWidth = hi))
            layout(p.width, p.height) { p.placeRelative(0, 0) }
        }
    }

/**
 * 轻排版：按可用版心测量唯一的子项，左上对齐放置，不调整拆行。
 */
@Composable
fun BiographyGentle(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Expects exactly one child, because the policy reads only measurables[0].
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = biographyGentlePolicy
    )
}

/**
 * Keeps the incoming constraints except minWidth, so a child forced to fill width by its parent
 * can still report a narrower size.
 */
private val biographyGentlePolicy: MeasurePolicy =
    MeasurePolicy { measurables, constraints ->
        val p = measurables[0].measure(constraints.copy(minWidth = 0))
        // Placed at the top-left; the layout reports exactly the child's size.
        layout(p.width, p.height) { p.placeRelative(0, 0) }
    }

// ─── Cinnabar links ───
/**
 * 朱砂链接行：图标 + 标题 / 副标题 + 右箭头，整行可点。
 * 读屏文字在有 [accessibilityHint] 时为「标题，副标题，说明」，否则只读标题。
 */
@Composable
fun BiographyCinnabarLink(
    title: String,
    subtitle: String,
    systemImage: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accessibilityHint: String? = null
) {
    // Example: title "A", subtitle "B" and hint "C" give the label "A，B，C". A null or empty hint
    // gives just "A", which drops the subtitle.
    val label = if (!accessibilityHint.isNullOrEmpty()) "$title，$subtitle，$accessibilityHint" else title
    // The row has a fixed 56dp height and full width. The label computed above is attached to the
    // whole row through androidSemantics.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .pressable(onClick = onClick)
            .background(BiographyStyle.vermilionSoft, ContinuousRoundedRectShape(14.dp))
            .padding(horizontal = 14.dp)
            .androidSemantics(label),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon sits in a fixed 30dp box, so the title column starts at the same x whatever the
        // symbol's own width.
        Box(
            modifier = Modifier.width(30.dp),
            contentAlignment = Alignment.Center
        ) {
            SeasonSymbol(systemImage, BiographyStyle.vermilion, 17.dp, SeasonSymbolWeight.Semibold)
        }
        // weight(1f) gives the text column a bounded width, which lets both ShrinkText lines scale
        // down instead of pushing out the chevron.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            ShrinkText(title, TodayType.serif(15f, true), BiographyStyle.vermilion)
            ShrinkText(subtitle, TodayType.serifFixed(11f), BiographyStyle.ink3)
        }
        // The chevron is at 70% alpha and 11dp, lighter than the 17dp leading icon.
        SeasonSymbol(
            "chevron.right",
            BiographyStyle.vermilion.copy(alpha = 0.7f),
            11.dp,
            SeasonSymbolWeight.Semibold
        )
    }
}

/**
 * 朱砂胶囊按钮：图标 + 单行标题 + 右箭头；可给出最小宽度与读屏文字（缺省读标题）。
 */
@Composable
fun BiographyCinnabarPill(
    title: String,
    systemImage: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accessibilityLabel: String? = null,
    minWidth: Dp? = null
) {
    // widthIn comes before padding, so minWidth counts the 11dp horizontal padding. When minWidth
    // makes the pill wider than its content, the CenterHorizontally arrangement keeps the icon,
    // title and chevron grouped in the middle.
    Row(
        modifier = modifier
            .height(32.dp)
            .pressable(onClick = onClick)
            .background(BiographyStyle.vermilionSoft, ContinuousRoundedRectShape(12.dp))
            .then(if (minWidth != null) Modifier.widthIn(min = minWidth) else Modifier)
            .padding(horizontal = 11.dp)
            .androidSemantics(accessibilityLabel ?: title),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon, title and chevron are all vermilion; only the chevron is faded to 70%.
        SeasonSymbol(systemImage, BiographyStyle.vermilion, 13.dp, SeasonSymbolWeight.Semibold)
        Text(
            text = title,
            style = TodayType.serifFixed(13f, true),
            color = BiographyStyle.vermilion,
            maxLines = 1,
            softWrap = false
        )
        SeasonSymbol(
            "chevron.right",
            BiographyStyle.vermilion.copy(alpha = 0.7f),
            9.dp,
            SeasonSymbolWeight.Semibold
        )
    }
}

/**
 * 行内文字链接：墨色文字 + 前进小字形。
 */
@Composable
fun BiographyInlineLink(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    prominent: Boolean = false
) {
    // heightIn(min = 28dp) gives the link a minimum height even when its 12.5pt text line is
    // shorter.
    Row(
        modifier = modifier
            .heightIn(min = 28.dp)
            .plainClickable(onClick = onClick)
            .androidSemantics(text),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            style = TodayType.serif(12.5f, prominent),
            color = BiographyStyle.ink2
        )
        // The forward glyph uses the lighter ink3 colour, while the text uses ink2.
        InkGlyph(InkGlyphKind.Forward, iconSize = 9.dp, color = BiographyStyle.ink3)
    }
}

// ─── Bio judge card ───
/**
 * 评语「朱砂边」说明卡：浅朱砂底 + 左侧朱砂细边线 + 可选依据小字。
 */
@Composable
fun BiographyJudgeCard(
    text: String,
    modifier: Modifier = Modifier,
    basis: String? = null
) {
    // The Box holds the text column and an overlay for the side bar; the overlay is sized to the
    // column afterwards.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                BiographyStyle.vermilion.copy(alpha = 0.055f),
                ContinuousRoundedRectShape(16.dp)
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 22.dp, top = 14.dp, end = 16.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The passage in the card uses 18pt, one step below BiographyPassage's default of 19.
            BiographyPassage(text = text, fontSize = 18f)
            // With no basis, the card holds only the passage, and the 10dp column spacing adds
            // nothing.
            if (basis != null) {
                BiographyBalanced {
                    Text(
                        text = basis,
                        style = TodayType.serifFixed(11f).withLineSpacing(3f),
                        color = BiographyStyle.ink3
                    )
                }
            }
        }
        // 左朱砂边线（贴满卡高）
        Box(
            modifier = Modifier
                .matchParentSize()
                .padding(start = 10.dp, top = 14.dp, bottom = 14.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // matchParentSize sizes the overlay to the measured card, so fillMaxHeight makes the
            // bar span the card height minus 14dp at the top and bottom. It sits 10dp from the
            // start, inside the column's 22dp start padding.
            Box(
                modifier = Modifier
                    .width(2.5.dp)
                    .fillMaxHeight()
                    .background(
                        BiographyStyle.vermilion.copy(alpha = 0.55f),
                        CircleShape
                    )
            )
        }
    }
}

// ─── Bio passage ───
/**
 * 传记正文段落：均衡拆行，行距为字号的 0.55 倍。
 */
@Composable
fun BiographyPassage(
    text: String,
    fontSize: Float = 19f,
    modifier: Modifier = Modifier
) {
    // The line spacing passed on is fontSize * 0.55, e.g. 10.45 for the default 19 and 9.9 for the
    // judge card's 18.
    BiographyBalanced(
        modifier = modifier.padding(vertical = 6.dp)
    ) {
        Text(
            text = text,
            style = TodayType.serif(fontSize).withLineSpacing(fontSize * 0.55f),
            color = BiographyStyle.ink
        )
    }
}

// ─── Bio waiting deer (lie leaning on ground) 蹲靠地面 ───
/**
 * 等待态：卧鹿 + 文字，文字末尾的「·」每 520ms 多一颗，循环 0–3 颗。
 */
@Composable
fun BiographyWaitingLine(text: String, modifier: Modifier = Modifier) {
    // Kept in remember, so the dot count survives recomposition caused by each tick.
    var phase by remember { mutableIntStateOf(0) }
    // Keyed on Unit, so the loop starts once when the line enters composition. The infinite loop
    // ends only when the coroutine is cancelled as the line leaves composition.
    LaunchedEffect(Unit) {
        // 每 520ms 多一颗「·」，循环 0-3。
        while (true) {
            delay(520L)
            // Cycles 0, 1, 2, 3, 0…, about 2.08 seconds per full cycle.
            phase = (phase + 1) % 4
        }
    }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The deer is drawn 36dp wide and about 28dp tall.
        SeasonLyingDeer(diameter = 36.dp)
        // The dots are appended to the text itself, so the text width changes on every tick.
        Text(
            text = text + "·".repeat(phase),
            style = TodayType.serif(14f),
            color = BiographyStyle.ink2
        )
    }
}

/**
 * 蹲靠地面的小鹿（用 Today 的墨鹿画法）。
 *
 * 开启「减少动态」时静止；否则按帧时间驱动尾巴摆动与周期性眨眼。
 */
@Composable
fun SeasonLyingDeer(diameter: Dp, modifier: Modifier = Modifier) {
    // The term is read once per composition instance of the deer; a term change while the deer
    // stays on screen is not picked up here.
    val term = remember {
        val z = ZonedDateTime.ofInstant(SeasonRuntime.now(), ZoneId.systemDefault())
        val ctx = SeasonSolarTermCalendar.shared.context(z.toInstant())
        ctx.term.rawValue
    }
    // Daylight is read on every recomposition. The painter below is rebuilt only when the term or
    // the daylight value changes.
    val daylight = InkDaylight.phase()
    val painter = remember(term, daylight) {
        InkPainter(SeasonSceneSpec(), term, 1, 100f, 100f, daylight)
    }
    // When reduce motion is on, the effect below resets the time and the Canvas draws with no sway
    // and no blink.
    val animating = !rememberReduceMotion()
    var seconds by remember { mutableFloatStateOf(0f) }
    // Keyed on animating, so turning reduce motion on or off cancels the running loop and starts
    // again. Turning it on resets seconds to 0 and exits.
    LaunchedEffect(animating) {
        if (!animating) { seconds = 0f; return@LaunchedEffect }
        // The first frame's timestamp is taken as the zero point, so the elapsed time starts near
        // 0 whenever the effect restarts.
        val start = withFrameNanos { it }
        while (true) {
            val n = withFrameNanos { it }
            // Converts nanoseconds to seconds on every frame; each write is a state change that
            // makes the Canvas draw again.
            seconds = ((n - start) / 1_000_000_000f)
        }
    }
    val dw = diameter
    // The drawing area is 78% as tall as it is wide; for 36dp, that is 28.08dp.
    val dh = diameter * 0.78f
    Canvas(modifier = modifier.size(dw, dh)) {
        val tt = seconds.toDouble()
        // Two sines of incommensurate rates are summed, so the sway never exceeds ±1.5 and does
        // not repeat on a short cycle.
        val sway = if (animating) {
            sin(0.31 * tt) * 1.0 + sin(0.83 * tt + 1.0) * 0.5
        } else 0.0
        // 眨眼：每 5.7s 一回，闭眼约 0.18s。
        val blink = if (animating && (1.5 + tt) % 5.7 < 0.18) 1.0 else 0.0
        // With the blink rule above, the first closed-eye window is t from 4.2 to 4.38 s, because
        // 1.5 + 4.2 = 5.7 wraps to 0. After that it repeats every 5.7 s.
        val canvas = drawContext.canvas
        // Save and restore bracket the density scale, so the scaling does not carry over to later
        // drawing on the same canvas.
        canvas.save()
        // Scaling by density lets the deer be drawn in dp units; this is why the Size below passes
        // dw.value and dh.value and not pixels.
        canvas.scale(density, density)
        // The elapsed time tt is passed along with sway and blink, so the deer's drawing can use
        // the same clock.
        TodayInkDeer.draw(
            InkCtx(canvas),
            painter,
            Size(dw.value, dh.value),
            true,
            null,
            sway,
            blink,
            tt
        )
        // Restores the canvas state saved before the density scale.
        canvas.restore()
    }
}

/*
 * Turns an answer string into a vertical stack of styled blocks. AskRichTextParser splits the text
 * into blocks. AskRichText then picks at most one short opening paragraph to get a side rail and
 * one closing paragraph to get a highlight, and passes each block to AskBlockView. AskBlockView
 * routes paragraph and list text either to AskInlineText, which bolds the runs AskInlineMarkdown
 * marks as strong, or to AskMarkerText, which paints an animated highlight band behind every
 * laid-out line. Tables, snapshot cards and the wrapping chip layout they use have their own
 * composables. AskMarkerText keeps its own text layout in local state so that its draw pass can
 * read line geometry.
 */
package com.belnorel.app.feature.ask.chat

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.i18n.VerbatimText
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.sansStyle
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.shared.rememberReduceMotion

import kotlin.math.pow

/**
 * Colour of the highlight bands that AskMarkerText draws behind text; it is used at every marker
 * call site in this file.
 */
private val highlighterUIColor = Color(0.86f, 0.62f, 0.34f, 0.28f)
/**
 * Cubic ease-out curve used for the highlight reveal: f = 0.5 maps to 1 − 0.125 = 0.875, so most
 * of the sweep happens early.
 */
private val cubicOutEasing = Easing { f -> (1.0 - (1.0 - f).pow(3.0)).toFloat() }

/**
 * 排版整块回答：段落 / 标题 / 列表 / 引用 / 提醒 / 分隔线 / 代码 / 表格 / 卡片逐块排，
 * 行内 `**…**` 由 `AskInlineText` 处理。
 */
@Composable
fun AskRichText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: Float = 14.5f,
    compact: Boolean = false,
) {
    // Parsing is keyed on the text, so recompositions with the same string reuse the parsed block
    // list.
    val blocks = remember(text) { AskRichTextParser.parse(text) }
    // Compact mode disables highlighting entirely; otherwise this is the last paragraph's index,
    // with indexOfLast's −1 (no paragraphs) turned into null.
    val lastParagraphIndex = if (compact) null else blocks.indexOfLast { it is AskBlock.Paragraph }.takeIf { it >= 0 }
    // Only paragraphs, bullets, numbered items and quotes count, and the highlight needs more than
    // one, so an answer made of a single paragraph is never marked.
    val substantiveCount = blocks.count { b ->
        b is AskBlock.Paragraph || b is AskBlock.Bullet || b is AskBlock.Numbered || b is AskBlock.Quote
    }
    // The lead is index 0 only when the first block is a paragraph of at most 80 counted
    // characters and at least one more block follows; for example [short Paragraph, Bullet] gives
    // 0, while a lone short paragraph gives null. Unlike the highlight, this does not depend on
    // compact.
    val leadIndex = blocks.firstOrNull()
        ?.let { b -> b is AskBlock.Paragraph && blocks.size > 1 && b.text.askCharacterCount() <= 80 }
        ?.let { if (it) 0 else null }

    Column(modifier = modifier.fillMaxWidth()) {
        for ((i, block) in blocks.withIndex()) {
            // Spacing comes from the parser's gap for the current and previous block; the first
            // block gets zero, which also keeps blocks[i − 1] from being read at index −1.
            Box(
                modifier = Modifier.padding(
                    top = if (i == 0) 0.dp else AskRichTextParser.gap(block, blocks[i - 1]).dp,
                ),
                contentAlignment = Alignment.TopStart,
            ) {
                // For [short Paragraph, Bullet, Paragraph] the lead (0) gets the rail and index 2
                // is highlighted. For [short Paragraph, Heading] the last paragraph is also the
                // lead and only one substantive block exists, so it gets only the rail.
                AskBlockView(
                    block = block,
                    fontSize = fontSize,
                    compact = compact,
                    isHighlighted = lastParagraphIndex == i && substantiveCount > 1 && (leadIndex == null || i != leadIndex),
                    hasRail = leadIndex == i,
                )
            }
        }
    }
}

@Composable
private fun AskBlockView(
    block: AskBlock,
    fontSize: Float,
    compact: Boolean,
    isHighlighted: Boolean,
    hasRail: Boolean,
) {
    when (block) {
        is AskBlock.Paragraph -> {
            val chars = block.text.askCharacterCount()
            // The rail check runs before the highlight rules, so the lead paragraph is always
            // drawn with the bar and 1.5 larger text, never with a marker.
            if (hasRail) {
                // IntrinsicSize.Min gives the row a definite height equal to the text's height,
                // which is what lets the rail's fillMaxHeight stretch exactly alongside the
                // paragraph.
                Row(
                    modifier = Modifier.height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.spacedBy(11.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Box(
                        modifier = Modifier
                            .width(3.dp)
                            .fillMaxHeight()
                            .clip(CircleShape)
                            .background(BiographyStyle.vermilion.copy(alpha = 0.8f)),
                    )
                    AskInlineText(text = block.text, fontSize = fontSize + 1.5f, lineSpacing = 7f)
                }
            } else if (!compact && (
                    (isHighlighted && chars <= 90) ||
                        (AskRichTextParser.isSummary(block.text) && chars <= 140) ||
                        AskRichTextParser.isWholeSentenceEmphasis(block.text)
                    )
            ) {
                // Reached when not compact and any one of these holds: the paragraph is
                // highlighted and has ≤ 90 characters, the parser treats it as a summary and it
                // has ≤ 140, or the whole sentence is emphasised. A highlighted 100-character
                // paragraph that matches neither of the other tests falls through to plain inline
                // text.
                AskMarkerText(text = block.text, fontSize = fontSize, fullSentenceMark = false, color = highlighterUIColor)
            } else {
                AskInlineText(text = block.text, fontSize = fontSize, lineSpacing = 7f)
            }
        }
        is AskBlock.Heading -> {
            // Headings use a bold base style 3 larger than the body, so every run is bold, not
            // only the `**` runs.
            AskInlineText(
                text = block.text,
                fontSize = fontSize + 3f,
                bold = true,
                lineSpacing = 4f,
            )
        }
        is AskBlock.Bullet -> {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The outer 18 dp slot is aligned by its own bottom edge, which the Row lines up
                // with the body's baseline. The −2.5 dp offset then lifts the 5 dp dot so that it
                // sits just above the baseline of the first text line.
                Box(
                    modifier = Modifier
                        .width(18.dp)
                        .height(5.dp)
                        .alignBy { it.measuredHeight }
                        .offset(y = (-2.5).dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        modifier = Modifier
                            .width(5.dp)
                            .height(5.dp)
                            .clip(CircleShape)
                            .background(BiographyStyle.ink.copy(alpha = 0.45f)),
                    )
                }
                AskLineBody(
                    text = block.text,
                    fontSize = fontSize,
                    compact = compact,
                    modifier = Modifier.weight(1f).alignByBaseline(),
                )
            }
        }
        is AskBlock.Numbered -> {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The dot is stripped from the marker ("3." becomes "3"), and the same 18 dp slot
                // as the bullet keeps numbered and bulleted bodies at one indent.
                Text(
                    text = block.number.replace(".", ""),
                    modifier = Modifier.width(18.dp).alignByBaseline(),
                    style = TodayType.serif(size = fontSize - 1f, bold = true),
                    color = BiographyStyle.ink2,
                    textAlign = TextAlign.Center,
                )
                AskLineBody(
                    text = block.text,
                    fontSize = fontSize,
                    compact = compact,
                    modifier = Modifier.weight(1f).alignByBaseline(),
                )
            }
        }
        is AskBlock.Quote -> {
            // The same intrinsic-height trick as the lead rail lets the 2.5 dp bar span the full
            // quote height.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    modifier = Modifier
                        .width(2.5.dp)
                        .fillMaxHeight()
                        .clip(CircleShape)
                        .background(BiographyStyle.ink3.copy(alpha = 0.45f)),
                )
                AskInlineText(
                    text = block.text,
                    fontSize = fontSize - 0.5f,
                    modifier = Modifier.weight(1f),
                    lineSpacing = 6f,
                    color = BiographyStyle.ink2,
                )
            }
        }
        is AskBlock.Callout -> {
            // The soft background is drawn at 70 % of its own alpha, not at a fixed alpha, so it
            // stays proportional to the theme colour.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        BiographyStyle.vermilionSoft.copy(alpha = BiographyStyle.vermilionSoft.alpha * 0.7f),
                        ContinuousRoundedRectShape(10.dp),
                    )
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The fixed label is baseline-aligned with the callout body so that both first
                // lines sit on one baseline.
                Text(
                    text = "提醒",
                    modifier = Modifier.alignByBaseline(),
                    style = TodayType.serif(size = 12f, bold = true),
                    color = BiographyStyle.vermilion,
                )
                AskInlineText(
                    text = block.text,
                    fontSize = fontSize - 0.5f,
                    modifier = Modifier.weight(1f).alignByBaseline(),
                    lineSpacing = 6f,
                )
            }
        }
        // Divider is matched as a single value rather than by type, and it draws a 0.5 dp hairline
        // across the full width.
        AskBlock.Divider -> {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(BiographyStyle.ink3.copy(alpha = 0.22f)),
            )
        }
        is AskBlock.Code -> {
            // Code is selectable and goes straight to VerbatimText in monospace, without
            // AskInlineMarkdown, so any asterisks are shown as written.
            SelectionContainer {
                VerbatimText(
                    text = block.text,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppTheme.editorialPaperInset, ContinuousRoundedRectShape(10.dp))
                        .padding(11.dp),
                    style = sansStyle(13f).copy(fontFamily = FontFamily.Monospace),
                    color = BiographyStyle.ink,
                )
            }
        }
        is AskBlock.Table -> {
            // Table cell text is 2.5 smaller than the body size.
            AskMarkdownTable(header = block.header, rows = block.rows, fontSize = fontSize - 2.5f)
        }
        is AskBlock.Snapshot -> {
            AskSnapshotCard(snapshot = block.snapshot, fontSize = fontSize)
        }
    }
}

/** 列表块的正文：整句强调走高亮笔迹，否则行内排版。 */
@Composable
private fun AskLineBody(text: String, fontSize: Float, compact: Boolean, modifier: Modifier) {
    // List items use only the whole-sentence-emphasis test; the highlighted-index and summary
    // rules that paragraphs use do not apply here.
    if (!compact && AskRichTextParser.isWholeSentenceEmphasis(text)) {
        AskMarkerText(
            text = text,
            fontSize = fontSize,
            fullSentenceMark = false,
            color = highlighterUIColor,
            modifier = modifier,
        )
    } else {
        AskInlineText(text = text, fontSize = fontSize, lineSpacing = 6f, modifier = modifier)
    }
}

@Composable
private fun AskInlineText(
    text: String,
    fontSize: Float,
    modifier: Modifier = Modifier,
    bold: Boolean = false,
    lineSpacing: Float = 0f,
    color: Color = BiographyStyle.ink,
) {
    // This font is always bold and is used only to take its weight and family for strong runs; the
    // base weight follows the bold parameter at the AskWrapText call.
    val font = TodayType.serif(size = fontSize, bold = true)
    // The font is part of the key, so a change in the type style rebuilds the spans even when the
    // text is unchanged.
    val annotated = remember(fontSize, text, font) {
        buildAnnotatedString {
            // Strong runs get the bold serif weight and family, and all other runs inherit the
            // base style passed to AskWrapText.
            for (run in AskInlineMarkdown.parse(text)) {
                if (run.strong) {
                    withStyle(SpanStyle(fontWeight = font.fontWeight, fontFamily = font.fontFamily)) {
                        append(run.text)
                    }
                } else {
                    append(run.text)
                }
            }
        }
    }
    AskWrapText(
        text = annotated,
        style = TodayType.serif(size = fontSize, bold = bold).withLineSpacing(lineSpacing),
        color = color,
        modifier = modifier,
    )
}

/** 结构化卡片：评分 + 宜 / 忌标签。 */
@Composable
fun AskSnapshotCard(snapshot: AskSnapshot, fontSize: Float, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(AppTheme.editorialPaperRaised, ContinuousRoundedRectShape(14.dp))
            .border(0.8.dp, AppTheme.editorialPaperBorder, ContinuousRoundedRectShape(14.dp))
            .padding(13.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The score row appears only when score is non-null, and its label falls back to "评分" when
        // scoreLabel is null.
        snapshot.score?.let { score ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = snapshot.scoreLabel ?: "评分",
                    modifier = Modifier.alignByBaseline(),
                    style = TodayType.serif(size = 12f, bold = true),
                    color = BiographyStyle.vermilion,
                )
                VerbatimText(
                    text = score,
                    modifier = Modifier.alignByBaseline(),
                    style = TodayType.serif(size = 20f, bold = true),
                    color = BiographyStyle.ink,
                )
            }
        }
        // Each tag row is skipped when its list is empty, so a snapshot with no score and empty
        // lists renders as just the padded, bordered background.
        if (snapshot.yi.isNotEmpty()) AskSnapshotTags(label = "宜", items = snapshot.yi, color = AppTheme.success, fontSize = fontSize)
        if (snapshot.ji.isNotEmpty()) AskSnapshotTags(label = "忌", items = snapshot.ji, color = BiographyStyle.vermilion, fontSize = fontSize)
    }
}

@Composable
private fun AskSnapshotTags(label: String, items: List<String>, color: Color, fontSize: Float) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // The 18 dp width matches the list marker slot, and the 4 dp top padding equals the chips'
        // vertical padding, so the label's text lines up with the text in the first row of chips.
        Text(
            text = label,
            modifier = Modifier.width(18.dp).padding(top = 4.dp),
            style = TodayType.serif(size = 13f, bold = true),
            color = color,
            textAlign = TextAlign.Center,
        )
        // Each chip is a pill filled with the row colour at 10 % alpha, with text 3 smaller than
        // the card's font size.
        AskChipFlow(items = items, modifier = Modifier.weight(1f)) { item ->
            VerbatimText(
                text = item,
                modifier = Modifier
                    .background(color.copy(alpha = 0.1f), CircleShape)
                    .padding(horizontal = 9.dp, vertical = 4.dp),
                style = TodayType.serif(fontSize - 3f),
                color = BiographyStyle.ink,
            )
        }
    }
}

/** Markdown 表格：表头 + 行展开，`**…**` 去星号，固定列宽横向滚动。 */
@Composable
fun AskMarkdownTable(header: List<String>, rows: List<List<String>>, fontSize: Float, modifier: Modifier = Modifier) {
    // The column count is the widest of the header and all rows; with no rows it is the header
    // size.
    val columns = maxOf(header.size, rows.maxOfOrNull { it.size } ?: 0)
    // Short rows get trailing empty cells, for example [a] with 3 columns becomes [a, "", ""], so
    // every row has the same number of cells.
    fun padRow(cells: List<String>): List<String> = cells + List(maxOf(0, columns - cells.size)) { "" }
    // With two or fewer columns the widths are 96 and 210, otherwise 78 for the first column and
    // 140 for the rest. Because width is applied after the 10 dp side padding, each cell is 20 dp
    // wider than this, so 4 columns take 98 + 3 × 160 = 578 dp. That is why the table scrolls
    // horizontally.
    fun width(index: Int): Int = if (columns <= 2) {
        if (index == 0) 96 else 210
    } else {
        if (index == 0) 78 else 140
    }

    @Composable
    fun TableRow(cells: List<String>, isHeader: Boolean, isStriped: Boolean) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            for ((ci, cell) in cells.withIndex()) {
                // Header cells use the soft accent colour, striped rows use the inset colour at 70
                // % of its alpha, and all other rows use the raised paper colour.
                val bg = when {
                    isHeader -> BiographyStyle.vermilionSoft
                    isStriped -> AppTheme.editorialPaperInset.copy(alpha = AppTheme.editorialPaperInset.alpha * 0.7f)
                    else -> AppTheme.editorialPaperRaised
                }
                // Every cell except the last draws a 0.5 dp strip on its right edge. It is drawn
                // before the padding is applied, so the line spans the full padded cell height.
                val hasSep = ci < cells.size - 1
                VerbatimText(
                    text = cell.replace("**", ""),
                    modifier = Modifier
                        .background(bg)
                        .drawBehind {
                            if (hasSep) {
                                drawRect(
                                    color = AppTheme.editorialPaperBorder,
                                    topLeft = Offset(size.width - 0.5.dp.toPx(), 0f),
                                    size = Size(0.5.dp.toPx(), size.height),
                                )
                            }
                        }
                        .padding(horizontal = 10.dp, vertical = 9.dp)
                        .width(width(ci).dp),
                    style = TodayType.serif(fontSize, bold = isHeader),
                    color = if (isHeader) BiographyStyle.vermilion else BiographyStyle.ink,
                )
            }
        }
    }

    // Scrolling wraps the whole Column, and the clip and border sit on that inner Column, so the
    // rounded outline follows the table's own width rather than the viewport's.
    Box(modifier = modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .clip(ContinuousRoundedRectShape(10.dp))
                .border(0.8.dp, AppTheme.editorialPaperBorder, ContinuousRoundedRectShape(10.dp)),
        ) {
            TableRow(cells = padRow(header), isHeader = true, isStriped = false)
            for ((ri, row) in rows.withIndex()) {
                // Stripes fall on data rows 0, 2, 4 and so on; the header is not counted in ri.
                TableRow(cells = padRow(row), isHeader = false, isStriped = ri % 2 == 0)
            }
        }
    }
}

/**
 * 高亮笔迹：每行文字后铺一条半透明圆角色带，随进度从左到右刷开。
 * `fullSentenceMark` 时整段加粗；否则仅加粗 `**…**` 段。
 */
@Composable
fun AskMarkerText(
    text: String,
    fontSize: Float,
    fullSentenceMark: Boolean,
    color: Color,
    modifier: Modifier = Modifier,
) {
    val reduceMotion = rememberReduceMotion()
    // The Animatable is remembered without a key. When reduced motion is on it starts at 1, so the
    // first frame already shows full bands instead of briefly showing none.
    val progress = remember { Animatable(if (reduceMotion) 1f else 0f) }
    // Keyed on Unit, the effect runs once each time this composable enters composition, so a later
    // text change does not replay the sweep.
    LaunchedEffect(Unit) {
        if (reduceMotion) {
            progress.snapTo(1f)
        } else {
            progress.animateTo(1f, tween(durationMillis = 550, easing = cubicOutEasing))
        }
    }

    // Each layout pass writes its result here for the draw pass to read. Until the first layout
    // completes, the draw block finds null and paints no bands.
    val layout = remember { mutableStateOf<TextLayoutResult?>(null) }
    val annotated = remember(text, fullSentenceMark) {
        buildAnnotatedString {
            for (run in AskInlineMarkdown.parse(text)) {
                // When fullSentenceMark is set, every run is bolded; both call sites in this file
                // pass false, so only `**` runs are bold there.
                if (fullSentenceMark || run.strong) {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(run.text) }
                } else {
                    append(run.text)
                }
            }
        }
    }
    AskWrapText(
        text = annotated,
        style = sansStyle(fontSize).withLineSpacing(5f),
        color = BiographyStyle.ink,
        onTextLayout = { layout.value = it },
        modifier = modifier.fillMaxWidth().drawBehind {
            // The band geometry needs the line metrics, so nothing is painted until onTextLayout
            // has delivered a result.
            val res = layout.value ?: return@drawBehind
            // 动画进度：用裁剪矩形模拟从左至右的刷开。
            val revealWidth = size.width * progress.value
            // The clip grows with progress: at a width of 300 px and progress 0.5, only bands
            // within the left 150 px show. Reading progress.value inside the draw block means each
            // animation frame triggers only a redraw.
            clipRect(0f, 0f, revealWidth, size.height, ClipOp.Intersect) {
                for (i in 0 until res.lineCount) {
                    val top = res.getLineTop(i)
                    val bottom = res.getLineBottom(i)
                    // The band covers 78 % of the line height but never less than 16 dp. For
                    // example, a 40 px line gives 31.2 px, and on a 2× display the 32 px floor
                    // wins; the band is centred on the line's middle.
                    val height = maxOf((bottom - top) * 0.78f, 16.dp.toPx())
                    val inset = 3.dp.toPx()
                    // The band extends 3 dp past the first and last glyph of the line on each
                    // side, so the colour does not end flush with the text.
                    val left = res.getLineLeft(i) - inset
                    val right = res.getLineRight(i) + inset
                    val half = height / 2f
                    // The corner radius is capped at half the band height, so the rounding never
                    // exceeds the band's own height.
                    val radius = minOf(6.dp.toPx(), half)
                    drawRoundRect(
                        color = color,
                        topLeft = Offset(left, (top + bottom) / 2f - half),
                        size = Size(right - left, height),
                        cornerRadius = CornerRadius(radius, radius),
                    )
                }
            }
        },
    )
}

/** 自换行的 chip 流（宜 / 忌 标签）。 */
@Composable
fun <T> AskChipFlow(items: List<T>, modifier: Modifier = Modifier, content: @Composable (T) -> Unit) {
    Layout(
        content = { items.forEach { content(it) } },
        modifier = modifier,
    ) { measurables, constraints ->
        val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
        // x and y form the placement cursor, rowHeight is the tallest chip in the current row, and
        // totalWidth is the widest row seen. With maxWidth 100 and chips 40, 40 and 30, the third
        // chip would end at 110, so it wraps to x = 0, y = 40's row height.
        var x = 0
        var y = 0
        var rowHeight = 0
        var totalWidth = 0
        // 放不下当前行时换到下一行
        val positions = placeables.map { p ->
            if (x > 0 && x + p.width > constraints.maxWidth) {
                // The x > 0 guard means a chip that starts a row stays there even if it fills the
                // whole width, so a wide chip never produces an empty row.
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            val position = IntOffset(x, y)
            x += p.width
            totalWidth = maxOf(totalWidth, x)
            rowHeight = maxOf(rowHeight, p.height)
            position
        }
        // The height is the last row's top plus its height; with no items it is 0, which is then
        // clamped up to minHeight.
        val totalHeight = y + rowHeight
        layout(
            totalWidth.coerceIn(constraints.minWidth, constraints.maxWidth),
            totalHeight.coerceIn(constraints.minHeight, constraints.maxHeight),
        ) {
            // Positions were computed in the same order as placeables, so the index pairs each
            // chip with its own offset.
            placeables.forEachIndexed { index, p -> p.place(positions[index]) }
        }
    }
}

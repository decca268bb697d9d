/*
 * Draws a chart block with two parts: a row of animated seals, one per pillar, and below it a
 * detail table that has one row per label and one weighted column per pillar. BiographyChartTable
 * holds the only state, which is the index of the open explanation row. It passes that index down
 * to Detail with a toggle callback; Detail reports row taps and the parent switches between that
 * index and null. One reveal count drives both the seals and the table columns, so a pillar
 * appears in both parts at the same step. rowHeight(i) sets the height of each row for the row
 * names and the pending cells, so those two stay level.
 */
package com.belnorel.app.feature.biography.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.hex
import com.belnorel.app.design.appScreenHeightDp
import com.belnorel.app.feature.biography.BiographyDraft
import com.belnorel.app.feature.biography.archive.ProfileArchiveAnalysis
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.belnorel.app.core.analytics.Analytics
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight

// 十神的白话释义
internal val shenPhrase = mapOf(
    "比肩" to "同辈伙伴的力量",
    "劫财" to "竞争与分享的劲",
    "食神" to "才艺，会享受",
    "伤官" to "爱表达，不爱受管",
    "偏财" to "外来的机会与人缘",
    "正财" to "稳当的收入",
    "七杀" to "压力与挑战",
    "正官" to "规矩与责任",
    "偏印" to "偏门的想法与学问",
    "正印" to "庇护与学习",
)

// 十二长生的白话释义
internal val shiPhrase = mapOf(
    "长生" to "刚起步，有生机",
    "沐浴" to "不太稳，爱折腾",
    "冠带" to "渐渐成型",
    "临官" to "正当年，有力气",
    "帝旺" to "最旺，劲头足",
    "衰" to "开始放缓",
    "病" to "偏弱，要多顾着",
    "死" to "收着劲，不出头",
    "墓" to "收藏着，蓄而不发",
    "绝" to "底子薄，要靠外力",
    "胎" to "刚有苗头",
    "养" to "在蓄养，慢慢长",
)

// 十神的关键词
internal val shenKey = mapOf(
    "比肩" to "伙伴",
    "劫财" to "竞争",
    "食神" to "才艺",
    "伤官" to "表达",
    "偏财" to "机会",
    "正财" to "收入",
    "七杀" to "压力",
    "正官" to "规矩",
    "偏印" to "偏门",
    "正印" to "庇护",
)

// 柱位对应的人生阶段
internal fun zone(pos: String): String = when (pos) {
    "年" -> "早年"
    "月" -> "青中年"
    "日" -> "自己"
    else -> "晚年"
}

/**
 * Composes the seals above the detail table and wires the flags through. focusIndex is the reveal
 * count for both parts, dense turns on the pending hour slot in both, and compact makes the rows
 * tappable and enables the off-screen guard. A null analysis falls back to
 * ProfileArchiveAnalysis.empty, so Detail always gets a non-null archive.
 */
@Composable
fun BiographyChartTable(
    pillars: List<BiographyDraft.Pillar>,
    analysis: ProfileArchiveAnalysis?,
    focusIndex: Int,
    modifier: Modifier = Modifier,
    note: String? = null,
    showVoid: Boolean = true,
    dense: Boolean = false,
    compact: Boolean = false,
) {
    // Index into labels of the explanation that is open, or null when none is open. Only Detail's
    // tap callback and the scroll guard change it.
    var selected by remember { mutableStateOf<Int?>(null) }
    // Converted to pixels because boundsInWindow reports pixels, and the guard below compares the
    // two directly.
    val screenHeight = with(LocalDensity.current) { appScreenHeightDp().dp.toPx() }
    // 详表行高：普通 26、紧凑 36
    val rowHeight = if (compact) 36.dp else 26.dp
    // Without the void row the table has four rows (indices 0–3). rowHeight still covers them,
    // since any index of 2 or more falls into its else branch.
    val labels = if (showVoid) {
        listOf("十神", "藏干", "纳音", "地势", "空亡")
    } else {
        listOf("十神", "藏干", "纳音", "地势")
    }
    // Applied only in compact mode, the only mode where a row can be selected. The check runs on
    // each global layout pass and clears the selection only when the table lies completely outside
    // the window. For example, with screenHeight 2400px, top at 2410 or bottom at -5 closes the
    // tip, while a table that is partly visible keeps it open.
    val scrollGuard = if (compact) Modifier.onGloballyPositioned { coordinates ->
        // 柱被滑出去时收起详。
        val bounds = coordinates.boundsInWindow()
        if (selected != null && (bounds.bottom < 0f || bounds.top > screenHeight)) {
            selected = null
        }
    } else {
        Modifier
    }

    Column(
        modifier = modifier.fillMaxWidth().then(scrollGuard),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Argument order maps onto Seals' names: focusIndex becomes steps, dense becomes
        // unknownHour, and rowHeight becomes the rail width of the 八字 label box.
        Seals(pillars, focusIndex, dense, rowHeight)
        // The lambda toggles the selection: tapping the open row closes it, and tapping any other
        // row switches to that row. For example, with selected = 1, tapping 1 gives null and
        // tapping 3 gives 3. rowHeight is passed again here as labelWidth, so the row-name column
        // and the seal rail have the same width.
        Detail(pillars, analysis ?: ProfileArchiveAnalysis.empty, focusIndex, note, dense, compact, rowHeight, labels, selected) { nextColumn ->
            selected = if (selected == nextColumn) null else nextColumn
        }
    }
}

@Composable
private fun Seals(
    pillars: List<BiographyDraft.Pillar>,
    steps: Int,
    unknownHour: Boolean,
    rail: Dp,
) {
    // Horizontal padding of 14dp matches Detail's inner padding. Together with the shared rail
    // width and weight(1f) per pillar, this lines each seal up over its table column.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(Modifier.width(rail).height(54.dp), contentAlignment = Alignment.CenterStart) {
            Text("八字", color = BiographyStyle.vermilion, style = TodayType.serifFixed(11f, true))
        }
        // A seal is revealed when its index is below steps. With four pillars and steps = 2, the
        // first two are visible. The others sit at alpha 0 and scale 1.5 but still take up their
        // weighted space, so revealing a seal springs it down into place without shifting the
        // layout.
        pillars.forEachIndexed { i, p ->
            val day = p.position == "日"
            // dampingRatio 0.55 is below 1, so the spring overshoots its target before settling,
            // which gives the reveal a bounce.
            val alpha by animateFloatAsState(
                targetValue = if (i < steps) 1f else 0f,
                animationSpec = spring(dampingRatio = 0.55f, stiffness = 385f),
                label = "sealAlpha",
            )
            val scale by animateFloatAsState(
                targetValue = if (i < steps) 1f else 1.5f,
                animationSpec = spring(dampingRatio = 0.55f, stiffness = 385f),
                label = "sealScale",
            )
            Column(
                Modifier
                    .weight(1f)
                    .alpha(alpha)
                    .scale(scale),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Column(
                    Modifier
                        .rotate(if (i % 2 == 0) -2f else 2f)
                        .size(38.dp, 54.dp)
                        .background(
                            BiographyStyle.vermilion.copy(alpha = 0.92f),
                            ContinuousRoundedRectShape(3.dp),
                        )
                        .border(0.8.dp, cream.copy(alpha = 0.35f), ContinuousRoundedRectShape(3.dp))
                        .padding(2.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(p.gan, color = cream, style = TodayType.serifFixed(17f, true))
                    Text(p.zhi, color = cream, style = TodayType.serifFixed(17f, true))
                }
                // Only the day pillar's caption is vermilion. The rest use ink3.
                Text(
                    "${p.position}柱",
                    color = if (day) BiographyStyle.vermilion else BiographyStyle.ink3,
                    style = TodayType.serif(10f),
                )
            }
        }
        // The dashed placeholder becomes visible only once steps exceeds the pillar count. For
        // example, with 3 pillars it appears at steps = 4. Its scale condition is the complement
        // of the alpha condition, so it grows to 1.5 exactly while hidden.
        if (unknownHour) {
            val alpha by animateFloatAsState(
                targetValue = if (pillars.size < steps) 1f else 0f,
                animationSpec = spring(dampingRatio = 0.55f, stiffness = 385f),
                label = "pendAlpha",
            )
            val scale by animateFloatAsState(
                targetValue = if (pillars.size >= steps) 1.5f else 1f,
                animationSpec = spring(dampingRatio = 0.55f, stiffness = 385f),
                label = "pendScale",
            )
            Column(
                Modifier
                    .weight(1f)
                    .alpha(alpha)
                    .scale(scale),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Same 38×54dp footprint as a real seal, so the placeholder column is as wide and
                // tall as the others.
                Box(
                    Modifier.size(38.dp, 54.dp).androidDashedBorder(BiographyStyle.vermilion.copy(alpha = .45f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("未定", color = BiographyStyle.vermilion.copy(alpha = .6f), style = TodayType.serifFixed(11f))
                }
                Text("时柱", color = BiographyStyle.ink3, style = TodayType.serif(10f))
            }
        }
    }
}

// Dashed 1dp rounded outline drawn inside the bounds.
private fun Modifier.androidDashedBorder(color: Color): Modifier = drawBehind {
    // The stroke is centred on the path, so the rectangle is inset by half the stroke width on
    // each side. Without the inset, half of the line would fall outside the modifier's bounds.
    val w = 1.dp.toPx()
    drawRoundRect(
        color = color,
        topLeft = Offset(w / 2, w / 2),
        size = Size(size.width - w, size.height - w),
        cornerRadius = CornerRadius(3.dp.toPx()),
        style = Stroke(
            width = w,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(3.dp.toPx(), 3.dp.toPx())),
        ),
    )
}

/**
 * Renders the labelled rows. explainable enables the tap highlight, the pill badges, the tip cards
 * and the hint line. showPendingColumn adds a trailing column that matches the seal placeholder.
 * selectedRow comes from the parent and is only read here; taps go back through onRowSelect.
 */
@Composable
private fun Detail(
    pillars: List<BiographyDraft.Pillar>,
    archive: ProfileArchiveAnalysis,
    visibleColumns: Int,
    note: String?,
    showPendingColumn: Boolean,
    explainable: Boolean,
    labelWidth: Dp,
    rowNames: List<String>,
    selectedRow: Int?,
    onRowSelect: (Int) -> Unit,
) {
    val feedback = LocalHapticFeedback.current
    val shape = ContinuousRoundedRectShape(16.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(Color.White.copy(alpha = 0.62f), Color.White.copy(alpha = 0.38f)),
                ),
                shape,
            )
            .border(0.6.dp, BiographyStyle.hair, shape),
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 14.dp)) {
            // Each row is wrapped in its own Column so that its tip card expands directly beneath
            // it and pushes the following rows down.
            rowNames.forEachIndexed { index, name ->
                Column {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (explainable && selectedRow == index) {
                                    Modifier.background(
                                        BiographyStyle.vermilion.copy(alpha = 0.08f),
                                        ContinuousRoundedRectShape(6.dp),
                                    )
                                } else {
                                    Modifier
                                },
                            )
                            .plainClickable {
                                if (explainable) {
                                    feedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                    onRowSelect(index)
                                }
                            },
                    ) {
                        RowName(name, index, explainable, selectedRow == index, labelWidth)
                        // Columns not yet revealed keep their space but stay invisible.
                        pillars.forEachIndexed { column, pillar ->
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .alpha(if (column < visibleColumns) 1f else 0f),
                                contentAlignment = Alignment.TopCenter,
                            ) {
                                // Each cell receives the row index and the archive, and alpha
                                // hides cells in columns that have not been revealed yet.
                                Cell(pillar, index, archive)
                            }
                        }
                        // The pending cell takes its fixed height from rowHeight(index), the same
                        // value RowName uses, so the dash lines up with the row name. It becomes
                        // visible at the same threshold as the seal placeholder: the visible count
                        // must exceed the pillar count.
                        if (showPendingColumn) {
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(rowHeight(index))
                                    .alpha(if (pillars.size < visibleColumns) 1f else 0f),
                                contentAlignment = Alignment.TopCenter,
                            ) {
                                Text(
                                    "—",
                                    color = BiographyStyle.ink3.copy(alpha = 0.6f),
                                    style = TodayType.serif(11.5f),
                                )
                            }
                        }
                    }
                    // The tip fades and resizes over 220ms. Its content is composed only while the
                    // row is open.
                    AnimatedVisibility(
                        visible = explainable && selectedRow == index,
                        enter = fadeIn(tween(220)) + expandVertically(tween(220)),
                        exit = fadeOut(tween(220)) + shrinkVertically(tween(220)),
                    ) {
                        Box(modifier = Modifier.padding(top = 8.dp, bottom = 6.dp)) {
                            TipCard(tip(index, pillars, archive))
                        }
                    }
                }
            }
        }
        // The note is set apart by a 0.5dp hairline that is inset 14dp on both sides.
        if (note != null) {
            Box(
                Modifier
                    .padding(horizontal = 14.dp)
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(BiographyStyle.hair),
            )
            Text(
                note,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                color = BiographyStyle.ink3,
                style = TodayType.serif(10.5f).withLineSpacing(3f),
            )
        }
        // The hint shows only while rows are tappable and none is open. It disappears as soon as a
        // row is chosen and returns when that row is closed.
        if (explainable && selectedRow == null) {
            Text(
                "点左边的行名（十神、藏干……），看一句话解释",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 14.dp, top = 0.dp, end = 14.dp, bottom = 12.dp),
                color = BiographyStyle.vermilion.copy(alpha = 0.8f),
                style = TodayType.serif(11f),
            )
        }
    }
}


/**
 * The analytics click is logged before the shouldOpen check, so every call counts even when
 * nothing opens. The haptic and toggle(year) run only when shouldOpen is true.
 */
private fun onDetailChooseClicked(
    shouldOpen: Boolean,
    haptic: HapticFeedback,
    toggle: (Int) -> Unit,
    year: Int,
) {
    Analytics.click("detail_choose")
    if (shouldOpen) {
        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        toggle(year)
    }
}

// ─── Row name ────────────────────────────────────────────────────────────────

@Composable
private fun RowName(name: String, r: Int, isTodayYear: Boolean, selected: Boolean, height: Dp) {
    // The width comes from the height parameter, which Detail fills with its label width. The
    // height comes from rowHeight(r), so each name box matches its row.
    Box(
        modifier = Modifier
            .width(height)
            .height(rowHeight(r)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Detail passes its explainable flag here, so the pill badge appears only when rows are
        // tappable; otherwise the name is plain dimmed text.
        if (isTodayYear) {
            // Vermilion pill badge
            val bgColor by animateColorAsState(
                if (selected) BiographyStyle.vermilion else BiographyStyle.vermilion.copy(alpha = 0.09f),
                label = "rowNameBg",
            )
            Box(
                modifier = Modifier
                    .size(32.dp, 19.dp)
                    .background(
                        bgColor,
                        CircleShape,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // A selected badge switches to bold cream text so it stays readable on the solid
                // fill.
                Text(
                    name,
                    style = TodayType.serifFixed(10f, bold = selected),
                    color = if (selected) cream else BiographyStyle.vermilion,
                )
            }
        } else {
            Text(
                name,
                style = TodayType.serif(9.5f),
                color = BiographyStyle.ink3.copy(alpha = 0.8f),
            )
        }
    }
}

@Composable
private fun TipCard(tip: BiographyChartTip) {
    val shape = ContinuousRoundedRectShape(10.dp)
    // IntrinsicSize.Min gives the row the height of its tallest child. The accent bar's
    // fillMaxHeight needs that bounded height to stretch to the text's height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(BiographyStyle.paper.copy(alpha = 0.9f), shape)
            .border(0.6.dp, BiographyStyle.vermilion.copy(alpha = 0.18f), shape)
            .padding(horizontal = 12.dp, vertical = 10.dp)
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A thin rounded vermilion bar along the left edge of the card.
        Box(
            Modifier
                .width(2.5.dp)
                .fillMaxHeight()
                .background(BiographyStyle.vermilion.copy(alpha = 0.6f), CircleShape),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(tip.title, color = BiographyStyle.vermilion, style = TodayType.serif(13.0f, bold = true))
                Text(
                    text = tip.intro,
                    color = BiographyStyle.ink3,
                    style = TodayType.serif(12f).withLineSpacing(3f),
                )
            }
            // The line list is skipped when empty. Dividers are drawn only before the second and
            // later entries, so none appears above the first or below the last.
            if (tip.lines.isNotEmpty()) {
                Column {
                    tip.lines.forEachIndexed { index, line ->
                        if (index > 0) {
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .height(0.5.dp)
                                    .background(BiographyStyle.hair),
                            )
                        }
                        Row(
                            modifier = Modifier.padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // A fixed 44dp column holds the pillar and its zone, so the titles of
                            // all lines start at the same x position.
                            Column(
                                modifier = Modifier.width(44.dp),
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                            ) {
                                Text(line.pillar, color = BiographyStyle.ink, style = TodayType.serif(13f, bold = true))
                                Text(line.zone, color = BiographyStyle.ink3, style = TodayType.serif(10f))
                            }
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(3.dp),
                            ) {
                                Text(line.title, color = BiographyStyle.ink, style = TodayType.serif(13.5f, bold = true))
                                // An empty body leaves only the title, so the row does not get an
                                // extra 3dp gap.
                                if (line.body.isNotEmpty()) {
                                    Text(
                                        text = line.body,
                                        color = BiographyStyle.ink2,
                                        style = TodayType.serif(12.5f).withLineSpacing(3f),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
/**
 * Shows one seal per pillar; pillars at or beyond [visibleCount] fade out and scale up.
 */
fun BiographyPillarSeals(
    pillars: List<BiographyDraft.Pillar>,
    visibleCount: Int,
    modifier: Modifier = Modifier,
) {
    // Unlike Seals, this row uses fixed 12dp spacing instead of weights, so its width grows with
    // the number of pillars and is not tied to any table.
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        pillars.forEachIndexed { index, pillar ->
            val show = index < visibleCount
            // The positional spring arguments are dampingRatio then stiffness, the same 0.55 and
            // 385 that Seals uses, so both seal rows bounce alike.
            val alpha by animateFloatAsState(if (show) 1f else 0f, spring(0.55f, 385f), label = "pAlpha")
            val scale by animateFloatAsState(if (show) 1f else 1.5f, spring(0.55f, 385f), label = "pScale")
            Column(Modifier.alpha(alpha).scale(scale), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // Slightly smaller than the table seals, at 34×48dp with 15sp glyphs, but with the
                // same alternating ±2° tilt.
                Column(
                    Modifier
                        .rotate(if (index % 2 == 0) -2f else 2f)
                        .size(34.dp, 48.dp)
                        .background(BiographyStyle.vermilion.copy(alpha = 0.92f), ContinuousRoundedRectShape(3.dp))
                        .border(0.8.dp, cream.copy(alpha = 0.35f), ContinuousRoundedRectShape(3.dp))
                        .padding(2.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(pillar.gan, color = cream, style = TodayType.serifFixed(15f, true))
                    Text(pillar.zhi, color = cream, style = TodayType.serifFixed(15f, true))
                }
                // Shows the bare position without the 柱 suffix that Seals appends.
                Text(pillar.position, color = BiographyStyle.ink3, style = TodayType.serif(10f))
            }
        }
    }
}

/** Height of the table row at index [i]. */
internal fun rowHeight(i: Int): Dp = when (i) {
    // Index 0 is 26dp, index 1 is 62dp, and every other index is 24dp. With the label order used
    // by BiographyChartTable, 藏干 at index 1 gets the 62dp row, and 空亡 at index 4 falls to the 24dp
    // default.
    0 -> 26.dp
    1 -> 62.dp
    else -> 24.dp
}

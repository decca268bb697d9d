/*
 * Draws a home floor plan under a tappable nine-palace grid, plus a room-type icon and a
 * two-column layout. The map composable turns the heading into a rotation, fits the rotated plan
 * into a viewport inset from the card, and places the three-by-three grid lines from that fitted
 * rectangle in dp. The Canvas pass (drawMap) and the overlay boxes both get their cells from
 * cellRect on the same columns and rows arrays, so fills, frames, labels and tap targets line up.
 * HomeRoomGlyph draws in a 100-unit square scaled to its size. HomeMapSplitLayout gives two
 * children fixed widths and places them side by side.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppProfileEnvironment
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.plainClickable
import com.belnorel.app.ink.InkContext
import com.belnorel.app.ink.InkPath

/**
 * 宅图九宫：家图按朝向旋转后放进视区，九宫格叠在其上，每宫可点选；
 * 缺角宫位加"缺"字与虚线框，选中宫加实线框。
 */
@Composable
fun HomeSceneNinePalaceMap(
    bitmap: ImageBitmap?,
    headingDegrees: Double,
    selected: HomeDirection?,
    modifier: Modifier = Modifier,
    highlighted: Set<HomeDirection> = emptySet(),
    missing: Set<HomeDirection> = emptySet(),
    emptyTitle: String = "还没有宅图",
    onSelect: (HomeDirection) -> Unit,
) {
    // 旋转角：朝向所在宫中心角的反向
    val rotationDegrees = ((360.0 - (HomeDirection.resolve(headingDegrees).centerDegrees ?: 0.0)) % 360.0).toFloat()
    // Raw density factor, used by drawMap to scale the canvas so it can draw in the same dp
    // numbers used for the layout.
    val density = LocalDensity.current.density
    val cardShape = ContinuousRoundedRectShape(16.dp)
    // The aspect ratio from frameAspect fixes the card's height from its width, so maxHeight below
    // already follows the plan's shape.
    BoxWithConstraints(
        modifier = modifier
            .aspectRatio(HomeSceneMapMetrics.frameAspect(bitmap, headingDegrees).toFloat())
            .semantics { contentDescription = ChineseScript.display("宅图九宫") },
    ) {
        val widthDp = maxWidth.value
        val heightDp = maxHeight.value
        // Inset is 8.5% of the width on every side; a 300dp-wide, 300dp-tall card gives inset 25.5
        // and a viewport at (25.5, 25.5) of size 249×249.
        val inset = widthDp * 0.085f
        val viewport = MapRect(inset, inset, widthDp - inset * 2f, heightDp - inset * 2f)

        // 旋转后的图按长宽比放进视区
        val rotatedSize = bitmap?.let { HomeSceneMapMetrics.rotatedSize(it.width, it.height, rotationDegrees) } ?: (1.0 to 1.0)
        val rotatedRect = aspectFit(rotatedSize.first.toFloat(), rotatedSize.second.toFloat(), viewport)
        // Ratio of drawn size to the rotated bitmap's pixel width; maxOf(1f, …) avoids division by
        // zero for a degenerate size.
        val rotatedScale = rotatedRect.w / maxOf(1f, rotatedSize.first.toFloat())
        // halfW and halfH are the full unrotated bitmap size at that scale, both 0 when there is
        // no bitmap; drawMap draws the image at this size before rotating it.
        val halfW = (bitmap?.width ?: 0) * rotatedScale
        val halfH = (bitmap?.height ?: 0) * rotatedScale

        // 9 宫切线（屏幕空间定）
        val columns = floatArrayOf(0f, rotatedRect.x + rotatedRect.w / 3f, rotatedRect.x + rotatedRect.w * 2f / 3f, widthDp)
        val rows = floatArrayOf(0f, rotatedRect.y + rotatedRect.h / 3f, rotatedRect.y + rotatedRect.h * 2f / 3f, heightDp)

        val palaces = HomeDirection.ninePalaces
        // Filtering palaces rather than missing keeps grid order and drops any entry of missing
        // that isn't one of the nine palaces.
        val missingPalaces = palaces.filter { it in missing }

        // Children of this Box stack in order, so the canvas is at the bottom and the tappable
        // cells and the north badge sit above the "缺" marks.
        Box(
            Modifier
                .size(widthDp.dp, heightDp.dp)
                .clip(cardShape)
                .background(hex("F8F3E9"), cardShape)
                .border(0.8f.dp, BiographyStyle.hair, cardShape),
            contentAlignment = Alignment.TopStart,
        ) {
            // 绘制层：宫位底色、家图、格线、缺角与选中框
            Canvas(Modifier.size(widthDp.dp, heightDp.dp)) {
                // Passes dp-valued geometry; drawMap scales by density first, so these numbers
                // become pixels only inside the canvas.
                drawMap(density, palaces, columns, rows, selected, highlighted, missing,
                    bitmap, rotationDegrees, rotatedRect, halfW, halfH, heightDp, widthDp, missingPalaces)
            }

            // 无家图时显示虚线占位与说明
            if (bitmap == null) {
                // The placeholder takes the viewport rectangle, so it is centred in the area a
                // plan would occupy.
                Column(
                    modifier = Modifier
                        .offset(viewport.x.dp, viewport.y.dp)
                        .size(viewport.w.dp, viewport.h.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Canvas(Modifier.size(26.dp)) {
                        val dash = PathEffect.dashPathEffect(floatArrayOf(3.dp.toPx(), 3.dp.toPx()))
                        // The rect is inset by 1.5dp and shrunk by 3dp so the 1.2dp dashed stroke
                        // stays inside the 26dp canvas.
                        drawRect(
                            color = BiographyStyle.ink3, topLeft = Offset(1.5f.dp.toPx(), 1.5f.dp.toPx()),
                            size = Size(size.width - 3.dp.toPx(), size.height - 3.dp.toPx()),
                            style = Stroke(1.2f.dp.toPx(), pathEffect = dash),
                        )
                    }
                    Text(emptyTitle, color = BiographyStyle.ink3, style = TodayType.serif(13f))
                }
            }

            // 缺角宫位标"缺"字
            for (missingDirection in missingPalaces) {
                // Uses the same cell geometry as the tap targets, so the mark is centred in its
                // palace.
                val rect = cellRect(missingDirection, columns, rows)
                Box(
                    Modifier.offset(rect.x.dp, rect.y.dp).size(rect.w.dp, rect.h.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The mark is stronger when its palace is selected (0.85 vs 0.6 alpha),
                    // matching the solid frame drawn for the selected cell.
                    Text("缺", color = BiographyStyle.vermilion.copy(alpha = if (selected == missingDirection) 0.85f else 0.6f),
                        style = TodayType.serif(15f, bold = true))
                }
            }

            // 交互层：每宫可点选，显示宫名与方位
            for (direction in palaces) {
                val rect = cellRect(direction, columns, rows)
                val isSelected = selected == direction
                val tint = AppProfileEnvironment.textColor(direction.palaceFiveElement)
                // The spoken label appends "缺角" for missing palaces, because the "缺" glyph itself
                // is a separate, unmerged text.
                val accessibilityLabel = "${direction.title} · ${direction.palaceName}宫" + (if (direction in missing) " · 缺角" else "")
                // Modifier order matters: semantics and the click handler apply to the whole cell,
                // and padding comes after them, so only the label is inset, not the touch area.
                Box(
                    Modifier
                        .offset(rect.x.dp, rect.y.dp)
                        .size(rect.w.dp, rect.h.dp)
                        .semantics(mergeDescendants = true) { contentDescription = ChineseScript.display(accessibilityLabel); this.selected = isSelected }
                        .plainClickable {
                            // The analytics event is logged before the callback, once per tap.
                            Analytics.click("home_scene_nine_palace_map_select")
                            onSelect(direction)
                        }
                        .padding(7.dp),
                    contentAlignment = direction.labelAlignment,
                ) {
                    // The name and the short direction are stacked and pushed toward the cell's
                    // outer side by labelAlignment.
                    Column(verticalArrangement = Arrangement.spacedBy(1.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        // The selected palace name is drawn larger (17 vs 14) and at full tint
                        // alpha, while the others are drawn at 70% of it.
                        Text(
                            direction.palaceName,
                            color = tint.copy(alpha = tint.alpha * (if (isSelected) 1f else 0.7f)),
                            style = TodayType.serif(if (isSelected) 17f else 14f, bold = true),
                        )
                        Text(
                            if (direction == HomeDirection.center) "中" else direction.shortTitle,
                            color = BiographyStyle.ink3,
                            style = TodayType.serifFixed(9f),
                        )
                    }
                }
            }

            // 北向标
            Box(
                Modifier
                    .offset((widthDp / 2f - 8.5f).dp, 5.5f.dp)
                    .size(17.dp)
                    .background(BiographyStyle.vermilion.copy(alpha = 0.92f), CircleShape),
                contentAlignment = Alignment.Center,
            ) { Text("北", color = hex("FFF3E6"), style = TodayType.serifFixed(9f, bold = true)) }
        }
    }
}

/**
 * Places each cell's label toward the compass side it stands for, with north at the top, so labels
 * sit near the card's outer edge; unknown falls back to centre.
 */
private val HomeDirection.labelAlignment: Alignment
    get() = when (this) {
        HomeDirection.northwest -> Alignment.TopStart
        HomeDirection.north -> Alignment.TopCenter
        HomeDirection.northeast -> Alignment.TopEnd
        HomeDirection.west -> Alignment.CenterStart
        HomeDirection.center -> Alignment.Center
        HomeDirection.east -> Alignment.CenterEnd
        HomeDirection.southwest -> Alignment.BottomStart
        HomeDirection.south -> Alignment.BottomCenter
        HomeDirection.southeast -> Alignment.BottomEnd
        HomeDirection.unknown -> Alignment.Center
    }

/** 按长宽比把 base 尺寸居中放进 bounds。 */
private fun aspectFit(baseWidth: Float, baseHeight: Float, bounds: MapRect): MapRect {
    // Clamping to at least 1 prevents division by zero or negative scaling for empty sizes.
    val safeWidth = maxOf(1f, baseWidth)
    val safeHeight = maxOf(1f, baseHeight)
    // The smaller ratio makes the result fit inside bounds on both axes. Base 300×400 in a 249×249
    // bound at (25.5, 25.5) gives scale 0.6225, size 186.75×249 and x 56.625 after centring.
    val scale = minOf(bounds.w / safeWidth, bounds.h / safeHeight)
    val width = safeWidth * scale
    val height = safeHeight * scale
    return MapRect(bounds.x + (bounds.w - width) / 2f, bounds.y + (bounds.h - height) / 2f, width, height)
}

/**
 * palaceCell's first value picks the row and the second picks the column. For (0, 2), x is
 * columns[2] and the width is columns[3] − columns[2].
 */
private fun cellRect(direction: HomeDirection, columns: FloatArray, rows: FloatArray): MapRect {
    // A direction without a cell gets a zero rectangle, so nothing is drawn for it and its tap box
    // has no size.
    val cell = direction.palaceCell ?: return MapRect(0f, 0f, 0f, 0f)
    return MapRect(columns[cell.second], rows[cell.first],
        columns[cell.second + 1] - columns[cell.second], rows[cell.first + 1] - rows[cell.first])
}

/** 绘制层：宫位底色/图片/格线/缺宫/选中。全 DrawScope 原语，无手势、无 offset。 */
private fun DrawScope.drawMap(
    density: Float,
    palaces: List<HomeDirection>,
    columns: FloatArray,
    rows: FloatArray,
    selected: HomeDirection?,
    highlighted: Set<HomeDirection>,
    missing: Set<HomeDirection>,
    bitmap: androidx.compose.ui.graphics.ImageBitmap?,
    rotationDegrees: Float,
    rotatedRect: MapRect,
    halfW: Float,
    halfH: Float,
    heightDp: Float,
    widthDp: Float,
    missingPalaces: List<HomeDirection>,
) {
    // All drawing below is in dp units. The 0.8 stroke and the 3/2-unit frame insets are therefore
    // dp, not pixels.
    withTransform({ scale(density, density, pivot = Offset.Zero) }) {
        // 1. 宫位底色（九宫内填色）
        for (d in palaces) {
            val cell = cellRect(d, columns, rows)
            val matched = d in highlighted
            val isMissing = d in missing
            val tint = AppProfileEnvironment.tint(d.palaceFiveElement)
            // The first matching case wins: selected 0.34 beats missing 0.04, and missing beats
            // highlighted 0.17. A highlighted missing cell therefore gets only 0.04.
            val amount = when {
                selected == d -> 0.34f
                isMissing -> 0.04f
                matched -> 0.17f
                else -> 0.09f
            }
            drawRect(tint.copy(alpha = tint.alpha * amount), Offset(cell.x, cell.y), Size(cell.w, cell.h))
        }
        // 2. 家图绕中心旋转并缩放绘制
        bitmap?.let { img ->
            rotate(rotationDegrees, pivot = Offset(rotatedRect.midX, rotatedRect.midY)) {
                // The translate centres the image on the fitted rect, and the outer rotate then
                // turns it about that same centre, so the rotated plan fills rotatedRect.
                translate(rotatedRect.midX - halfW / 2f, rotatedRect.midY - halfH / 2f) {
                    // 缩放到 halfW×halfH
                    val scaleX = halfW / img.width
                    val scaleY = halfH / img.height
                    withTransform({ scale(scaleX, scaleY, pivot = Offset.Zero) }) {
                        // Multiply blending lets the palace colour fills drawn beneath show
                        // through the plan.
                        drawImage(img, blendMode = BlendMode.Multiply, alpha = 0.9f,
                            filterQuality = androidx.compose.ui.graphics.FilterQuality.High)
                    }
                }
            }
        }
        // 3. 3×3 虚线格线
        val gridPath = Path().apply {
            // Only the two inner lines per axis are drawn, and each runs the full card width or
            // height, matching the edge-to-edge outer cells.
            for (i in 1..2) {
                moveTo(columns[i], 0f); lineTo(columns[i], heightDp)
                moveTo(0f, rows[i]); lineTo(widthDp, rows[i])
            }
        }
        drawPath(gridPath, BiographyStyle.ink.copy(alpha = BiographyStyle.ink.alpha * 0.2f),
            style = Stroke(0.8f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 4f))))
        // 4. 缺角虚线框（选中宫除外）
        for (d in missingPalaces) {
            // The selected palace is skipped because it gets the solid frame in step 5 instead of
            // the dashed one.
            if (selected == d) continue
            val cell = cellRect(d, columns, rows)
            // Inset 3 plus half the 1.1 stroke, and shrunk by 6 + 1.1, so the dashed line's outer
            // edge sits exactly 3 units inside the cell.
            drawRect(BiographyStyle.vermilion.copy(alpha = 0.55f),
                topLeft = Offset(cell.x + 3f + 0.55f, cell.y + 3f + 0.55f), size = Size(cell.w - 6f - 1.1f, cell.h - 6f - 1.1f),
                style = Stroke(1.1f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f, 3f))))
        }
        // 5. 选中框
        selected?.takeIf { it in palaces }?.let { sel ->
            val cell = cellRect(sel, columns, rows)
            // Same pattern as the missing frame: a 2-unit margin plus half of the 1.6 stroke
            // width.
            drawRect(BiographyStyle.vermilion.copy(alpha = 0.9f),
                topLeft = Offset(cell.x + 2f + 0.8f, cell.y + 2f + 0.8f), size = Size(cell.w - 4f - 1.6f, cell.h - 4f - 1.6f),
                style = Stroke(1.6f))
        }
    }
}

/**
 * 房间图标：按 [kind] 取分组，画衬底、裁在圆角内的主体与圆角外框。
 *
 * @param size 边长（dp）；[highlighted] → 朱色粗框
 */
@Composable
fun HomeRoomGlyph(
    kind: String,
    modifier: Modifier = Modifier,
    size: Float = 36f,
    highlighted: Boolean = false,
) {
    // The kind string is reduced to a drawing group once per composition, outside the draw lambda.
    val group = HomeRoomGlyphArt.group(kind)
    // The semantics are cleared, so the icon is skipped by accessibility services.
    Canvas(modifier.size(size.dp).clearAndSetSemantics {}) {
        val context = InkContext(drawContext.canvas.nativeCanvas, Color.Black)
        // The art is authored in a 100×100 unit square; a 36dp canvas at density 3 is 108px wide,
        // giving scale 1.08.
        val scale = this.size.width.toDouble() / 100
        context.scaleBy(scale, scale)
        // 1. 衬底
        HomeRoomGlyphArt.drawTile(context, HomeRoomGlyphArt.halo(group))
        // 2. 主体，裁在圆角内
        context.drawLayer { local ->
            local.clip(InkPath.roundedRect(0.0, 0.0, 100.0, 100.0, 28.0))
            // The subject is drawn on the layer's local context after its clip is set, so it is
            // confined to the rounded square with corner radius 28.
            HomeRoomGlyphArt.drawSubject(local, group)
        }
        // 3. 圆角外框：高亮为朱色，否则淡墨
        context.stroke(
            InkPath.roundedRect(0.6, 0.6, 98.8, 98.8, 27.5),
            (if (highlighted) HomeRoomGlyphArt.vermilion else HomeRoomGlyphArt.ink).c(if (highlighted) 0.9 else 0.14),
            lineWidth = if (highlighted) 3.2 else 1.2,
        )
    }
}

/**
 * 左右分栏：恰好两个子元素时按 [fraction] 分配宽度，中间隔 [spacing]（dp），高取两者较高者；
 * 子元素数不是 2 时布局为空。
 */
@Composable
fun HomeMapSplitLayout(
    modifier: Modifier = Modifier,
    fraction: Float = 0.58f,
    spacing: Float = 12f,
    content: @Composable () -> Unit,
) {
    // Keyed on fraction and spacing, so the policy is rebuilt only when either changes.
    val measurePolicy = remember(fraction, spacing) {
        MeasurePolicy { measurables, constraints ->
            if (measurables.size != 2) return@MeasurePolicy layout(0, 0) {}
            // Width comes from the incoming maximum and the gap is rounded to whole pixels for
            // this density.
            val total = constraints.maxWidth
            val gapPx = spacing.dp.roundToPx()
            // The gap is taken off first and the remainder is clamped at 0 when the gap is wider
            // than the space.
            val available = maxOf(0, total - gapPx)
            // Both widths truncate. At 400px total and a 36px gap, available is 364: left gets 211
            // (from 211.12) and right gets 152 (from 152.88), so one pixel stays empty on the
            // right.
            val leftWidth = (available * fraction).toInt()
            val rightConcrete = (available * (1f - fraction)).toInt()
            // Only the widths are fixed; these Constraints leave height at 0 to unbounded, so each
            // child picks its own height.
            val left = measurables[0].measure(Constraints(minWidth = leftWidth, maxWidth = leftWidth))
            val right = measurables[1].measure(Constraints(minWidth = rightConcrete, maxWidth = rightConcrete))
            // The row is as tall as the taller child; the shorter one stays top-aligned at y 0.
            val height = maxOf(left.height, right.height)
            layout(total, height) {
                left.place(0, 0)
                // The right child starts after the left width plus the gap.
                right.place(leftWidth + gapPx, 0)
            }
        }
    }
    // Without exactly two children, the policy above reports a 0×0 layout and places nothing.
    Layout(modifier = modifier, content = content, measurePolicy = measurePolicy)
}

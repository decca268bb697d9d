/*
 * Draws a floor-plan image with its sector grid and labels inside a rounded canvas, and provides
 * the geometry helpers that drawing depends on. HomePlanCanvas gets an image from the bytes,
 * either through HomeSceneMapInk.peek or through toneImage on a background dispatcher, merges the
 * highlighted directions, and passes everything to HomePlanCanvasContent. Plan points are
 * fractions of the image in the range 0..1. renderingRect chooses where the whole image sits in
 * canvas pixels, and mapPoint and normalizePoint convert points between fractions and pixels.
 * polygonPath and palaceLabelPosition turn mapped points into shapes and label anchors, and
 * PalaceLabel with the status helpers produces the per-sector text.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.ui.MtText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

@Composable
internal fun HomePlanCanvas(
    imageData: ByteArray?,
    geometry: HomePlanGeometry,
    grid: HomePlanGrid?,
    editable: Boolean,
    modifier: Modifier = Modifier,
    viewport: HomePlanCanvasViewport = HomePlanCanvasViewport.FullImage,
    direction: HomeDirection? = null,
    highlightedDirections: Set<HomeDirection> = emptySet(),
    chart: HomeFlyingStarChart? = null,
    assessment: HomePlanAssessment? = null,
    showAssessment: Boolean = true,
    labelStyle: HomePlanCanvasLabelStyle = HomePlanCanvasLabelStyle.Detailed,
    onDirectionClick: ((HomeDirection) -> Unit)? = null,
    points: List<HomePlanPoint>? = null,
    onPointsChange: ((List<HomePlanPoint>) -> Unit)? = null,
    boundaryPoints: List<HomePlanPoint>? = null,
    onBoundaryChange: ((List<HomePlanPoint>) -> Unit)? = null
) {
    // The first DecodedPlanImage flag starts false only when there are bytes, even if peek already
    // has an image, so a cached image still shows on the first frame. Keying on imageData restarts
    // the producer whenever a different array is passed.
    val decoded by produceState(
        DecodedPlanImage(imageData == null, imageData?.let { HomeSceneMapInk.peek(it) }),
        imageData
    ) {
        if (imageData == null) {
            value = DecodedPlanImage(true, null)
            return@produceState
        }
        // Checking peek again inside the producer lets a cached hit skip the background conversion
        // entirely.
        val cached = HomeSceneMapInk.peek(imageData)
        if (cached != null) {
            value = DecodedPlanImage(true, cached)
            return@produceState
        }
        // toneImage runs on Dispatchers.Default so the conversion stays off the main thread, and
        // the state is updated only after it returns.
        val toned = withContext(Dispatchers.Default) {
            toneImage(imageData)
        }
        value = DecodedPlanImage(true, toned)
    }
    val image = decoded.image
    val density = LocalDensity.current.density
    // Builds the union of highlightedDirections and the single direction, for example {east} plus
    // north gives {east, north}. The set is rebuilt only when either key changes.
    val highlighted = remember(direction, highlightedDirections) {
        buildSet {
            addAll(highlightedDirections)
            direction?.let(::add)
        }
    }
    val compactLabels = labelStyle == HomePlanCanvasLabelStyle.ArchiveCompact
    val canvasShape = ContinuousRoundedRectShape(12.dp)

    BoxWithConstraints(modifier = modifier) {
        HomePlanCanvasContent(
            image = image,
            geometry = geometry,
            viewport = viewport,
            points = points,
            boundaryPoints = boundaryPoints,
            onPointsChange = onPointsChange,
            onBoundaryChange = onBoundaryChange,
            canvasShape = canvasShape,
            density = density,
            editable = editable,
            grid = grid,
            highlighted = highlighted,
            showAssessment = showAssessment,
            compactLabels = compactLabels,
            chart = chart,
            assessment = assessment,
            onDirectionClick = onDirectionClick,
            decoded = decoded
        )
    }
}

/**
 * Compact mode shows one line at 8sp. Otherwise a title line is followed by at most one status
 * line, and the first case that applies wins: the star, then the center assessment (only for the
 * center sector), then the corner finding.
 */
@Composable
internal fun PalaceLabel(
    sector: HomePlanGridSector,
    star: HomeFlyingStarSector?,
    finding: HomeCornerFinding?,
    compact: Boolean,
    assessment: HomePlanAssessment?,
    alpha: Double
) {
    val labelColor = HomeArrangementPalette.deepMoss.opacity(alpha)
    if (compact) {
        MtText(
            "${sector.sector.shortTitle}·${palaceTitle(sector.palaceName)}",
            TodayType.sans(8f, FontWeight.Bold),
            labelColor,
            maxLines = 1,
            minScale = 0.72f
        )
    } else {
        Column(
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            MtText(
                "${sector.sector.shortTitle} · ${palaceTitle(sector.palaceName)}",
                TodayType.sans(10f, FontWeight.Bold),
                labelColor,
                maxLines = 1,
                minScale = 0.72f
            )
            if (star != null) {
                MtText(
                    "${star.starNumber} · ${star.starName}",
                    HomeArrangementTypography.numeric(9f, FontWeight.SemiBold),
                    HomeArrangementPalette.ochre,
                    maxLines = 1,
                    minScale = 0.72f
                )
            } else if (sector.sector == HomeDirection.center && assessment?.center != null) {
                MtText(
                    centerStatusTitle(assessment.center!!.status),
                    TodayType.sans(9f, FontWeight.SemiBold),
                    HomeArrangementPalette.ochre,
                    maxLines = 1,
                    minScale = 0.72f
                )
            } else if (finding != null) {
                MtText(
                    cornerStatusTitle(finding.status),
                    TodayType.sans(9f, FontWeight.SemiBold),
                    cornerStatusColor(finding.severity),
                    maxLines = 1,
                    minScale = 0.72f
                )
            }
        }
    }
}

/**
 * Measures the child with unbounded constraints so it keeps its natural size, then takes the
 * parent's maximum size and centres the child on (x, y) given in dp. For example, x = 50 at
 * density 2 with a child 40 px wide places it at 100 − 20 = 80 px.
 */
internal fun Modifier.homeCenteredAt(x: Float, y: Float): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(
        Constraints(
            minWidth = 0,
            maxWidth = Constraints.Infinity,
            minHeight = 0,
            maxHeight = Constraints.Infinity
        )
    )
    layout(constraints.maxWidth, constraints.maxHeight) {
        placeable.place(
            x = (x * density - placeable.width / 2f).roundToInt(),
            y = (y * density - placeable.height / 2f).roundToInt()
        )
    }
}

/**
 * Returns the bounding box of every sector polygon point. It returns null when there are no
 * points, or when the box has zero width or height, because the comparison is strict.
 */
internal fun gridBounds(grid: HomePlanGrid): GridBounds? {
    val points = grid.sectors.flatMap { it.polygon }
    val first = points.firstOrNull() ?: return null
    var minX = first.x
    var maxX = first.x
    var minY = first.y
    var maxY = first.y
    for (point in points.drop(1)) {
        minX = min(minX, point.x)
        maxX = max(maxX, point.x)
        minY = min(minY, point.y)
        maxY = max(maxY, point.y)
    }
    return if (maxX > minX && maxY > minY) GridBounds(minX, maxX, minY, maxY) else null
}

/**
 * Returns the bounding box of the selected boundary, padded by 0.055 on each side and clamped to
 * 0..1. For example, minX 0.2 and maxX 0.9 give left 0.145, right 0.955 and width 0.81.
 */
private fun confirmedBoundaryBounds(geometry: HomePlanGeometry): PlanRect? {
    val points = geometry.selectedBoundary.points
    val first = points.firstOrNull() ?: return null
    var minX = first.x
    var maxX = first.x
    var minY = first.y
    var maxY = first.y
    for (point in points.drop(1)) {
        minX = min(minX, point.x)
        maxX = max(maxX, point.x)
        minY = min(minY, point.y)
        maxY = max(maxY, point.y)
    }
    val padding = 0.055
    val left = kotlin.math.max(0.0, minX - padding)
    val right = kotlin.math.min(1.0, maxX + padding)
    val top = kotlin.math.max(0.0, minY - padding)
    val bottom = kotlin.math.min(1.0, maxY + padding)
    // When clamping leaves no positive width or height, null makes renderingRect fall back to
    // fitting the whole image.
    return if (right > left && bottom > top) {
        PlanRect(
            x = left.toFloat(),
            y = top.toFloat(),
            w = (right - left).toFloat(),
            h = (bottom - top).toFloat()
        )
    } else {
        null
    }
}

/**
 * Always returns the rectangle of the whole image in canvas pixels. For the full-image viewport
 * the image fits inside and is centred. For the confirmed-boundary viewport, the padded boundary
 * region is fitted and centred instead, so the image rectangle can extend past the canvas edges.
 */
internal fun renderingRect(
    w: Float,
    h: Float,
    image: ImageBitmap?,
    geometry: HomePlanGeometry,
    viewport: HomePlanCanvasViewport
): PlanRect {
    // Before the bitmap exists, the source pixel size stands in for the image size. The floor of 1
    // keeps the scale divisions finite.
    val imageWidth = max(1f, image?.width?.toFloat() ?: geometry.source.widthPx.toFloat())
    val imageHeight = max(1f, image?.height?.toFloat() ?: geometry.source.heightPx.toFloat())
    val boundary = if (viewport == HomePlanCanvasViewport.ConfirmedBoundary) {
        confirmedBoundaryBounds(geometry)
    } else {
        null
    }
    if (boundary == null) {
        // Full-image example: a 400×300 canvas and an 800×400 image give scale min(0.5, 0.75) =
        // 0.5, a 400×200 image drawn at (0, 50).
        val scale = min(w / imageWidth, h / imageHeight)
        val drawnWidth = imageWidth * scale
        val drawnHeight = imageHeight * scale
        return PlanRect(
            x = (w - drawnWidth) / 2f,
            y = (h - drawnHeight) / 2f,
            w = drawnWidth,
            h = drawnHeight
        )
    }

    // Boundary example: a 400×300 canvas, an 800×400 image and a boundary at x = 0.25, y = 0.25
    // with w = h = 0.5 give content 400×200 and scale min(1, 1.5) = 1. The image is drawn 800×400
    // at (0 − 200, 50 − 100) = (−200, −50).
    val contentWidth = max(1f, boundary.w * imageWidth)
    val contentHeight = max(1f, boundary.h * imageHeight)
    val scale = min(w / contentWidth, h / contentHeight)
    val drawnWidth = imageWidth * scale
    val drawnHeight = imageHeight * scale
    val x = (w - contentWidth * scale) / 2f - boundary.x * drawnWidth
    val y = (h - contentHeight * scale) / 2f - boundary.y * drawnHeight
    return PlanRect(x, y, drawnWidth, drawnHeight)
}

/**
 * Converts a fractional plan point to canvas pixels inside the image rectangle.
 */
private fun mapPoint(p: HomePlanPoint, r: PlanRect) =
    androidx.compose.ui.geometry.Offset(r.x + p.x.toFloat() * r.w, r.y + p.y.toFloat() * r.h)

/**
 * Inverse of mapPoint. Clamping to 0..1 pins a position outside the image to its edge, and the
 * 1-pixel floor avoids dividing by a zero-size rectangle.
 */
private fun normalizePoint(point: androidx.compose.ui.geometry.Offset, r: PlanRect): HomePlanPoint =
    HomePlanPoint(
        ((point.x - r.x) / max(1f, r.w)).coerceIn(0f, 1f).toDouble(),
        ((point.y - r.y) / max(1f, r.h)).coerceIn(0f, 1f).toDouble()
    )

/**
 * Centres the label horizontally on the polygon's pixel bounding box. Vertically it sits 22% of
 * the box height below the top, clamped to 12..22 px: a height of 50 gives 11, raised to 12, and a
 * height of 200 gives 44, capped at 22. An empty polygon gets the centre of the image rectangle.
 */
internal fun palaceLabelPosition(
    points: List<HomePlanPoint>,
    map: (HomePlanPoint) -> androidx.compose.ui.geometry.Offset,
    r: PlanRect
): androidx.compose.ui.geometry.Offset {
    val mappedPoints = points.map(map)
    val first = mappedPoints.firstOrNull() ?: return androidx.compose.ui.geometry.Offset(r.x + r.w / 2f, r.y + r.h / 2f)
    var minX = first.x
    var maxX = first.x
    var minY = first.y
    var maxY = first.y
    for (point in mappedPoints.drop(1)) {
        minX = min(minX, point.x)
        maxX = max(maxX, point.x)
        minY = min(minY, point.y)
        maxY = max(maxY, point.y)
    }
    val height = maxY - minY
    return androidx.compose.ui.geometry.Offset(
        x = minX + (maxX - minX) * 0.5f,
        y = minY + min(22f, max(12f, height * 0.22f))
    )
}

/**
 * The 宫 suffix is appended only when it is missing, so a name that already ends with it is not
 * doubled.
 */
private fun palaceTitle(value: String): String =
    if (value.endsWith("宫")) value else "${value}宫"

/**
 * Any status string not listed here falls back to the same default title that centerStatusTitle
 * uses.
 */
private fun cornerStatusTitle(value: String): String = when (value) {
    "projectionReference" -> "同侧凸出"
    "complete" -> "较完整"
    "partialMissing" -> "部分缺角"
    "severeMissing" -> "明显缺角"
    "irregular" -> "边界不整"
    else -> "待判断"
}

private fun centerStatusTitle(value: String): String = when (value) {
    "clear" -> "较清净"
    "partlyLoaded" -> "有收纳负担"
    "loaded" -> "负担较重"
    "openOrMissing" -> "开敞或落空"
    else -> "待判断"
}

/**
 * Only "high" and "medium" severities get their own colours; anything else uses the default label
 * colour.
 */
private fun cornerStatusColor(value: String): Color = when (value) {
    "high" -> AppTheme.danger.opacity(0.88)
    "medium" -> HomeArrangementPalette.ochre
    else -> HomeArrangementPalette.deepMoss
}

/**
 * Joins direction title, palace title, optional star and optional corner status with a full-width
 * comma. The center assessment that PalaceLabel can show is not included here.
 */
internal fun sectorAccessibilityLabel(
    sector: HomePlanGridSector,
    star: HomeFlyingStarSector?,
    finding: HomeCornerFinding?
): String = buildList {
    add(sector.sector.title)
    add(palaceTitle(sector.palaceName))
    star?.let { add("${it.starNumber}${it.starName}") }
    finding?.let { add(cornerStatusTitle(it.status)) }
}.joinToString("，")

/**
 * An empty point list yields an empty path. close() joins the last point back to the first, so
 * callers need not repeat the first point.
 */
internal fun polygonPath(points: List<HomePlanPoint>, map: (HomePlanPoint) -> androidx.compose.ui.geometry.Offset) =
    Path().apply {
        val first = points.firstOrNull() ?: return@apply
        val offset = map(first)
        moveTo(offset.x, offset.y)
        points.drop(1).forEach {
            val p = map(it)
            lineTo(p.x, p.y)
        }
        close()
    }

/*
 * Draws an interactive floor-plan canvas as a stack of layers inside one clipped white box: the
 * photo fitted into a plan rectangle, the recognized outline and rooms, tinted sector polygons,
 * tappable sector labels, third-division guide lines, a north marker, editable vertex handles, and
 * a hairline border. Every plan point is normalized and is turned into canvas units through the
 * same rectangle from renderingRect, so the drawing, the labels and the drag handler stay aligned.
 * The Box draws its children in order, so each later layer paints over the earlier ones. The
 * internal HomePlanCanvasContent entry point renames its caller's flags and callbacks, builds the
 * private holder class and runs its Content.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.AppTypography
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.mindtrace.ui.MtText

/**
 * Holds one composition's inputs so Content can read them as plain fields. A new instance is built
 * on every call of HomePlanCanvasContent, so nothing in it outlives a recomposition. The only live
 * value is decodedState, which is read while composing.
 */
private class HomePlanCanvasBoxContent(
    private val image: ImageBitmap?,
    private val geometry: HomePlanGeometry,
    private val viewport: HomePlanCanvasViewport,
    private val editableBoundary: List<HomePlanPoint>?,
    private val editableRoom: List<HomePlanPoint>?,
    private val onEditableBoundaryChange: (List<HomePlanPoint>) -> Unit,
    private val onEditableRoomChange: (List<HomePlanPoint>) -> Unit,
    private val shape: ContinuousRoundedRectShape,
    private val density: Float,
    private val showsRecognition: Boolean,
    private val grid: HomePlanGrid?,
    private val activeHighlights: Set<HomeDirection>,
    private val showsRoomLabels: Boolean,
    private val archive: Boolean,
    private val chart: HomeFlyingStarChart?,
    private val assessment: HomePlanAssessment?,
    private val onSelectSector: ((HomeDirection) -> Unit)?,
    private val decodedState: State<DecodedPlanImage>,
) {
    /**
     * Lays out every layer at the size of the enclosing constraints. All coordinates here are in
     * dp-sized units: the plan rectangle comes from the dp width and height, each Canvas scales
     * its drawing by the density, and pointer positions in pixels are divided by the density.
     */
    @Composable
    fun BoxWithConstraintsScope.Content() {
        // Both values are read from the enclosing BoxWithConstraints, so the canvas always fills
        // whatever space the parent grants it.
        val widthDp = maxWidth
        val heightDp = maxHeight
        // DrawScope and PointerInputScope have their own density; keep the plan's scale explicit.
        val canvasDensity = density
        // rect is the area, in dp units, that normalized plan coordinates 0..1 cover. The image,
        // the polygons, the labels and the drag inverse all use it.
        val rect = renderingRect(widthDp.value, heightDp.value, image, geometry, viewport)
        // pointerInput(Unit) starts its gesture coroutine once and never restarts it, so these
        // wrappers let that coroutine see the latest point lists, callbacks and rectangle instead
        // of the values captured on the first composition.
        val currentEditableBoundary by rememberUpdatedState(editableBoundary)
        val currentEditableRoom by rememberUpdatedState(editableRoom)
        val currentOnEditableBoundaryChange by rememberUpdatedState(onEditableBoundaryChange)
        val currentOnEditableRoomChange by rememberUpdatedState(onEditableRoomChange)
        val currentRect by rememberUpdatedState(rect)
        Box(
            modifier = Modifier
                .size(widthDp, heightDp)
                .clip(shape)
                .background(Color.White, shape)
                .let { base ->
                    if (editableBoundary != null || editableRoom != null) {
                        base.pointerInput(Unit) {
                            // Drags the editable vertex nearest to the touch; room vertices win over boundary ones.
                            var draggingRoom = false
                            // A value of -1 means no vertex was grabbed. Drag events then return
                            // early, so a drag that starts away from every handle does nothing.
                            var vertexIndex = -1
                            // The hit radius is 22 units. For example, a handle mapped to (100,
                            // 50) and a touch at (112, 58) are about 14.4 apart, so that handle is
                            // a candidate. Among the candidates, the closest one wins. Once any
                            // room vertex is in range, boundary vertices are ignored even if one
                            // is closer.
                            detectDragGestures(
                                onDragStart = { start ->
                                    val position = start / canvasDensity
                                    fun nearestVertex(points: List<HomePlanPoint>?): Int? = points
                                        ?.indices
                                        ?.filter { (mapPoint(currentRect, points[it]) - position).getDistance() <= 22f }
                                        ?.minByOrNull { (mapPoint(currentRect, points[it]) - position).getDistance() }
                                    val roomIndex = nearestVertex(currentEditableRoom)
                                    val boundaryIndex = nearestVertex(currentEditableBoundary)
                                    draggingRoom = roomIndex != null
                                    vertexIndex = roomIndex ?: boundaryIndex ?: -1
                                },
                                onDragEnd = { vertexIndex = -1 },
                                onDragCancel = { vertexIndex = -1 },
                            ) { change, _ ->
                                if (vertexIndex < 0) return@detectDragGestures
                                // Consuming the change keeps parent scroll or drag handlers from
                                // acting on the same motion while a vertex is moving.
                                change.consume()
                                val planRect = currentRect
                                val position = change.position / canvasDensity
                                // This inverts mapPoint. With rect x = 10, w = 200 and a touch at
                                // x = 110, the new normalized x is (110 - 10) / 200 = 0.5. The
                                // result is not limited to 0..1, so a vertex can be dragged
                                // outside the plan rectangle.
                                val moved = HomePlanPoint(
                                    ((position.x - planRect.x) / planRect.w).toDouble(),
                                    ((position.y - planRect.y) / planRect.h).toDouble(),
                                )
                                // The list is copied, one index is replaced, and the copy is
                                // handed to the caller. The vertexIndex < size check drops the
                                // event if the caller has since shortened the list.
                                if (draggingRoom) {
                                    currentEditableRoom?.takeIf { vertexIndex < it.size }?.let { points ->
                                        currentOnEditableRoomChange(points.toMutableList().also { it[vertexIndex] = moved })
                                    }
                                } else {
                                    currentEditableBoundary?.takeIf { vertexIndex < it.size }?.let { points ->
                                        currentOnEditableBoundaryChange(points.toMutableList().also { it[vertexIndex] = moved })
                                    }
                                }
                            }
                        }
                    } else {
                        base
                    }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // This lowest layer is drawn in dp units after scaling by the density, so every later
            // composable label lands on top of it.
            Canvas(Modifier.size(widthDp, heightDp)) {
                withTransform({ scale(canvasDensity, canvasDensity, pivot = Offset.Zero) }) {
                    // The image is moved to the rectangle's corner and then scaled by rect size
                    // over the bitmap's pixel size. That stretches it to fill rect exactly: a
                    // 1000-pixel-wide bitmap in a 250-wide rect is scaled by 0.25.
                    image?.let { img ->
                        withTransform({ translate(rect.x, rect.y) }) {
                            withTransform({
                                scale(
                                    rect.w / img.width,
                                    rect.h / img.height,
                                    pivot = Offset.Zero,
                                )
                            }) {
                                drawImage(image = img, filterQuality = FilterQuality.Medium)
                            }
                        }
                    }
                    // The selected boundary is drawn as a dashed outline with 7-unit dashes and
                    // 4-unit gaps.
                    if (showsRecognition) {
                        val boundary = geometry.selectedBoundary
                        boundary.points.let { points ->
                            drawPath(
                                path = polygonPath(points) { mapPoint(rect, it) },
                                color = HomeArrangementPalette.deepMoss,
                                style = Stroke(
                                    width = 2.2f,
                                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(7f, 4f)),
                                ),
                            )
                        }
                        // Each room gets a faint fill plus a stronger 1-unit outline, both built
                        // from the same path.
                        geometry.rooms.forEach { room ->
                            val path = polygonPath(room.polygon) { mapPoint(rect, it) }
                            drawPath(path, HomeArrangementPalette.ambient.opacity(0.09))
                            drawPath(path, HomeArrangementPalette.ambient.opacity(0.74), style = Stroke(width = 1f))
                        }
                    }
                    // The sector tint has three levels. Sectors in activeHighlights get 0.18, the
                    // center sector otherwise gets 0.07, and all others get 0.03, so the center
                    // stays visible when nothing is selected.
                    grid?.sectors?.forEach { sector ->
                        val color = if (sector.sector in activeHighlights) {
                            HomeArrangementPalette.ochre.opacity(0.18)
                        } else {
                            HomeArrangementPalette.ochre.opacity(
                                if (sector.sector == HomeDirection.center) 0.07 else 0.03,
                            )
                        }
                        drawPath(polygonPath(sector.polygon) { mapPoint(rect, it) }, color)
                    }
                }
            }
            // The privacy notice appears only when there is no bitmap and decoding has finished.
            // While decoding is still running, the area stays blank instead of briefly claiming
            // that the photo was deleted.
            if (image == null && decodedState.value.done) {
                Column(
                    Modifier.size(widthDp, heightDp),
                    verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    HomeSymbolIcon(HomeSymbol.Photo, 28.dp, AppTheme.textTertiary, weight = HomeSymbolWeight.Light)
                    MtText(
                        "原图已按隐私设置删除",
                        AppTypography.contentMeta,
                        AppTheme.textTertiary,
                    )
                }
            }
            // Room labels need both recognition and room labels turned on. In archive mode they
            // use smaller type, padding and corners, and the area line is left out.
            if (showsRecognition && showsRoomLabels) {
                geometry.rooms.forEach { room ->
                    val center = mapPoint(rect, room.anchor)
                    Column(
                        Modifier
                            .homeCenteredAt(center.x, center.y)
                            .background(
                                Color.White.copy(alpha = if (archive) 0.78f else 0.9f),
                                ContinuousRoundedRectShape(if (archive) 4.dp else 6.dp),
                            )
                            .padding(horizontal = if (archive) 3.dp else 5.dp, vertical = if (archive) 2.dp else 3.dp),
                        verticalArrangement = Arrangement.spacedBy(1.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        MtText(
                            room.name,
                            TodayType.sans(if (archive) 8f else 10f, FontWeight.SemiBold),
                            HomeArrangementPalette.deepMoss,
                            maxLines = 1,
                            minScale = 0.68f,
                        )
                        // The area line is shown only when the room has an area value, formatted
                        // to one decimal place and followed by a square-metre sign.
                        if (!archive && room.areaM2 != null) {
                            MtText(
                                "${formatOneDecimal(room.areaM2)}㎡",
                                HomeArrangementTypography.numeric(9f, FontWeight.Medium),
                                HomeArrangementPalette.deepMoss,
                                maxLines = 1,
                                minScale = 0.68f,
                            )
                        }
                    }
                }
            }
            // Each grid sector gets one label. The chart reading and the assessment corner are
            // matched by direction, and either one may be null when it has no entry for that
            // sector.
            grid?.sectors?.forEach { sector ->
                val highlighted = activeHighlights.isEmpty() || sector.sector in activeHighlights
                val palaceReading = chart?.sectors?.firstOrNull { it.sector == sector.sector }
                val corner = assessment?.corners?.firstOrNull { it.sector == sector.sector }
                val center = sector.polygon.let { points ->
                    palaceLabelPosition(points, { mapPoint(rect, it) }, rect)
                }
                val labelShape = ContinuousRoundedRectShape(if (archive) 4.dp else 7.dp)
                // The spoken description is built from the sector, its reading and its corner, so
                // a screen reader hears the label's content instead of its drawn parts.
                val accessibilityLabel = sectorAccessibilityLabel(sector, palaceReading, corner)
                Box(
                    Modifier
                        .homeCenteredAt(center.x, center.y)
                        .alpha(if (highlighted) 1f else 0.54f)
                        .semantics(mergeDescendants = false) {
                            contentDescription = ChineseScript.display(accessibilityLabel)
                            // The button role is announced only when a selection callback exists,
                            // even though the click modifier is always attached.
                            if (onSelectSector != null) role = Role.Button
                        }
                        .plainClickable {
                            Analytics.click("home_plan_canvas_tap")
                            onSelectSector?.invoke(sector.sector)
                        }
                        .background(
                            Color.White.copy(alpha = if (archive) 0.74f else 0.88f),
                            labelShape,
                        )
                        .border(
                            0.6f.dp,
                            HomeArrangementPalette.ochre.opacity(if (archive) 0.2 else 0.32),
                            labelShape,
                        )
                        .padding(horizontal = if (archive) 3.dp else 6.dp, vertical = if (archive) 2.dp else 4.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // compact follows archive, so archived plans get the smaller palace label that
                    // matches their tighter padding.
                    PalaceLabel(
                        sector = sector,
                        star = palaceReading,
                        finding = corner,
                        compact = archive,
                        assessment = assessment,
                        alpha = if (highlighted) 1.0 else 0.72,
                    )
                }
            }
            // This second canvas draws after the labels, so the dashed guide lines cross over the
            // sector labels rather than under them.
            Canvas(Modifier.size(widthDp, heightDp)) {
                withTransform({ scale(canvasDensity, canvasDensity, pivot = Offset.Zero) }) {
                    grid?.let { gridData ->
                        gridBounds(gridData)?.let { bounds ->
                            val guideLines = Path().apply {
                                // Divisions 1 and 2 split the grid bounds into thirds on each
                                // axis. With minX = 0.1 and width = 0.6, vertical lines fall at x
                                // = 0.3 and 0.5, and each runs from minY to maxY. Horizontal lines
                                // are placed the same way.
                                for (division in 1..2) {
                                    val x = bounds.minX + bounds.width * division / 3.0
                                    moveTo(mapPoint(rect, HomePlanPoint(x, bounds.minY)).x, mapPoint(rect, HomePlanPoint(x, bounds.minY)).y)
                                    lineTo(mapPoint(rect, HomePlanPoint(x, bounds.maxY)).x, mapPoint(rect, HomePlanPoint(x, bounds.maxY)).y)
                                    val y = bounds.minY + bounds.height * division / 3.0
                                    moveTo(mapPoint(rect, HomePlanPoint(bounds.minX, y)).x, mapPoint(rect, HomePlanPoint(bounds.minX, y)).y)
                                    lineTo(mapPoint(rect, HomePlanPoint(bounds.maxX, y)).x, mapPoint(rect, HomePlanPoint(bounds.maxX, y)).y)
                                }
                            }
                            drawPath(
                                path = guideLines,
                                color = HomeArrangementPalette.deepMoss.opacity(0.48),
                                style = Stroke(
                                    width = 0.9f,
                                    cap = StrokeCap.Round,
                                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f, 4f)),
                                ),
                            )
                        }
                    }
                }
            }
            // The north marker appears only when a north angle is known. It is placed near the
            // top-right corner at a fixed offset: 27 in from the right edge and 30 down, or 20 and
            // 22 in archive mode.
            geometry.north.degreesFromImageTopClockwise?.let { imageDegrees ->
                val displayDegrees = HomeDirection.resolve(imageDegrees).centerDegrees ?: imageDegrees
                Column(
                    Modifier
                        .homeCenteredAt(widthDp.value - if (archive) 20f else 27f, if (archive) 22f else 30f)
                        .background(Color.White.copy(alpha = 0.88f), RoundedCornerShape(9.dp))
                        .padding(if (archive) 4.dp else 6.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    HomeSymbolIcon(
                        HomeSymbol.LocationNorthFill,
                        17.dp,
                        HomeArrangementPalette.deepMoss,
                        Modifier.rotate(displayDegrees.toFloat()),
                    )
                    MtText("北", TodayType.sans(9f, FontWeight.Bold), HomeArrangementPalette.deepMoss)
                }
            }
            // Handles are drawn above labels and guides so they stay visible and grabbable. Each
            // handle is drawn about 10 to 11 units wide around its point, well inside the 22-unit
            // hit radius.
            if (editableBoundary != null || editableRoom != null) {
                Canvas(Modifier.size(widthDp, heightDp)) {
                    withTransform({ scale(canvasDensity, canvasDensity, pivot = Offset.Zero) }) {
                        // Boundary vertices are white circles with a moss-colored ring, which sets
                        // them apart from the square room handles.
                        editableBoundary?.forEach { point ->
                            val location = mapPoint(rect, point)
                            drawCircle(
                                color = Color.White,
                                radius = 11f,
                                center = location,
                            )
                            drawCircle(
                                color = HomeArrangementPalette.deepMoss,
                                radius = 11f,
                                center = location,
                                style = Stroke(width = 2f),
                            )
                        }
                        // Room vertices are 20-unit white squares with an ochre outline, centered
                        // on the point by offsetting the corner 10 units each way.
                        editableRoom?.forEach { point ->
                            val location = mapPoint(rect, point)
                            drawRoundRect(
                                color = Color.White,
                                topLeft = Offset(location.x - 10f, location.y - 10f),
                                size = Size(20f, 20f),
                                cornerRadius = CornerRadius(3f),
                            )
                            drawRoundRect(
                                color = HomeArrangementPalette.ochre,
                                topLeft = Offset(location.x - 10f, location.y - 10f),
                                size = Size(20f, 20f),
                                cornerRadius = CornerRadius(3f),
                                style = Stroke(width = 2f),
                            )
                        }
                    }
                }
            }
            // This empty box is the last child, so its faint border paints over the photo and
            // every layer at the clip shape's edge.
            Box(
                Modifier
                    .size(widthDp, heightDp)
                    .border(0.7f.dp, Color.Black.copy(alpha = 0.07f), shape),
            )
        }
    }

    // Maps a normalized plan point into canvas coordinates inside rect.
    private fun mapPoint(rect: PlanRect, point: HomePlanPoint): Offset =
        Offset(rect.x + point.x.toFloat() * rect.w, rect.y + point.y.toFloat() * rect.h)

}

/** The plan canvas body: the photo, the recognized outline and rooms, and the nine-palace labels. */
@Composable
internal fun BoxWithConstraintsScope.HomePlanCanvasContent(
    image: ImageBitmap?,
    geometry: HomePlanGeometry,
    viewport: HomePlanCanvasViewport,
    points: List<HomePlanPoint>?,
    boundaryPoints: List<HomePlanPoint>?,
    onPointsChange: ((List<HomePlanPoint>) -> Unit)?,
    onBoundaryChange: ((List<HomePlanPoint>) -> Unit)?,
    canvasShape: ContinuousRoundedRectShape,
    density: Float,
    editable: Boolean,
    grid: HomePlanGrid?,
    highlighted: Set<HomeDirection>,
    showAssessment: Boolean,
    compactLabels: Boolean,
    chart: HomeFlyingStarChart?,
    assessment: HomePlanAssessment?,
    onDirectionClick: ((HomeDirection) -> Unit)?,
    decoded: DecodedPlanImage,
) {
    // The decoded result is wrapped so the class can read it as State while composing.
    val decodedState = rememberUpdatedState(decoded)
    // Arguments are renamed as they pass through. boundaryPoints and points become the editable
    // boundary and room, and missing callbacks become no-ops. editable turns on the recognition
    // overlay, and compactLabels both hides room labels and selects archive sizing. The assessment
    // is passed only when showAssessment is true.
    with(
        HomePlanCanvasBoxContent(
            image, geometry, viewport, boundaryPoints, points,
            onBoundaryChange ?: {}, onPointsChange ?: {},
            canvasShape, density, editable, grid, highlighted, !compactLabels, compactLabels,
            chart, if (showAssessment) assessment else null, onDirectionClick, decodedState,
        ),
    ) { Content() }
}

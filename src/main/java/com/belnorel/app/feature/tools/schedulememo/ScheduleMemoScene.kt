/*
 * Draws the schedule memo's day-road scene as stacked Compose layers. The order is: a cached ink
 * backdrop and road, the figure, a deer, mist, optional moving particles, an optional tint fade at
 * the bottom, stones and then lamps (each sorted by descending distance), a vignette, and last the
 * invisible tap boxes over the lamps. ScheduleSceneGeometry turns each distance into a road
 * parameter and a point, and supplies the figure and ground positions. The ink layers scale their
 * canvas by density so InkCtx draws in dp, always between save and restore. The deer and the
 * particles each read a frame-driven seconds clock that ticks only while the host content is
 * active.
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.localAppContentIsActive
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.SeasonSceneSpec
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.InkPainter
import com.belnorel.app.feature.today.scene.TodayInkDeer
import com.belnorel.app.feature.today.scene.inkEllipsePath
import com.belnorel.app.feature.today.scene.inkLinearStops
import com.belnorel.app.feature.today.scene.inkRadial
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import com.belnorel.app.shared.rememberReduceMotion
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * 日程备忘场景中灯与碎石的数据模型。
 */
object ScheduleMemoScene {

    /** 一盏灯。 */
    data class Lamp(
        val id: String,
        val distance: Double,
        val bright: Boolean,
        val chosen: Boolean,
        val kept: Boolean,
        val label: String,
    )

    /** 一枚碎石。 */
    data class Stone(
        val id: String,
        val distance: Double,
    )
}

/**
 * 行动备忘录的"一天的路"场景:静墨底 + 路 + 人物 + 小鹿 + 雾 + 墨气粒子 + 路石 + 灯笼。
 * 人物的画法可由 [ProvideScheduleFigureArt] 注入,缺省为 [ScheduleFigureFallback]。
 */
val LocalScheduleFigureArt = compositionLocalOf<@Composable (ScheduleFigureSpec) -> Unit> {
    { spec -> ScheduleFigureFallback(spec) }
}

/** 无人物形象时的淡墨点。*/
private val BiographyInkFallbackTint = hex("2B2723", 0.8f)

/**
 * width, height and inset are in dp. Lamps and stones are placed from their distance alone.
 * selectedLampId marks the matching lamp as selected and is also passed to labeledLampIDs. With
 * onLampTap null no tap boxes are added, and with tint null there is no bottom fade.
 */
@Composable
fun ScheduleMemoSceneView(
    model: ScheduleSceneModel,
    width: Float,
    height: Float,
    lamps: List<ScheduleMemoScene.Lamp>,
    stones: List<ScheduleMemoScene.Stone>,
    modifier: Modifier = Modifier,
    selectedLampId: String? = null,
    inset: Float = 0f,
    onLampTap: ((String) -> Unit)? = null,
    tint: Color? = null,
) {
    val reduceMotion = rememberReduceMotion()
    // The geometry is rebuilt only when the size, the inset or the figure scale changes;
    // everything below reads positions from it.
    val geo = remember(width, height, inset, model.figureScale) {
        ScheduleSceneGeometry(width, height, inset, model.figureScale)
    }
    val termIndex = model.inkTermIndex
    val dayPhase = model.dayPhase
    val palette = remember(termIndex, dayPhase) {
        InkPalette(termIndex, dayPhase)
    }
    // Dim lamps glow stronger in ScheduleLampView: a bright lamp goes from strength 0.6 to 0.9.
    val dim = model.isNight || model.isDawnOrDusk

    // clipToBounds keeps the offset children, such as tap boxes, the mist band and centeredAt
    // overlays, from drawing outside the scene.
    Box(modifier = modifier.size(width.dp, height.dp).clipToBounds()) {
            // 静墨底:天色、日月、雾、霜、草
            val backdropSpec = remember(model, width, height, inset, termIndex) {
                // The sun is dropped when the hour is unknown or the model hides it, and grass is
                // sent at 70% of the model value. The spec is also StaticInkCanvas's cache key, so
                // the backdrop closure is rebuilt only when the spec changes.
                ScheduleBackdropSpec(
                    phase = dayPhase, termIndex = termIndex,
                    width = width, height = height, horizonY = geo.horizonY,
                    sun = if (model.hourUnknown || model.hidesDaySun) null else geo.celestialPoint(dayPhase),
                    fog = model.fog, frost = model.frost, grass = model.grass * 0.7,
                    season = model.inkSeasonIndex,
                )
            }
            StaticInkCanvas(backdropSpec, width, height) { ctx -> drawScheduleBackdrop(ctx, backdropSpec) }
            // 一天的路 + 足迹
            val roadSpec = remember(width, height, inset, model.figureScale, dayPhase, termIndex) {
                // This list exists only as a cache key, and lists compare by contents. The road
                // closure below reads geo, dayPhase and termIndex, so anything new it reads must
                // be added here, or the cached closure keeps drawing old values.
                listOf(width, height, inset, model.figureScale, dayPhase, termIndex)
            }
            StaticInkCanvas(roadSpec, width, height) { ctx ->
                val samples = geo.roadSamples()
                drawScheduleRoad(ctx, samples.first, samples.second, geo.prints(), dayPhase, termIndex, width, height)
            }
            // 路口的人物
            ScheduleFigure(model = model, geo = geo, termIndex = termIndex)
            // 常驻小鹿,画在人物之后
            ScheduleDeer(geo = geo, dayPhase = dayPhase, termIndex = termIndex, animate = !reduceMotion)
            // 远景雾带 + 左侧雾
            ScheduleMist(
                palette = palette, width = width, height = height,
                horizonY = geo.horizonY, fog = model.fog,
                mistWidth = width * 0.42f,
            )
            // Under reduced motion the particle layer is not composed at all, so its clock never
            // starts.
            if (!reduceMotion) {
                ScheduleInkParticles(model = model, termIndex = termIndex, width = width, height = height, horizonY = geo.horizonY)
            }
            // 底部渐入宿主底色
            tint?.let { t ->
                Canvas(modifier = Modifier.size(width.dp, height.dp)) {
                    // Here the canvas is not density-scaled, so size.height is in pixels. The fade
                    // is transparent over the top 72%, reaches 60% alpha at 84% and is solid at
                    // the bottom: on a 400-pixel canvas that is clear down to 288, 0.6 alpha at
                    // 336 and full tint at 400.
                    drawRect(
                        brush = inkLinearStops(
                            listOf(
                                0f to Color.Transparent,
                                0.72f to Color.Transparent,
                                0.84f to t.copy(alpha = 0.6f),
                                1f to t,
                            ),
                            Offset.Zero, Offset(0f, size.height),
                        ),
                    )
                }
            }
            // 路石,远的先画
            stones.sortedByDescending { it.distance }.forEach { stone ->
                key(stone.id) { ScheduleStoneView(stone = stone, geo = geo, palette = palette) }
            }
            // 灯笼,远的先画
            val labeled = geo.labeledLampIDs(lamps, selectedLampId)
            // Lamps are composed after stones, so they overlap them. labeled is computed from the
            // unsorted list, and key(lamp.id) keeps each lamp's animation state tied to its id
            // when the order changes.
            lamps.sortedByDescending { it.distance }.forEach { lamp ->
                key(lamp.id) {
                    ScheduleLampOnRoad(
                        lamp = lamp, geo = geo, dim = dim, dayPhase = dayPhase,
                        index = termIndex, isSelected = selectedLampId == lamp.id,
                        isLabeled = labeled.contains(lamp.id),
                    )
                }
            }
            // 四角暗角
            ScheduleVignette(palette = palette, width = width, height = height)
            // 灯笼的点按区域
            onLampTap?.let { tap ->
                lamps.forEach { lamp ->
                    val p = geo.roadPoint(geo.param(lamp.distance))
                    // Each 48×64 dp box sits centred on the road point and reaches 54 dp above it,
                    // covering the lamp body. For a point at (100, 200) it spans x 76–124 and y
                    // 146–210. It uses the target distance, not the animated one, so during a 0.6
                    // s glide the box is already at the destination. The boxes are composed last,
                    // so they sit on top of every layer.
                    Box(
                        modifier = Modifier
                            .offset((p.x - 24).dp, (p.y - 22 - 32).dp)
                            .size(48.dp, 64.dp)
                            .semantics {
                                contentDescription = ChineseScript.display("${lamp.label} 这一天")
                            }
                            .plainClickable {
                                // The click is logged before the caller's callback runs.
                                Analytics.click("stone_tap_lamp")
                                tap(lamp.id)
                            },
                    )
                }
            }
    }
}

/** 静态墨画层:绘制闭包只在 [source] 变化时更新;画布按 density 缩放后交给 [draw]。*/
@Composable
private fun StaticInkCanvas(source: Any, width: Float, height: Float, draw: (InkCtx) -> Unit) {
    // The closure is remembered per source only. If a later recomposition passes a different draw
    // lambda with an equal source, the first draw keeps running.
    val onDraw: DrawScope.() -> Unit = remember(source) {
        {
            drawContext.canvas.save()
            // Scaling by density lets the ink painters work in dp coordinates; restore undoes the
            // scale so later draws in the same scope are unaffected.
            drawContext.canvas.scale(density, density)
            draw(InkCtx(drawContext.canvas))
            drawContext.canvas.restore()
        }
    }
    Canvas(modifier = Modifier.size(width.dp, height.dp), onDraw = onDraw)
}

/** 在按 density 缩放的画布上用 [InkCtx] 作画。*/
fun DrawScope.scheduleInk(body: (InkCtx) -> Unit) {
    // Same scaling as StaticInkCanvas but with no caching, for use inside any DrawScope.
    drawContext.canvas.save()
    drawContext.canvas.scale(density, density)
    body(InkCtx(drawContext.canvas))
    drawContext.canvas.restore()
}

/** 以 (x, y)(dp)为中心摆放,自身不占布局尺寸。*/
private fun Modifier.centeredAt(x: Float, y: Float): Modifier = this.layout { measurable, _ ->
    val p = measurable.measure(Constraints())
    layout(0, 0) {
        p.place((x * density - p.width / 2f).roundToInt(), (y * density - p.height / 2f).roundToInt())
    }
}

// 灯笼/路石出现时的淡入。
@Composable
private fun rememberAppearAlpha(): Float {
    // appeared flips to true right after the first composition, so the alpha animates from 0 to 1
    // over 0.6 s once per instance. The callers' key(id) means reordering does not replay the
    // fade.
    var appeared by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { appeared = true }
    val alpha by animateFloatAsState(
        targetValue = if (appeared) 1f else 0f,
        animationSpec = SwiftUIAnimation.easeInOut(0.6f),
        label = "scheduleAppear",
    )
    return alpha
}

// MARK: - 路上的灯笼:远小近大,出现时淡入。

@Composable
private fun ScheduleLampOnRoad(
    lamp: ScheduleMemoScene.Lamp,
    geo: ScheduleSceneGeometry,
    dim: Boolean,
    dayPhase: Double,
    index: Int,
    isSelected: Boolean,
    isLabeled: Boolean,
) {
    // The distance is animated so a lamp glides along the road when it changes.
    // animateFloatAsState starts at its first target, so a new lamp appears in place and only
    // fades in.
    val animatedDistance by animateFloatAsState(
        targetValue = lamp.distance.toFloat(),
        animationSpec = SwiftUIAnimation.easeInOut(0.6f),
        label = "scheduleLampDistance",
    )
    val appearAlpha = rememberAppearAlpha()
    val u = geo.param(animatedDistance.toDouble())
    val p = geo.roadPoint(u)
    // The scale falls linearly from 1.25 at u 0 to 0.70 at u 1, and the lamp centre is lifted
    // 20·scale plus 2 dp above the road point. At u 0.5 the scale is 0.975 and the lift is 21.5
    // dp.
    val h = 20f * (1.25f - u * 0.55f)
    Box(
        modifier = Modifier.centeredAt(p.x, p.y - h - 2f).graphicsLayer { alpha = appearAlpha },
    ) {
        ScheduleLampView(
            bright = lamp.bright, chosen = lamp.chosen, kept = lamp.kept,
            isSelected = isSelected, scale = 1.25f - u * 0.55f,
            dim = dim,
            label = lamp.label,
            showLabel = isLabeled,
            dayPhase = dayPhase,
            termIndex = index,
        )
    }
}

// MARK: - 路石:远小近大,落在路面上,带影。

@Composable
private fun ScheduleStoneView(stone: ScheduleMemoScene.Stone, geo: ScheduleSceneGeometry, palette: InkPalette) {
    val animatedDistance by animateFloatAsState(
        targetValue = stone.distance.toFloat(),
        animationSpec = SwiftUIAnimation.easeInOut(0.6f),
        label = "scheduleStoneDistance",
    )
    val appearAlpha = rememberAppearAlpha()
    val u = geo.param(animatedDistance.toDouble())
    val p = geo.roadPoint(u)
    // f shrinks from 1 at u 0 to 0.45 at u 1, so a stone goes from 22×16 dp down to about
    // 12.1×8.85 dp. Its centre sits 18% of the road thickness below the road point.
    val f = 1f - 0.55f * u
    val sw = 18f * f + 4f
    val sh = 13f * f + 3f
    Box(
        modifier = Modifier.centeredAt(p.x, p.y + geo.roadThickness(u) * 0.18f).graphicsLayer { alpha = appearAlpha },
    ) {
        Canvas(modifier = Modifier.size(sw.dp, sh.dp)) {
            drawContext.canvas.save()
            drawContext.canvas.scale(density, density)
            val c = InkCtx(drawContext.canvas)
            // The shadow is drawn first, so the rock covers it. It is 1.2 times the stone's width
            // and sits just under the stone's centre. The rock's tint follows palette.night.
            drawScheduleRockShadow(c, sw / 2f, sh / 2f + sh * 0.46f, sw * 1.2f, sh * 0.30f, palette)
            drawScheduleRock(c, sw, sh, palette.night)
            drawContext.canvas.restore()
        }
    }
}

// MARK: - 灯笼小部件

@Composable
fun ScheduleLampView(
    bright: Boolean,
    chosen: Boolean,
    kept: Boolean,
    isSelected: Boolean,
    scale: Float,
    dim: Boolean,
    label: String,
    modifier: Modifier = Modifier,
    showLabel: Boolean = true,
    dayPhase: Double? = null,
    termIndex: Int = 3,
) {
    // With no dayPhase a fixed phase is used instead: 0.05 when dim, otherwise 0.5.
    val palette = remember(termIndex, dayPhase, dim) {
        InkPalette(termIndex, dayPhase ?: if (dim) 0.05 else 0.5)
    }
    // Base strength is 0.9 for bright and dim, 0.6 for bright and lit, 0.45 for plain and dim, and
    // 0.25 for plain and lit. Selection adds 0.2 capped at 1, so a selected bright dim lamp gets
    // 1.0, not 1.1.
    val baseStrength = if (bright) (if (dim) 0.9 else 0.6) else (if (dim) 0.45 else 0.25)
    val strength = if (isSelected) minOf(1.0, baseStrength + 0.2) else baseStrength
    // The selection pop scales the whole column to 1.08 with a spring. The origin at bottom centre
    // makes it grow upward from the label's base.
    val pressAnim by animateFloatAsState(
        targetValue = if (isSelected) 1.08f else 1f,
        animationSpec = SwiftUIAnimation.spring(0.3f, 0.8f),
        label = "scheduleLampSelect",
    )
    Column(
        modifier = modifier.graphicsLayer {
            scaleX = pressAnim
            scaleY = pressAnim
            transformOrigin = TransformOrigin(0.5f, 1f)
        },
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The slot reserves only 84×24 dp times scale, but the canvas inside is a centred lw×lw
        // square via requiredSize, so the lamp drawing spills above and below the slot without
        // taking layout space.
        val lw = 84f * scale
        val lh = 24f * scale
        Box(modifier = Modifier.width(lw.dp).height(lh.dp), contentAlignment = Alignment.Center) {
            Canvas(modifier = Modifier.requiredSize(lw.dp)) {
                drawContext.canvas.save()
                drawContext.canvas.scale(density, density)
                drawScheduleLamp(
                    InkCtx(drawContext.canvas), lw, lw,
                    palette, bright, chosen, kept,
                    strength, scale,
                )
                drawContext.canvas.restore()
            }
        }
        Canvas(modifier = Modifier.size(4.dp, (20f * scale).dp)) {
            drawContext.canvas.save()
            drawContext.canvas.scale(density, density)
            drawScheduleLampPole(InkCtx(drawContext.canvas), 4f, 20f * scale, palette)
            drawContext.canvas.restore()
        }
        val pillShape = RoundedCornerShape(percent = 50)
        // The font size never drops below 10.5. The scaled value 8·scale+3.5 only wins above scale
        // 0.875, for example 13.5 at scale 1.25.
        val labelStyle = TodayType.serifFixed(maxOf(10.5f, 8f * scale + 3.5f), true)
        val inkBlue = hex(if (chosen) "A93A2A" else "2F2820")
        // An unlabeled lamp keeps its pill at alpha 0 rather than removing it, so the column's
        // height, and therefore its centred position on the road, stays the same when labels
        // toggle.
        Text(
            text = label,
            modifier = Modifier
                .graphicsLayer { alpha = if (showLabel) 1f else 0f }
                .iosShadow(
                    Color.Black.copy(alpha = 0.14f),
                    2.dp,
                    0.dp,
                    1.dp,
                    pillShape,
                )
                .background(hex("FBF6EA", if (isSelected) 1f else 0.94f), pillShape)
                .border(0.6.dp, hex("8A7A62", if (isSelected) 0.55f else 0.28f), pillShape)
                .padding(horizontal = 6.dp, vertical = 2.5.dp),
            color = inkBlue,
            softWrap = false,
            maxLines = 1,
            style = labelStyle,
        )
    }
}

// MARK: - 远景雾带 + 左侧雾

@Composable
private fun ScheduleMist(
    palette: InkPalette,
    width: Float,
    height: Float,
    horizonY: Float,
    fog: Double,
    mistWidth: Float,
) {
    // The horizon band is 26% of the scene height tall and starts 8% of the height above the
    // horizon. With height 400 and horizon 150 it spans y 118–222. At fog 0 it is fully
    // transparent.
    Box(modifier = Modifier.size(width.dp, height.dp)) {
        // 地平线附近的雾带,浓淡随 fog
        Canvas(
            modifier = Modifier
                .size(width.dp, (height * 0.26f).dp)
                .offset(x = 0.dp, y = (horizonY - height * 0.08f).dp),
        ) {
            drawRect(
                brush = Brush.verticalGradient(
                    listOf(
                        palette.paper.c(0.0),
                        palette.paper.c(0.62 * fog),
                        palette.paper.c(0.22 * fog),
                    ),
                ),
            )
        }
        // The left mist fades from 0.92 opacity at the left edge to clear at its right edge; the
        // scene passes 42% of its width.
        if (mistWidth > 0f) {
            Canvas(modifier = Modifier.size(mistWidth.dp, height.dp)) {
                drawRect(
                    brush = Brush.horizontalGradient(
                        listOf(
                            palette.paper.c(0.92),
                            palette.paper.c(0.50),
                            palette.paper.c(0.0),
                        ),
                    ),
                )
            }
        }
    }
}

/**
 * This canvas is not density-scaled, so the centre comes from the pixel size and the radii are
 * height times density. The colour moves toward the night ink as palette.night rises, and the
 * outer stop reaches only 8% alpha.
 */
@Composable
private fun ScheduleVignette(palette: InkPalette, width: Float, height: Float) {
    // 暗角墨色随夜色混向夜蓝
    val vignette = InkRGB("2B2723").mix(InkRGB("141826"), palette.night)
    Canvas(modifier = Modifier.size(width.dp, height.dp)) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        val stops = listOf(Color.Transparent, vignette.c(0.08))
        drawRect(
            brush = inkRadial(stops, Offset(cx, cy), 1.10f * height * density, 0.5f * height * density),
        )
    }
}

// MARK: - 路口的人物

@Composable
private fun ScheduleFigure(model: ScheduleSceneModel, geo: ScheduleSceneGeometry, termIndex: Int) {
    // The art box is centred 0.7·figureSize above a ground line lowered by 0.06·figureW. A child
    // 1.4·figureSize tall therefore has its bottom edge 3 dp below that line. Without an object
    // name a dot 0.7·figureW across is drawn instead, centred 0.42·figureW above groundY.
    val k = geo.figureW
    val info = model.figure
    if (info.objectName.isNotEmpty()) {
        val figureSize = k * 1.05f
        val groundY = geo.groundY + k * 0.06f
        Box(
            modifier = Modifier
                .centeredAt(geo.figureX, groundY - figureSize * 1.4f / 2f + 3f)
                .semantics(mergeDescendants = false) {
                    contentDescription = ChineseScript.display("一${info.objectName}，站在路口")
                },
        ) {
            val artKey = info.objectName
            val spec = ScheduleFigureSpec(
                info.dayMaster,
                artKey,
                info.tint,
                figureSize,
                model.dayPhase,
                termIndex,
                model.wind,
            )
            val art = LocalScheduleFigureArt.current
            art(spec)
        }
    } else {
        // 无人物形象:淡墨圆点占位
        Box(
            modifier = Modifier
                .centeredAt(geo.figureX, geo.groundY - k * 0.42f)
                .size((k * 0.7f).dp)
                .background(BiographyInkFallbackTint, CircleShape),
        )
    }
}

@Composable
fun ScheduleFigureFallback(spec: ScheduleFigureSpec) {
    val w = spec.k * 1.7f
    val h = spec.k * 1.4f
    Canvas(modifier = Modifier.size(w.dp, h.dp)) {
        drawContext.canvas.save()
        drawContext.canvas.scale(density, density)
        val c = InkCtx(drawContext.canvas)
        val palette = InkPalette(spec.termIndex, spec.phase)
        val groundY = h - 3f
        val bodyW = spec.k * 0.62f
        val bodyH = spec.k * 0.84f
        val divineY = groundY - bodyH
        c.fill(inkEllipsePath(w / 2f, groundY, bodyW * 0.62f, 0.05f * spec.k), palette.ink.c(0.14))
        val bodyPath = Path().apply {
            moveTo(w / 2f - bodyW / 2f, groundY)
            cubicTo(w / 2f - bodyW / 2f, divineY + bodyH * 0.20f, w / 2f - bodyW * 0.28f, divineY, w / 2f, divineY)
            cubicTo(w / 2f + bodyW * 0.28f, divineY, w / 2f + bodyW / 2f, divineY + bodyH * 0.20f, w / 2f + bodyW / 2f, groundY)
            close()
        }
        c.fill(bodyPath, spec.tint.copy(alpha = 0.82f))
        c.stroke(bodyPath, palette.ink.c(0.35), 1f)
        drawContext.canvas.restore()
    }
}

// MARK: - 人物身旁的常驻小鹿

@Composable
private fun ScheduleDeer(
    geo: ScheduleSceneGeometry,
    dayPhase: Double,
    termIndex: Int,
    animate: Boolean,
) {
    // The deer is 0.34 of the figure width wide and 1.52 times that tall, placed 0.86 figure
    // widths left of the figure. Its painter is remembered per phase and term.
    val s = geo.figureW * 0.34f
    val h = s * 1.52f
    val deerPainter = remember(dayPhase, termIndex) {
        InkPainter(SeasonSceneSpec(), termIndex, 1, 100f, 100f, dayPhase)
    }
    // 只在允许动效且宿主内容处于活动状态时走时钟
    val appActive = if (animate) localAppContentIsActive.current else false
    val liveTime by rememberSceneSeconds(fps = 12, active = appActive)
    Box(
        modifier = Modifier
            .centeredAt(geo.figureX - geo.figureW * 0.86f, geo.groundY + geo.height * 0.035f + s * 0.13f - h / 2f + 3f)
            .graphicsLayer { alpha = 0.94f },
    ) {
        Canvas(modifier = Modifier.size(s.dp, h.dp)) {
            // 在绘制阶段读时间,时间变化只触发重画不触发重组
            val t = liveTime
            drawContext.canvas.save()
            drawContext.canvas.scale(density, density)
            val c = InkCtx(drawContext.canvas)
            TodayInkDeer.draw(
                c, deerPainter, Size(s, h), false,
                null, 0.0, 0.0, if (animate) t else 0.0,
            )
            drawContext.canvas.restore()
        }
    }
}

/**
 * 场景时钟(秒):[active] 时按 [fps] 节拍在帧回调里刷新为当前时间,否则停住不动。
 */
@Composable
private fun rememberSceneSeconds(fps: Int, active: Boolean): MutableDoubleState {
    // The clock starts at wall-clock seconds since the epoch. The effect restarts whenever active
    // or fps changes; when inactive it returns at once, so the value freezes at its last tick. At
    // 12 fps the period is 83,333,333 ns, and because lastNs starts at 0 the first frame always
    // updates. The loop ends only when the effect is cancelled.
    return remember { mutableDoubleStateOf(System.currentTimeMillis() / 1000.0) }.also { time ->
        LaunchedEffect(active, fps) {
            if (!active) return@LaunchedEffect
            val periodNs = 1_000_000_000L / fps
            var lastNs = 0L
            while (true) {
                withFrameNanos { nanos ->
                    if (nanos - lastNs >= periodNs) {
                        lastNs = nanos
                        time.doubleValue = System.currentTimeMillis() / 1000.0
                    }
                }
            }
        }
    }
}

// MARK: - 墨气粒子(落叶/雪/花瓣/萤火,数量随风)

private data class Seed(val x: Float, val y: Double, val speed: Double, val phase: Double)

@Composable
private fun ScheduleInkParticles(
    model: ScheduleSceneModel,
    termIndex: Int,
    width: Float,
    height: Float,
    horizonY: Float,
) {
    val palette = remember(termIndex, model.dayPhase) { InkPalette(termIndex, model.dayPhase) }
    val painter = remember(termIndex, model.dayPhase, width, height) {
        InkPainter(SeasonSceneSpec(), termIndex, 5, width, height, model.dayPhase)
    }
    /**
     * The count runs from 14 particles at wind 0 to 60 at wind 1, truncated by toInt. Horizontal
     * drift runs from 14 to 70 dp per second before the per-seed speed factor.
     */
    val densityCount = (46 * model.wind + 14).toInt()
    val speedScale = 14.0 + 56.0 * model.wind
    /**
     * Seeds are rebuilt only when the count or the painter changes, so particles keep their places
     * across recompositions. Each seed takes four painter.fixed values, and speed is that value
     * plus 0.5.
     */
    val seeds = remember(densityCount, painter) {
        (0 until densityCount).map { i ->
            Seed(
                x = painter.fixed(i, 61) * width,
                y = painter.fixed(i, 62).toDouble(),
                speed = (painter.fixed(i, 63) + 0.5f).toDouble(),
                phase = painter.fixed(i, 64).toDouble() * 100.0,
            )
        }
    }
    val autumnInk = InkRGB("C98E52")
    val autumnDeep = InkRGB("B8A26C")
    val springPink = palette.accent.mix(InkRGB("F0B8C2"), 0.5)
    /**
     * Particle opacity is damped in daylight-poor scenes: the factor is palette.dayness·0.45+0.55,
     * so dayness 0 gives 0.55 and dayness 1 gives 1.0.
     */
    val dayness = palette.dayness * 0.45 + 0.55

    val appActive = localAppContentIsActive.current
    val liveTime by rememberSceneSeconds(fps = 24, active = appActive)
    Canvas(modifier = Modifier.size(width.dp, height.dp)) {
        val t = liveTime
        drawContext.canvas.save()
        drawContext.canvas.scale(density, density)
        val c = InkCtx(drawContext.canvas)
        for ((i, sd) in seeds.withIndex()) {
            // Summer-night fireflies sink at a fixed 6 dp/s; every other particle falls at 22 dp/s
            // times its speed.
            val fall: Double
            if (model.season == ScheduleSceneModel.Season.Summer && model.isNight) {
                fall = 6.0
            } else {
                fall = 22.0 * sd.speed
            }
            // Particles drift left and wrap. Kotlin's % keeps the sign, so negative results are
            // shifted back by width: with width 300, x 50 and drift 80, sx is −30 and xx becomes
            // 270.
            val sx = (sd.x - (t * speedScale * sd.speed % width).toFloat()) % width
            val xx = if (sx < 0f) sx + width else sx
            val warbleX = sin(t * 1.3 + sd.phase).toFloat() * 3f
            // The vertical position adds the fall distance and the phase, then wraps modulo
            // height, so a particle leaving the bottom comes back at the top. warbleX adds a ±3 dp
            // sway.
            val yy = ((sd.y * height + fall * t + sd.phase) % height).toFloat()
            val pos = Offset(warbleX + xx, yy)
            val tumble = (0.8 * t * sd.speed + sd.phase).toFloat()
            when (model.season) {
                ScheduleSceneModel.Season.Autumn -> {
                    val hue = if (i % 3 == 0) autumnInk else autumnDeep
                    painter.leaf(c, pos, sin(tumble) * 0.9f, 5.2f, 1.7f, hue.c(dayness * 0.72))
                }
                ScheduleSceneModel.Season.Winter -> {
                    // 雪点先填白再描边
                    val flake = painter.circle(pos, sd.speed.toFloat() * 0.7f + 0.7f)
                    c.fill(flake, Color.White.copy(alpha = 0.92f))
                    // Each snow flake's outline alpha runs from 0.15 to 0.6 as dayness rises.
                    c.stroke(flake, InkRGB("A9B6C8").c(palette.dayness * 0.45 + 0.15), 0.5f)
                }
                ScheduleSceneModel.Season.Spring -> painter.leaf(c, pos, sin(tumble) * 1.2f, 3.6f, 1.4f, springPink.c(dayness * 0.72))
                ScheduleSceneModel.Season.Summer -> {
                    if (model.isNight) {
                        // glow pulses between 0.3 and 0.8, and the halo uses 22% of it. Fireflies
                        // are clamped to no higher than 0.6 of the horizon height, and they drop
                        // the horizontal sway.
                        val glow = (sin(t * 2.0 + sd.phase) * 0.5 + 0.5) * 0.5 + 0.3
                        val gx = xx
                        val gy = max(yy, horizonY * 0.6f)
                        val center = Offset(gx, gy)
                        c.fill(painter.circle(center, 3.4f), InkRGB("F4D26B").c(glow * 0.22))
                        c.fill(painter.circle(center, 1.1f), InkRGB("F5E6A8").c(glow))
                    } else if (model.wind > 0.5) {
                        c.fill(painter.circle(Offset(xx, yy), 0.8f), palette.ink.c(0.14))
                    }
                }
            }
        }
        drawContext.canvas.restore()
    }
}

/** 为 [content] 内的场景注入人物画法。*/
@Composable
fun ProvideScheduleFigureArt(
    painter: @Composable (ScheduleFigureSpec) -> Unit,
    content: @Composable () -> Unit,
) {
    // Any ScheduleMemoSceneView inside content draws its figure with painter in place of
    // ScheduleFigureFallback.
    CompositionLocalProvider(LocalScheduleFigureArt provides painter, content = content)
}

/*
 * Draws the naming tool's scenery in two ways: a fallback drawn straight on a Canvas, and a richer
 * view that maps a NamingSceneModel onto a BiographySceneModel and renders it with
 * BiographySceneView. The fallback backdrop and deer take their colours from an InkPalette built
 * from an ink term index and a day phase. namingCompactSceneHeight clamps 30% of screen height to
 * 230–280dp, so 600dp gives 230, 900dp gives 270 and 1000dp gives 280.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.feature.biography.BiographySceneView
import com.belnorel.app.feature.biography.ink.BiographyDeerPose
import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.ink.InkPalette
import java.time.LocalDateTime

/** 紧凑场景条高度：约屏高 30%，夹在 230–280dp。 */
fun namingCompactSceneHeight(screenHeightDp: Float): Float =
    kotlin.math.min(kotlin.math.max(0.30f * screenHeightDp, 230f), 280f)

/** 兜底的卧鹿剪影：宽 [width]，高为其一半，按当前时刻取墨色。 */
@Composable
fun NamingFallbackDeerLying(width: Dp) {
    // The ink term comes from a bare model and the phase from the wall clock at each composition,
    // so the tint ignores any caller's model.
    val inkTermIndex = NamingSceneModel.makeBare().inkTermIndex
    val palette = InkPalette(inkTermIndex, NamingSceneModel.phase(LocalDateTime.now()))
    // The canvas is width by half width, and every coordinate below is a fraction of w or h, so
    // the figure scales with width (200dp gives 200x100dp).
    Canvas(modifier = Modifier.size(width, width * 0.5f)) {
        val w = size.width
        val h = size.height
        val ink = palette.ink.c(0.78)
        // 身体。
        drawOval(ink, topLeft = Offset(w * 0.18f, h * 0.38f), size = Size(w * 0.58f, h * 0.46f))
        // 颈与头。
        val neck = Path()
        // The neck starts inside the body's right side, curves up to the head near (0.84, 0.22),
        // juts out to the muzzle at 0.94, then sweeps back down; close() joins it to the start.
        neck.moveTo(w * 0.66f, h * 0.5f)
        neck.quadraticTo(w * 0.8f, h * 0.3f, w * 0.84f, h * 0.22f)
        neck.lineTo(w * 0.94f, h * 0.3f)
        neck.quadraticTo(w * 0.86f, h * 0.44f, w * 0.74f, h * 0.72f)
        neck.close()
        drawPath(neck, ink)
        // 两支鹿角。
        val antlerWidth = w * 0.012f
        // Both antlers rise from points near the head toward the top edge, stroked at 1.2% of the
        // width.
        drawLine(ink, Offset(w * 0.86f, h * 0.22f), Offset(w * 0.82f, h * 0.04f), strokeWidth = antlerWidth)
        drawLine(ink, Offset(w * 0.9f, h * 0.24f), Offset(w * 0.94f, h * 0.06f), strokeWidth = antlerWidth)
        // 地面阴影。
        drawOval(palette.ground.c(0.35), topLeft = Offset(w * 0.1f, h * 0.8f), size = Size(w * 0.78f, h * 0.14f))
    }
}

/** 背景兜底：纯分层剪影远山 + 地面，颜色取自 [InkPalette]。 */
@Composable
fun NamingFallbackScene(model: NamingSceneModel, modifier: Modifier = Modifier) {
    val palette = InkPalette(model.inkTermIndex, model.dayPhase)
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            // 天空渐变，地平线在 62% 高度处。
            val groundY = h * 0.62f
            // The sky blends from skyTop to skyMid at the horizon, then stays flat skyMid; the
            // ground rect later covers that lower band.
            drawRect(
                Brush.verticalGradient(
                    0f to palette.skyTop.color,
                    0.62f to palette.skyMid.color,
                    1f to palette.skyMid.color,
                ),
            )
            // 三层分层远山剪影（由淡到浓）。
            drawRidge(groundY, w, baseY = groundY - h * 0.02f, amplitude = h * 0.20f,
                phase = 0.6f, color = palette.mountain.c(0.28))
            // The ridges are drawn back to front, and each later one has a lower base, a smaller
            // amplitude and a higher alpha, so nearer hills paint over farther ones. Different
            // phases offset their crests.
            drawRidge(groundY, w, baseY = groundY - h * 0.01f, amplitude = h * 0.14f,
                phase = 2.1f, color = palette.mountain.c(0.42))
            drawRidge(groundY, w, baseY = groundY, amplitude = h * 0.08f,
                phase = 3.7f, color = palette.mountain.c(0.62))
            // 地面。
            drawRect(
                Brush.verticalGradient(
                    0f to palette.ground.c(0.92),
                    1f to palette.ground.c(1.0),
                ),
                topLeft = Offset(0f, groundY),
                size = Size(w, h - groundY),
            )
        }
    }
}

/** 绘一道起伏远山剪影（闭合填充到地平线）。 */
private fun DrawScope.drawRidge(
    horizonY: Float, w: Float, baseY: Float, amplitude: Float,
    phase: Float, color: Color,
) {
    val path = Path()
    val step = 6f
    var x = 0f
    // The path starts on the horizon at the left edge so the fill reaches down to the horizon
    // line.
    path.moveTo(0f, horizonY)
    while (x <= w) {
        // The sine term is mapped into 0..1, so y stays between baseY - amplitude and baseY, with
        // 1.3 waves across the width.
        val y = baseY - amplitude *
            (0.5f + 0.5f * kotlin.math.sin((x / w) * 2f * kotlin.math.PI.toFloat() * 1.3f + phase))
        path.lineTo(x, y)
        // It samples every 6px, so the last point may fall short of w; the lineTo to (w, horizonY)
        // closes the right edge.
        x += step
    }
    path.lineTo(w, horizonY)
    path.close()
    drawPath(path, color)
}

/** 命名场景模型 → 生辰场景模型的映射；moment 固定为 Birth，藏干传空。 */
fun NamingSceneModel.toBiographyModel(): BiographySceneModel {
    val bioSeason = when (season) {
        NamingSeason.Spring -> BiographySceneModel.Season.Spring
        NamingSeason.Summer -> BiographySceneModel.Season.Summer
        NamingSeason.Autumn -> BiographySceneModel.Season.Autumn
        NamingSeason.Winter -> BiographySceneModel.Season.Winter
    }
    // intake 阶段用生辰场景的未生底本。
    if (intake) {
        // The intake stage returns early with the unborn backdrop and skips the element data
        // entirely.
        return BiographySceneModel.intakeBackdrop(
            bioSeason, dayPhase, BiographyFigureStyle.forDayMaster(dayMaster), hourUnknown, bareLand,
        )
    }
    // Percent becomes a fraction (35 → 0.35); a null scene gives an empty map, and a duplicate
    // name keeps its last value.
    val pct: Map<String, Double> = (scene?.elements ?: emptyList())
        .associate { it.name to (it.percent / 100.0) }
    // Without a scene, strings default to empty and lists to empty; each support keeps only the
    // first character of where_. The result is copied to carry this model's hourUnknown and
    // bareLand.
    return BiographySceneModel.compose(
        moment = BiographySceneModel.Moment.Birth,
        phase = dayPhase,
        season = bioSeason,
        dayMaster = dayMaster,
        shares = pct,
        level = scene?.level ?: "",
        remedyElement = scene?.remedyElement,
        supports = scene?.supports?.map { it.where_.take(1) to it.ch } ?: emptyList(),
        geJuName = scene?.geJuName ?: "",
        stones = emptyList(),
    ).copy(hourUnknown = hourUnknown, bareLand = bareLand)
}

/** 经 [BiographySceneView] 渲染的命名场景：intake 阶段只画到第 3 层，否则全部 6 层。 */
@Composable
fun NamingBiographyScene(
    model: NamingSceneModel,
    width: Dp,
    height: Dp,
    deerPose: NamingDeerPose,
    modifier: Modifier,
) {
    // The mapping reruns only when the model changes, and the layout only when the size changes.
    val bio = remember(model) { model.toBiographyModel() }
    val layout = remember(width, height) { BiographySceneLayout(width.value, height.value, 0) }
    Box(modifier.size(width, height).clipToBounds(), contentAlignment = Alignment.TopStart) {
        val intake = model.intake
        // The view is shifted left by birthCameraX so the birth viewport lines up with the box,
        // and clipToBounds hides the overflow.
        BiographySceneView(
            model = bio,
            layout = layout,
            modifier = Modifier.offset(x = -layout.birthCameraX.dp, y = 0.dp),
            stage = if (intake) 3 else 6,
            pose = when (deerPose) {
                NamingDeerPose.Hidden -> BiographyDeerPose.Hidden
                NamingDeerPose.Standing -> BiographyDeerPose.Standing
                NamingDeerPose.Lying -> BiographyDeerPose.Lying
            },
        )
    }
}

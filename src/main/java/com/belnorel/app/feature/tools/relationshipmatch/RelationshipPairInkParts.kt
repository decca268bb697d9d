/*
 * Draws the ink-style props of the relationship-match scene and maps FamilyArchiveScene season and
 * day phase onto the ink system's season, term index and night or dusk flags. Every drawing
 * composable here ends in drawInk. drawInk saves the canvas, scales it by density so the caller's
 * lambda draws in dp units, passes an InkCtx over the same canvas, then restores. The positioning
 * modifiers work in the same dp units. They centre or ground a child at a point inside a container
 * that fills its parent.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.localAppContentIsActive
import com.belnorel.app.feature.biography.ink.BiographyInk
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.biography.rememberFrameSeconds
import com.belnorel.app.feature.profile.FamilyArchiveScene
import com.belnorel.app.feature.season.scene.inkEllipseInRect
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkRoundRectPath
import com.belnorel.app.feature.tools.moodjournal.painting.MoodFigureInkPainter
import com.belnorel.app.ink.InkPalette
import com.belnorel.app.ink.InkRGB
import com.belnorel.app.shared.rememberReduceMotion

/**
 * 关系场景小件：季节映射、InkCanvas 包装、定位，以及人物、灯、水池。
 */

private val propInk = BiographyInk.inkRGB

/**
 * Orders the seasons spring to winter as 0 to 3. inkTermIndex passes this value on to
 * BiographyInk.termIndex.
 */
val FamilyArchiveScene.SceneModel.inkSeasonIndex: Int
    get() = when (this.season) {
        FamilyArchiveScene.Season.Spring -> 0
        FamilyArchiveScene.Season.Summer -> 1
        FamilyArchiveScene.Season.Autumn -> 2
        FamilyArchiveScene.Season.Winter -> 3
    }

/** 折算为 24 节气下标。 */
val FamilyArchiveScene.SceneModel.inkTermIndex: Int
    get() = BiographyInk.termIndex(inkSeasonIndex, true)

/**
 * Maps each season one to one. The when is exhaustive, so a new Season constant stops compilation
 * here until it is mapped.
 */
val FamilyArchiveScene.Season.inkSeason: BiographySceneModel.Season
    get() = when (this) {
        FamilyArchiveScene.Season.Spring -> BiographySceneModel.Season.Spring
        FamilyArchiveScene.Season.Summer -> BiographySceneModel.Season.Summer
        FamilyArchiveScene.Season.Autumn -> BiographySceneModel.Season.Autumn
        FamilyArchiveScene.Season.Winter -> BiographySceneModel.Season.Winter
    }

/**
 * dayPhase is read as a fraction of the day. The night and dawn/dusk ranges overlap: 0.18 and 0.82
 * are both night and dawn/dusk, while 0.25 is only dawn/dusk.
 */
val FamilyArchiveScene.SceneModel.isNight: Boolean get() = dayPhase < 0.21 || dayPhase > 0.80
val FamilyArchiveScene.SceneModel.isDawnOrDusk: Boolean
    get() = (dayPhase in 0.17..0.30) || (dayPhase in 0.70..0.84)

// ============================================================
// Canvas 包装
// 先 scale(density, density) 把 dp → px，再按 dp 坐标作画。
// ============================================================

@Composable
fun InkCanvas(
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
    draw: InkCtx.(Size) -> Unit,
) {
    // The Size is built from raw dp values, not pixels, so a 70.dp canvas gives the lambda 70×70.
    // The density scale in drawInk then turns those units into pixels.
    Canvas(modifier = modifier.size(width, height)) {
        val sz = Size(width.value, height.value)
        drawInk(sz, draw)
    }
}

/** 与 [InkCanvas] 同坐标系，供已持有的 DrawScope 内嵌插图。 */
fun DrawScope.drawInk(size: Size, draw: InkCtx.(Size) -> Unit) {
    // Compose Canvas 左上原点 + Y 轴向下；调用方所有 y 坐标按向下递增写。
    val canvasHost = drawContext.canvas
    // The save/restore pair keeps the density scale from leaking into later drawing in the same
    // DrawScope. Without it, a nested call would be scaled twice.
    canvasHost.save()
    // 把 dp 转 px。
    canvasHost.scale(density, density)
    // InkCtx wraps the same scaled canvas, so every fill and stroke in the lambda uses dp
    // coordinates.
    InkCtx(canvasHost).draw(size)
    canvasHost.restore()
}

// ============================================================
// 定位工具
// ============================================================

/** 把子项的中心放到容器内 (x, y) 点。 */
fun Modifier.positioned(x: Float, y: Float): Modifier =
    this.fillMaxSize().layout { m, c ->
        val p = m.measure(Constraints())
        // The child is measured with empty Constraints, so it takes its own preferred size. The
        // modifier itself reports the container's full size. The dp point is multiplied by density
        // and half the child's size is subtracted, then truncated by toInt. Example: x = 100 at
        // density 2 with a 40 px wide child gives a left edge of 180.
        layout(c.maxWidth, c.maxHeight) {
            p.place((x * density - p.width / 2f).toInt(), (y * density - p.height / 2f).toInt())
        }
    }

/** 接地：把高 height 的子项放到脚线 baseY 上（中心 y = baseY - height / 2 + 3）。 */
fun Modifier.grounded(x: Float, baseY: Float, height: Float): Modifier =
    this.positioned(x, baseY - height / 2 + 3)

/** 人物画布尺寸（Dp 数值）。 */
fun biographyInkFigureSize(k: Float): Size = Size(1.7f * k, k * 1.4f)

/**
 * The canvas size comes from biographyInkFigureSize: scale 40 gives 68×56 dp. The figure's feet
 * are centred horizontally near the bottom edge.
 */
@Composable
fun BiographyInkFigureView(
    dayMaster: String,
    scale: Float,
    night: Double,
    seasonIdx: Int,
    modifier: Modifier = Modifier,
    fade: Double = 0.3,
    warm: Boolean = false,
    bright: Boolean = false,
) {
    val sz = biographyInkFigureSize(scale)
    // The painter is rebuilt only when size, night, season or fade change. dayMaster, bright, warm
    // and time are passed on every draw, so changing them keeps the cached painter.
    val painter = remember(sz, night, seasonIdx, fade) {
        MoodFigureInkPainter(sz.width, sz.height, night, seasonIdx, fade)
    }
    // The frame clock's value is used only while the app content is active and reduce-motion is
    // off.
    val animate = localAppContentIsActive.current && !rememberReduceMotion()
    val animTime = rememberFrameSeconds(!animate, 50L)
    Canvas(modifier = modifier.size(sz.width.dp, sz.height.dp)) {
        // 内容不活跃或减弱动效时定格在 6.5 秒
        val t = if (animate) animTime.value.toDouble() else 6.5
        // 人物脚线落在画布底上方 3 处
        drawInk(sz) { painter.drawFigure(this, dayMaster, sz.width / 2f, sz.height - 3f, scale, bright, warm, t) }
    }
}

/** 一盏灯 + 其下小竹签与文字 ch；lit 时光晕更亮。
 *  以 [InkCanvas] 绘制。 */
@Composable
fun BiographyLamp(
    label: String,
    ch: String,
    scale: Float,
    lit: Boolean,
    modifier: Modifier = Modifier,
) {
    val s = scale
    val lampColor = BiographyStyle.ink3
    Column(
        modifier = modifier.semantics {
            // The accessibility text joins label, the character 支 and ch with a lamp phrase. It
            // goes through ChineseScript.display so it follows the script setting.
            contentDescription = ChineseScript.display("${label}支${ch}：一盏灯")
        },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The lamp sits in a square of 70·s dp, and all lamp geometry scales with s around the
        // centre (cx, cy). The label text below uses font size 8·s + 2, so s = 1 gives 10.
        InkCanvas(Dp(70f * s), Dp(70f * s)) { size ->
            val p = BiographyInk.pen
            val cx = size.width / 2
            val cy = size.height / 2

            // 柔和光晕
            val savedBlur = blurSigma
            blurSigma = 6 * s
            try {
                fill(p.circle(Offset(cx, cy), 24f * s), InkRGB("F6B35E").c(if (lit) 0.50 else 0.24))
            } finally {
                blurSigma = savedBlur
            }
            // 灯罩
            val w = 9f * s / 2
            val h = 12f * s / 2
            val box = Rect(cx - w, cy - h, cx + w, cy + h)
            val corner = 3f * s
            fill(
                inkRoundRectPath(box, corner),
                inkLinear(
                    listOf(InkRGB("FFF0D6").c(), InkRGB("F2B870").c()),
                    Offset(cx, box.top), Offset(cx, box.bottom),
                ),
            )
            // The outline reuses the same rounded-rect geometry as the gradient fill, so both
            // edges line up.
            stroke(inkRoundRectPath(box, corner), propInk.c(0.62), lineWidth = 0.8f)
            // 两道横向纸纹
            listOf(0.34f, 0.66f).forEach { t ->
                val y = box.top + 12f * s * t
                // The two paper lines sit at 34% and 66% of the shade's 12·s height. They are
                // inset by a fixed 0.6 that does not scale, so they stay inside the outline.
                val path = Path().apply {
                    moveTo(box.left + 0.6f, y)
                    lineTo(box.right - 0.6f, y)
                }
                stroke(path, propInk.c(0.25), lineWidth = 0.5f)
            }
            // 灯顶小弧
            p.brush(
                this,
                listOf(
                    Offset(box.left - 1.2f * s, box.top - 0.6f),
                    Offset(cx, box.top - 1.6f * s),
                    Offset(box.right + 1.2f * s, box.top - 0.6f),
                ),
                w0 = 1.8f * s, w1 = 1.8f * s, color = propInk.c(0.8), 0.3f,
            )
            // 灯底
            p.brush(
                this,
                listOf(
                    Offset(box.left, box.bottom + 0.4f),
                    Offset(cx, box.bottom + 1.1f),
                    Offset(box.right, box.bottom + 0.4f),
                ),
                w0 = 1.4f * s, w1 = 1.4f * s, color = propInk.c(0.7),
            )
        }
        // 竹签
        InkCanvas(Dp(4f), Dp(22f * s)) { size ->
            val p = BiographyInk.pen
            // The stick canvas is a fixed 4 dp wide, while its height scales as 22·s. The stroke
            // tapers from 1.6 to 1.0 and bows 0.4 to the right at mid-height.
            p.brush(
                this,
                listOf(
                    Offset(size.width / 2, 0f),
                    Offset(size.width / 2 + 0.4f, size.height * 0.5f),
                    Offset(size.width / 2, size.height),
                ),
                w0 = 1.6f, w1 = 1.0f, color = propInk.c(0.7),
            )
        }
        // 标签文字
        Text(
            text = ch,
            style = TodayType.serifFixed(8 * s + 2f),
            color = lampColor,
        )
    }
}

/** 以墨笔绘制的水池，铺满 modifier 给出的区域。 */
@Composable
fun BiographyInkPond(
    night: Double,
    seasonIdx: Int,
    modifier: Modifier = Modifier,
) {
    // The canvas size comes only from the modifier. Dividing by density gives the ink lambda dp
    // units, matching drawInk's scale.
    Canvas(modifier = modifier) {
        drawInk(Size(size.width / density, size.height / density)) { size ->
            val p = BiographyInk.pen
            // seasonIdx is passed as the palette's termIndex and night as its phase. The palette
            // supplies the night factor, paper colour and ink colour used below.
            val ip = InkPalette(termIndex = seasonIdx, phase = night)
            val w = size.width
            val h = size.height
            // The ellipse starts 10% down and is 80% of the height tall, so its bottom is at 90%,
            // leaving a 10% band below.
            val poolTop = h * 0.10f
            val pool = Rect(0f, poolTop, w, h * 0.8f + poolTop)

            // Each water colour is mixed toward its darker partner by night × 0.6, so full night
            // moves it at most 60% of the way.
            val water1 = InkRGB("A9CAD8").mix(InkRGB("2D3550"), ip.night * 0.6)
            val water2 = InkRGB("7FAAC0").mix(InkRGB("1F2539"), ip.night * 0.6)
            val waterFill = inkEllipseInRect(pool.left, pool.top, pool.width, pool.height)
            fill(
                waterFill,
                inkLinear(
                    listOf(water1.c(0.9), water2.c(0.95)),
                    Offset(0f, pool.top), Offset(0f, pool.bottom),
                ),
            )
            // 两道水面高光
            for (i in 0 until 2) {
                // i = 0 puts a highlight at 34% of the pool height starting at x = 22% of the
                // width. i = 1 puts one at 64% starting at 32%. Each spans 42% of the width and
                // dips 0.6 in the middle.
                val y = pool.top + pool.height * (0.30f * i + 0.34f)
                val x = (i * 0.10f + 0.22f) * w
                p.brush(
                    this,
                    listOf(
                        Offset(x, y),
                        Offset(0.2f * w + x, y + 0.6f),
                        Offset(x + 0.42f * w, y),
                    ),
                    w0 = 0.2f, w1 = 0.2f, color = ip.paper.c(0.7), 3f,
                )
            }
            // 池沿轮廓 + 岸线
            stroke(waterFill, ip.ink.c(0.30), lineWidth = 0.6f)
            // The shore line runs from 6% of the width at the pool's vertical centre down to just
            // below the bottom edge. Its stroke thickens from 0.4 to 1.1 along the way.
            p.brush(
                this,
                listOf(
                    Offset(w * 0.06f, pool.center.y + 1f),
                    Offset(w * 0.30f, pool.bottom + 0.5f),
                    Offset(w * 0.55f, pool.bottom + 0.6f),
                ),
                w0 = 0.4f, w1 = 1.1f, color = ip.ink.c(0.20),
            )
        }
    }
}

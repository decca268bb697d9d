/*
 * Shows the progress screen while a home floor plan is being read, and a separate skeleton
 * placeholder for home content that is still loading. HomeAnalysisPage turns the caller's upload
 * flag and percent into a displayed percent and a step index. The percent drives the scene
 * illustration and its headline number, and the step index picks which entry of analysisSteps the
 * Stepper highlights. The decoded plan image appears under an animated scan line and corner
 * brackets, followed by a fixed preview of the results. HomeLoadingSkeleton stands alone: it
 * pulses placeholder bars unless reduced motion is on or the content is inactive.
 */
package com.belnorel.app.feature.tools.homearrangement

import android.graphics.BitmapFactory
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.localAppContentIsActive
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.shared.rememberReduceMotion

/**
 * Stepper reads each entry's first text as the short label under a bar, the second as the headline
 * and the third as the detail line. It indexes this list with values 0 through 4, so the five
 * entries must stay in step with the when block in HomeAnalysisPage.
 */
private val analysisSteps = listOf(
    AnalysisStep("收图", "收到了，先把图收好", "只在本机识别，确认后就删"),
    AnalysisStep("边界", "正在圈出你家的外框", "九宫就从这个框三等分"),
    AnalysisStep("房间", "正在认每个房间", "卧室、厨房、客厅各归各位"),
    AnalysisStep("面积", "正在读图上的面积", "只认标注，不估算"),
    AnalysisStep("九宫", "正在把九宫铺到图上", "八方各落一宫，缺角一眼看见"),
)

@Composable
fun HomeAnalysisPage(
    imageBytes: ByteArray?,
    percent: Int,
    uploading: Boolean,
    residenceType: HomeResidenceType,
    modifier: Modifier = Modifier,
) {
    // While uploading, the display is pinned at 4%; otherwise it is clamped so it never shows 0%
    // or 100%. For example, percent 3 shows 8, percent 60 shows 60, and percent 100 shows 99.
    val shownPercent = if (uploading) 4 else percent.coerceIn(8, 99)
    // Uses the raw percent, not the clamped one, to pick the highlighted step. Percent 60 gives
    // index 3, and percent 100 gives index 4.
    val index = when {
        uploading -> 0
        percent < 25 -> 1
        percent < 55 -> 2
        percent < 80 -> 3
        else -> 4
    }
    // Decodes only when the byte array instance changes. If the bytes are null or BitmapFactory
    // cannot decode them, bitmap stays null and the plan card is skipped.
    val bitmap = remember(imageBytes) {
        imageBytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
    }
    // Converts the status-bar inset to Dp so the scene can extend under the status bar.
    val safeTop = with(LocalDensity.current) { WindowInsets.statusBars.getTop(this).toDp() }
    BoxWithConstraints(modifier.fillMaxSize().background(BiographyStyle.paperDeep)) {
        // Takes 20% of the available height and adds the inset. For example, a max height of 800dp
        // with a 24dp inset gives 184dp.
        val sceneHeight = maxHeight * 0.2f + safeTop
        // Forms a fixed backdrop behind the scrolling column: a sky-coloured band 80% as tall as
        // the scene, with paper below it.
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.fillMaxWidth().height(sceneHeight * 0.8f).background(HomeSceneCanvasSupport.inkSkyTop()))
            Box(Modifier.fillMaxSize().background(BiographyStyle.paperDeep))
        }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            AnalysisScene(this@BoxWithConstraints.maxWidth, sceneHeight, shownPercent, residenceType)
            Column(
                Modifier.fillMaxWidth().padding(start = 18.dp, top = 4.dp, end = 18.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                bitmap?.let { PlanCard(it) }
                Stepper(index, shownPercent)
                ValueBoard()
                MtText(
                    "图只用来认房间，确认后即删，不发给任何 AI。",
                    TodayType.serif(11f),
                    BiographyStyle.ink3.opacity(0.85),
                    Modifier.fillMaxWidth(),
                    maxLines = 1,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

@Composable
private fun AnalysisScene(width: Dp, height: Dp, percent: Int, type: HomeResidenceType) {
    val paper = BiographyStyle.paperDeep
    Box(Modifier.size(width, height).clipToBounds(), contentAlignment = Alignment.BottomStart) {
        // Converts the percent to a fraction for the scene state, so 60 becomes 0.6.
        HomeSceneCanvas(HomeSceneState.Building(percent / 100.0, type), type, null, null, width, height)
        // From 55% of the height downward, the scene fades to 60% paper at 80% and to solid paper
        // at the bottom, so it blends into the page below.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to Color.Transparent,
                    0.55f to Color.Transparent,
                    0.80f to paper.opacity(0.6),
                    1f to paper,
                )
            )
        )
        Row(
            Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, bottom = 10.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            GlowText("读懂这座宅", TodayType.serif(24f, true))
            Spacer(Modifier.weight(1f).widthIn(min = 12.dp))
            // The "tnum" font feature keeps digits a fixed width, so the number does not shift
            // sideways as it changes.
            GlowText("$percent%", TodayType.serifFixed(20f, true).copy(fontFeatureSettings = "tnum"))
        }
    }
}

@Composable
private fun GlowText(text: String, style: TextStyle) {
    val density = LocalDensity.current.density
    val paper = BiographyStyle.paperDeep
    Box {
        MtText(
            text,
            style.copy(shadow = Shadow(paper.opacity(0.7), Offset.Zero, 10f * density)),
            BiographyStyle.ink,
            maxLines = 1,
        )
        MtText(
            text,
            style.copy(shadow = Shadow(paper.opacity(0.9), Offset.Zero, 3f * density)),
            BiographyStyle.ink,
            maxLines = 1,
        )
    }
}

@Composable
private fun PlanCard(bitmap: ImageBitmap) {
    val shape = ContinuousRoundedRectShape(12.dp)
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Box(
            Modifier
                .iosShadow(BiographyStyle.ink.opacity(0.08), 14.dp, offsetY = 6.dp, shape = shape)
                .background(Color.White.copy(alpha = .78f), shape)
                .padding(10.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Image(
                bitmap,
                null,
                Modifier.heightIn(max = 150.dp).aspectRatio(bitmap.width.toFloat() / maxOf(1, bitmap.height), true),
                contentScale = ContentScale.Fit,
            )
            // The scan line is clipped to the card's rounded shape so its glow does not spill past
            // the corners.
            Box(Modifier.matchParentSize().clip(shape), contentAlignment = Alignment.TopStart) {
                ScanLine()
            }
            Canvas(Modifier.matchParentSize().padding(3.dp)) { drawScanBrackets(this) }
        }
    }
}

/**
 * Applies fillMaxSize under the name these call sites use.
 */
private fun Modifier.matchParentSize(): Modifier = then(Modifier.fillMaxSize())

@Composable
private fun ScanLine() {
    val reduce = rememberReduceMotion()
    val progress = rememberHomeLoop(2_600)
    // Turns the loop progress into a triangle wave: 0.25 gives 0.5, and 0.75 gives 0.5 on the way
    // back, so the line sweeps down and up. With reduced motion it stays at the middle.
    val travel = if (reduce) 0.5f else if (progress < 0.5f) progress * 2f else 2f - progress * 2f
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Subtracts 27dp so the roughly 27.5dp-tall glow and line group stays inside the card. In
        // a 150dp box it travels between 0 and 123dp.
        Column(Modifier.offset(y = (maxHeight - 27.dp) * travel)) {
            Box(Modifier
                .fillMaxWidth()
                .height(26.dp)
                .background(Brush.verticalGradient(listOf(BiographyStyle.vermilion.opacity(0.0), BiographyStyle.vermilion.opacity(0.16)))))
            Box(Modifier.fillMaxWidth().height(1.5f.dp).background(BiographyStyle.vermilion.opacity(0.75)))
        }
    }
}

/**
 * Draws four L-shaped corner marks as separate subpaths. Sizes are worked out in dp and multiplied
 * back by density to get pixels.
 */
private fun drawScanBrackets(scope: DrawScope, length: Float = 20f) {
    val d = scope.density; val w = scope.size.width / d; val h = scope.size.height / d
    // Caps the arm length at a third of each side, so the marks never meet. A 60×45dp area gives
    // min(20, 20, 15) = 15dp.
    val len = minOf(length, w / 3f, h / 3f)
    val path = Path().apply {
        moveTo(0f, len * d); lineTo(0f, 0f); lineTo(len * d, 0f)
        moveTo((w - len) * d, 0f); lineTo(w * d, 0f); lineTo(w * d, len * d)
        moveTo(w * d, (h - len) * d); lineTo(w * d, h * d); lineTo((w - len) * d, h * d)
        moveTo(len * d, h * d); lineTo(0f, h * d); lineTo(0f, (h - len) * d)
    }
    scope.drawPath(path, BiographyStyle.vermilion.opacity(0.85), style = Stroke(2f * d, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

@Composable
private fun BoardTitle(text: String) = Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
    MtText(text, TodayType.serif(14f, true), BiographyStyle.ink2)
    Box(Modifier.weight(1f).height(0.8f.dp).background(BiographyStyle.hair))
}

@Composable
private fun Stepper(index: Int, percent: Int) {
    // Expects an index from 0 through 4; a larger value would throw IndexOutOfBounds.
    val active = analysisSteps[index]
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 4.dp).semantics(mergeDescendants = true) {
            contentDescription = ChineseScript.display("识别中，${active.headline}，$percent%")
        },
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            analysisSteps.forEachIndexed { position, step ->
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Box(
                        Modifier.fillMaxWidth().height(4.dp).background(
                            when {
                                position > index -> BiographyStyle.hair
                                position == index -> BiographyStyle.vermilion.opacity(0.55)
                                else -> BiographyStyle.vermilion.opacity(0.9)
                            },
                            CircleShape,
                        )
                    )
                    // Only the current label passes true as the style flag and uses the full ink
                    // colour; every other label uses ink3.
                    MtText(step.short, TodayType.serifFixed(11f, position == index), when {
                        position < index -> BiographyStyle.ink3
                        position == index -> BiographyStyle.ink
                        else -> BiographyStyle.ink3
                    })
                }
            }
        }
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            CircularProgressIndicator(color = BiographyStyle.vermilion, strokeWidth = 2.dp, modifier = Modifier.padding(top = 3.dp).size(16.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                MtText(active.headline, TodayType.serif(18f, true), BiographyStyle.ink.opacity(0.85), maxLines = 1)
                MtText(active.detail, TodayType.serif(13f), BiographyStyle.ink2.opacity(0.85), maxLines = 1)
            }
        }
    }
}

@Composable
private fun ValueBoard() = Column(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
    BoardTitle("识别完，你会看到")
    ValueRow(HomeDirection.southeast, "每个房间落在哪一方", "卧室在东南，厨房在西北")
    ValueRow(HomeDirection.northeast, "缺的那一角，怎么补", "一盆绿植、一个矮柜就够")
    ValueRow(HomeDirection.center, "今年哪一处多照看", "让家里这一年更顺一点")
}

@Composable
private fun ValueRow(direction: HomeDirection, title: String, detail: String) = Row(
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(14.dp),
) {
    HomePalaceBadge(direction, Modifier, 36f, false)
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        MtText(title, TodayType.serif(16.5f, true), BiographyStyle.ink.opacity(0.85), maxLines = 1)
        MtText(detail, TodayType.serif(12.5f), BiographyStyle.ink3.opacity(0.85), maxLines = 1)
    }
}

@Composable
fun HomeLoadingSkeleton(caption: String, modifier: Modifier = Modifier) {
    val reduce = rememberReduceMotion()
    // Pulses opacity from 1 down to 0.55 and back over 900ms each way. When reduced motion is on,
    // or the content is not active, it holds at 1 and no transition is created.
    val alpha = if (reduce || !localAppContentIsActive.current) 1f else rememberInfiniteTransition(label = "homeSkeleton").animateFloat(
        1f,
        .55f,
        infiniteRepeatable(tween(900, easing = easeInOut), RepeatMode.Reverse),
        "homeSkeletonDim",
    ).value
    Column(
        modifier.fillMaxWidth().alpha(alpha).semantics(mergeDescendants = true) { contentDescription = ChineseScript.display(caption) },
        verticalArrangement = Arrangement.Top,
    ) {
        Column(Modifier.padding(start = 24.dp, top = 18.dp, end = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SkeletonBar(250f, 22f)
            SkeletonBar(190f, 22f)
            SkeletonBar(280f, 12f, Modifier.padding(top = 4.dp))
        }
        Column(Modifier.padding(start = 14.dp, top = 26.dp, end = 14.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
            SkeletonCard {
                SkeletonBar(70f, 14f)
                Box(Modifier.fillMaxWidth().aspectRatio(1.05f).background(BiographyStyle.ink.opacity(0.07), ContinuousRoundedRectShape(16.dp)))
                MtText(caption, TodayType.serifFixed(11f), BiographyStyle.ink3)
            }
            SkeletonCard {
                SkeletonBar(90f, 14f)
                SkeletonBar(260f, 12f)
                SkeletonBar(220f, 12f)
            }
        }
    }
}

@Composable
private fun SkeletonBar(width: Float, height: Float, modifier: Modifier = Modifier) =
    Box(modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // The bar fills the width but never exceeds the given width in dp, so it narrows on small
        // screens. Setting the corner radius to half the height gives round ends; a 22dp bar has
        // 11dp corners.
        Box(Modifier.widthIn(max = width.dp).fillMaxWidth().height(height.dp).background(BiographyStyle.ink.opacity(0.08), ContinuousRoundedRectShape((height / 2).dp)))
    }

@Composable
private fun SkeletonCard(content: @Composable () -> Unit) = Column(
    Modifier.fillMaxWidth().background(BiographyStyle.paper.opacity(0.85), ContinuousRoundedRectShape(BiographyStyle.pageRadius)).padding(18.dp),
    verticalArrangement = Arrangement.spacedBy(14.dp),
    content = { content() },
)

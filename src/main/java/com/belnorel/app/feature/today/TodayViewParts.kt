/*
 * Shared Compose pieces for the Today screen: a layout modifier that pulls content upward, scene
 * chrome and ground grain, a snow layer, a scroll-driven top scrim, vertical text, a toast host,
 * the place sheet with its two-column tool grid, and an animated corner button. The snow layer and
 * the corner button each run a frame loop that writes a time value into state at most about every
 * 33 ms. That value, like the scrim's scroll offset, is read only while drawing or inside
 * graphicsLayer, so animation and scrolling redraw without recomposing. The place sheet flows from
 * PlaceHero into rows of TodayToolCard, and each card asks TodayToolIcon to pick between an ink
 * tile, a drawable and a lettered fallback.
 */
package com.belnorel.app.feature.today

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.i18n.VerbatimText
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.today.model.TodayPlace
import com.belnorel.app.feature.today.model.TodayPlaceTool
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.scene.TodaySceneChromeStyle
import com.belnorel.app.feature.today.scene.TodaySeededRandom
import com.belnorel.app.feature.today.support.LocalTodayReduceMotion
import com.belnorel.app.ink.InkIconKind
import com.belnorel.app.ink.InkIconTile
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin

/**
 * Length of one breathe and echo cycle in seconds, because the clock value tt is divided by it.
 */
private const val CornerPeriod = 5.6
/**
 * Diameter of the corner button. It is used as dp for layout and multiplied by density for pixel
 * radii in the Canvas.
 */
private const val CornerSide = 38f
const val TodayPlaceSheetHeightFraction = 0.60f
private val PlaceHeroHeight = 184.dp
/**
 * The outer minimum height of a card. TodayToolCard pads 14 dp on every side before applying
 * heightIn, so it asks for 132 - 28 = 104 dp of inner content, which puts the card back at 132 dp
 * overall.
 */
private val PlaceCardMinHeight = 132.dp
private val PlaceGridSpacing = 12.dp
/**
 * Stroke color for the outer echo ring of TodayCornerButton.
 */
private val CornerRose = hex("D9806F")

// 向上吃掉 amount 的高度：内容上移，占位同步缩短
fun Modifier.todayNegativeTop(amount: Dp): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    val amountPx = amount.roundToPx()
    // The reported height is clamped at zero, so a larger amount collapses the slot instead of
    // going negative. For example, a 300 px child with 40 px gives a 260 px slot, and the child is
    // placed 40 px above it. Width is passed through unchanged.
    layout(placeable.width, (placeable.height - amountPx).coerceAtLeast(0)) {
        placeable.place(0, -amountPx)
    }
}

// ========== Scene chrome, ground texture ==========
@Composable
fun TodayChromePill(modifier: Modifier = Modifier) {
    // A percent-based shape, so 50 gives fully round ends at any size.
    val shape = RoundedCornerShape(50)
    // The shadow is applied before clip so it is not cut off, and the border is drawn over the
    // background fill.
    Box(
        modifier
            .iosShadow(hex("0E1440", 0.22f), 5.dp, 0.dp, 2.dp, shape)
            .clip(shape)
            .background(TodaySceneChromeStyle.fill)
            .border(0.6.dp, TodaySceneChromeStyle.rim, shape),
    )
}

/**
 * Scatters 900 faint dots over the band from top to top + height. Positions are scaled from next()
 * as a fraction, radii are 0.4 to 1.3 times density, and alpha runs from 0.035 to 0.085.
 */
fun DrawScope.drawTodayGroundGrain(
    top: Float,
    width: Float,
    height: Float,
    density: Float,
) {
    // The generator is rebuilt from the same seed on every call, so each draw starts from the same
    // sequence.
    val random = TodaySeededRandom(97)
    val color = hex("F3F0E9")
    // Each dot consumes four next() values in a fixed order, so reordering them moves every dot.
    repeat(900) {
        val px = random.next().toFloat() * width
        val py = top + random.next().toFloat() * height
        val rr = (0.4f + random.next().toFloat() * 0.9f) * density
        drawCircle(color = color.copy(alpha = (0.035 + random.next() * 0.05).toFloat()), radius = rr, center = Offset(px, py))
    }
}

// ========== Particles, scrims, vertical text, toast, place sheet ==========
@Composable
fun TodayPageSnow(
    isActive: Boolean,
    intensity: Double,
    modifier: Modifier = Modifier,
) {
    // When reduce motion is on, the frame loop below never starts and the Canvas returns before
    // drawing any flakes.
    val reduce = LocalTodayReduceMotion.current
    var tick by remember { mutableDoubleStateOf(0.0) }
    // The start time is kept for the life of this composable, so when isActive turns back on the
    // flakes jump to where the total elapsed time puts them.
    val start = remember { System.currentTimeMillis() }

    // Keyed on isActive and reduce, so the loop is cancelled or restarted when either changes.
    // While inactive, tick stays frozen and the flakes hold still.
    LaunchedEffect(isActive, reduce) {
        if (!isActive || reduce) return@LaunchedEffect
        var lastFrame = Long.MIN_VALUE
        while (true) {
            withFrameNanos { frameTime ->
                if (lastFrame == Long.MIN_VALUE || frameTime - lastFrame >= 33_000_000L) {
                    lastFrame = frameTime
                    // Elapsed seconds come from the wall clock rather than frameTime, and only
                    // pace the updates.
                    tick = ((System.currentTimeMillis() - start) / 1000.0)
                }
            }
        }
    }

    // tick is read inside the draw block, so each change only redraws the Canvas.
    Canvas(modifier.fillMaxSize()) {
        if (reduce) return@Canvas
        val t = tick
        val density = density
        val n = 26
        // The same seed on every draw gives each of the 26 flakes the same parameters from frame
        // to frame. Only t moves them.
        val random = TodaySeededRandom(53)
        repeat(n) {
            val viewportXFraction = random.next()
            val sizeFactor = random.next()
            val startOffset = random.next()
            val sway = 0.2 + random.next() * 0.4
            val phase = random.next() * 6.28
            // Fall speed is measured in screen heights per second. sizeFactor 0 gives 0.025 and
            // sizeFactor 1 gives 0.065, so larger flakes fall faster. At 0.045 one 1.15 loop takes
            // about 25.6 s.
            val fall = 0.025 + sizeFactor * 0.04
            // Radius is 1.8 dp for sizeFactor 0 and 5.7 dp for sizeFactor 1.
            val sPx = (2.6 * sizeFactor + 1.2).toFloat() * density * 1.5f
            // Horizontal sway amplitude grows from 6 dp to 16 dp with size, and each flake's phase
            // offsets its sine.
            val x = (viewportXFraction * this.size.width + sin(t * sway + phase) * (6 + 10 * sizeFactor) * density).toFloat()
            val progress = (t * fall + startOffset) % 1.15
            // Progress wraps at 1.15, and subtracting 0.08 maps it to -0.08h through 1.07h. Flakes
            // therefore appear above the top edge and leave below the bottom before wrapping.
            val y = this.size.height * (progress - 0.08).toFloat()
            // intensity scales all flakes together, and an intensity of 0 hides them.
            val alpha = (intensity * (0.5 + sizeFactor * 0.5)).toFloat()
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(Color.White.copy(alpha = alpha), Color.White.copy(alpha = alpha * 0.4f), Color.Transparent),
                    center = Offset(x, y), radius = sPx,
                ),
                radius = sPx, center = Offset(x, y),
            )
        }
    }
}

@Composable
fun TodayTopScrim(
    scrollOffset: () -> Float,
    headerEnterThreshold: Dp,
    headerExitThreshold: Dp,
    sceneBaseColor: Color,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // The top safe inset is added to the 52 dp box height and also sets the first gradient stop.
    val statusHeight = LocalAppSafeInsets.current.top
    val enterThresholdPx = with(density) { headerEnterThreshold.toPx() }
    val exitThresholdPx = with(density) { headerExitThreshold.toPx() }

    Box(
        modifier.fillMaxWidth().height(52.dp + statusHeight)
            .drawBehind {
                // The offset is pulled inside drawBehind so scrolling only redraws the scrim.
                val offset = scrollOffset()
                // Ramps from 0 to 1 between the enter and exit thresholds. The max with 1 px keeps
                // the divisor positive when exit is not above enter.
                val enterFraction = ((offset - enterThresholdPx) / max(exitThresholdPx - enterThresholdPx, 1f)).coerceIn(0f, 1f)
                // Past the exit threshold the scrim fades back out until exit / 0.85. For example,
                // with enter 100 px and exit 170 px, the hold ends at 200 px. At an offset of 185
                // px, enterFraction is 1, holdExit is 15/30 = 0.5, and alpha is 0.5.
                val holdThreshold = exitThresholdPx / 0.85f
                val holdExit = ((offset - exitThresholdPx) / max(holdThreshold - exitThresholdPx, 1f)).coerceIn(0f, 1f)
                val alpha = enterFraction * (1f - holdExit)
                if (alpha <= 0f) return@drawBehind
                // The middle stop sits at the bottom of the status area as a fraction of the box
                // height, for example 24 / 76 ≈ 0.32. The clamp keeps it strictly between the end
                // stops.
                val stop = (statusHeight.toPx() / size.height).coerceIn(0.05f, 0.92f)
                drawRect(
                    brush = Brush.verticalGradient(
                        0f to sceneBaseColor,
                        stop to sceneBaseColor.copy(alpha = sceneBaseColor.alpha * 0.85f),
                        1f to sceneBaseColor.copy(alpha = 0f),
                    ),
                    alpha = alpha,
                )
            }
    )
}

@Composable
fun TodayVerticalText(
    text: String,
    fontSize: Float,
    color: Color,
    glyphSpacing: Float,
    modifier: Modifier = Modifier,
    glowShadow: Shadow? = null,
    subtleShadow: Shadow? = null,
) {
    // Stacks one glyph per row, with glyphSpacing treated as dp between rows.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(glyphSpacing.dp)) {
        var i = 0
        while (i < text.length) {
            // The loop walks code points rather than chars, so a surrogate pair stays one glyph
            // and i advances by 1 or 2.
            val code = text.codePointAt(i)
            val ch = String(Character.toChars(code))
            i += Character.charCount(code)
            val style = TodayType.serif(fontSize)
            Box {
                if (subtleShadow != null) {
                    // A transparent copy carrying subtleShadow is drawn underneath, letting each
                    // glyph show two shadows when one Text style holds only one.
                    Text(ch, style = style.copy(color = Color.Transparent, shadow = subtleShadow))
                }
                Text(ch, style = style.copy(color = color, shadow = glowShadow))
            }
        }
    }
}

@Composable
fun TodayToast(text: String, tone: TodayTone, modifier: Modifier = Modifier) {
    Text(
        text,
        style = TodayType.serif(13f).copy(color = tone.buttonText),
        modifier = modifier.clip(ContinuousRoundedRectShape(2.dp)).background(tone.button).padding(horizontal = 16.dp, vertical = 10.dp),
    )
}

@Composable
fun TodayToastHost(message: String?, tone: TodayTone, slotBottom: Dp, modifier: Modifier = Modifier) {
    // Holds the last non-null message so the exit animation still has text to show after message
    // becomes null.
    var heldText by remember { mutableStateOf(message) }
    // This state write happens during composition and only when message is non-null, so heldText
    // never goes back to null once set.
    message?.let { heldText = it }
    Box(modifier.fillMaxSize().padding(bottom = slotBottom), contentAlignment = Alignment.BottomCenter) {
        // Visibility follows message directly. The slide lambdas return the full height, so the
        // toast moves by its own height while fading over 250 ms.
        AnimatedVisibility(
            visible = message != null,
            enter = fadeIn(tween(250, easing = easeOut)) + slideInVertically(tween(250, easing = easeOut)) { it },
            exit = fadeOut(tween(250, easing = easeOut)) + slideOutVertically(tween(250, easing = easeOut)) { it },
        ) {
            heldText?.let { TodayToast(it, tone) }
        }
    }
}

@Composable
fun TodayPlaceSheet(place: TodayPlace, tone: TodayTone, onSelect: (TodayPlaceTool) -> Unit, modifier: Modifier = Modifier) {
    TrackScreen(AnalyticsScreen.todayPlace)
    Column(
        modifier.fillMaxSize().background(tone.sheetDeep)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.Start,
    ) {
        PlaceHero(place, tone)
        Column(Modifier.padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(PlaceGridSpacing)) {
            // Splits tools into rows of two. For example, 5 tools give rows of 2, 2 and 1, and the
            // single last tool gets a weighted spacer so it keeps half the width.
            place.tools.chunked(2).forEach { rowTools ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(PlaceGridSpacing), verticalAlignment = Alignment.Top) {
                    rowTools.forEach { tool ->
                        Box(
                            Modifier
                                .weight(1f)
                                .pressable(onClick = {
                                    Analytics.click("sheet_content_select")
                                    onSelect(tool)
                                })
                                .semantics(mergeDescendants = true) {
                                    // Title and optional subtitle are joined with a separator
                                    // character and passed through ChineseScript.display to form
                                    // one spoken label. mergeDescendants folds the card's own
                                    // texts into that node.
                                    contentDescription = ChineseScript.display(
                                        tool.title + (tool.subtitle?.let { "\uff0c$it" } ?: ""),
                                    )
                                },
                        ) {
                            TodayToolCard(tool, tone)
                        }
                    }
                    if (rowTools.size == 1) Box(Modifier.weight(1f)) // 占位对齐网格
                }
            }
        }
    }
}

@Composable
private fun PlaceHero(place: TodayPlace, tone: TodayTone) {
    // The empty semantics block with mergeDescendants makes the hero's title and caption read as a
    // single node.
    Box(
        Modifier.fillMaxWidth().height(PlaceHeroHeight).semantics(mergeDescendants = true) {},
        contentAlignment = Alignment.BottomStart,
    ) {
        // Cover, gradient and text are stacked in this order at the same height. The gradient is
        // clear for the top 45% and reaches the full sheet color at the bottom edge.
        InkPoetryCover(place.heroAssetName, Modifier.fillMaxWidth().height(PlaceHeroHeight))
        // 底部向深色 sheet 融入的渐变
        Box(
            Modifier.fillMaxWidth().height(PlaceHeroHeight).background(
                Brush.verticalGradient(
                    0.45f to tone.sheetDeep.copy(alpha = 0f),
                    0.78f to tone.sheetDeep.copy(alpha = 0.5f),
                    1f to tone.sheetDeep,
                ),
            ),
        )
        // Aligned bottom-start by the parent Box, so the titles sit over the darkest part of the
        // gradient.
        Column(Modifier.padding(start = 22.dp, end = 22.dp, bottom = 2.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(place.tagTitle, style = TodayType.serif(28f, bold = true).copy(color = tone.ink, letterSpacing = 5.sp))
            Text(place.sceneCaption, style = TodayType.sans(12.5f).copy(color = tone.ink2, letterSpacing = 0.4.sp))
        }
    }
}

@Composable
private fun TodayToolCard(tool: TodayPlaceTool, tone: TodayTone) {
    val shape = ContinuousRoundedRectShape(16.dp)
    Column(
        Modifier
            .fillMaxWidth()
            .alpha(if (tool.isPending) 0.82f else 1f)
            .iosShadow(hex("2B2723", 0.06f), 10.dp, 0.dp, 4.dp, shape)
            .clip(shape)
            .background(AppTheme.surface)
            .border(0.5.dp, tone.hair, shape)
            .padding(14.dp)
            .heightIn(min = PlaceCardMinHeight - 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Fixed at 46 dp. TodayToolIcon receives this size through its modifier.
        TodayToolIcon(tool, modifier = Modifier.size(46.dp))
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                tool.title,
                style = TodayType.serif(16f, bold = true).copy(
                    color = if (tool.isPending) tone.ink3 else tone.ink,
                ),
            )
            tool.subtitle?.let {
                Text(
                    text = it,
                    style = TodayType.sans(11.5f).copy(color = tone.ink2),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
fun TodayToolIcon(tool: TodayPlaceTool, modifier: Modifier = Modifier) {
    val iconAssetName = tool.iconAssetName
    // Priority order: a known InkIconKind for the asset name, then an existing drawable with that
    // name, then a lettered tile. A null asset name goes straight to the lettered tile.
    val kind = iconAssetName?.let { InkIconKind.fromAsset(it) }
    val shape = ContinuousRoundedRectShape(12.dp)
    when {
        kind != null -> Box(
            modifier.iosShadow(hex("2B2723", 0.08f), 3.dp, 0.dp, 1.5.dp, shape).clip(shape),
            contentAlignment = Alignment.TopStart,
        ) {
            InkIconTile(kind, Modifier.fillMaxSize(), null)
        }
        iconAssetName != null && todayDrawableExists(iconAssetName) -> Box(
            modifier.iosShadow(hex("2B2723", 0.10f), 3.dp, 0.dp, 1.5.dp, shape).clip(shape)
                .border(0.8.dp, Color.White.copy(alpha = 0.6f), shape),
            contentAlignment = Alignment.TopStart,
        ) {
            TodayDrawableImage(iconAssetName, Modifier.fillMaxSize())
        }
        else -> Box(
            modifier.padding(3.dp).clip(shape)
                .background(Brush.linearGradient(listOf(hex("F4EEE1"), hex("E4D9C0")))) // 无图回退：米色方形
                .border(0.8.dp, Color.White.copy(alpha = 0.55f), shape),
            contentAlignment = Alignment.Center,
        ) {
            // Shows the first char of the title. An empty title leaves the tile blank.
            Text(tool.title.take(1), style = TodayType.serif(19f, bold = true).copy(color = hex("5B4A38")))
        }
    }
}

// 今天图标资源存在性：运行时查 Android drawable；无资源时退回米色方形。
@Composable
private fun todayDrawableExists(name: String): Boolean {
    val ctx = LocalContext.current
    // getIdentifier returns 0 when no drawable has that name. The lookup is cached per name.
    return remember(name) { ctx.resources.getIdentifier(name, "drawable", ctx.packageName) != 0 }
}

@Composable
private fun TodayDrawableImage(name: String, modifier: Modifier) {
    val ctx = LocalContext.current
    // Only reached after todayDrawableExists returned true for the same name, so resId is non-zero
    // here.
    val resId = remember(name) { ctx.resources.getIdentifier(name, "drawable", ctx.packageName) }
    Image(
        painter = painterResource(resId),
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Crop,
    )
}

// ========== 浮图标按钮：呼吸光晕 + 周期回波 + 精细阴影 ==========
@Composable
fun TodayCornerButton(
    glyph: TodayCornerGlyph,
    modifier: Modifier = Modifier,
    phase: Double = 0.0,
    isActive: Boolean = true,
) {
    // Reduce motion fixes breathe at 0.35, keeps press at 0, and skips the echo rings entirely.
    val reduce = LocalTodayReduceMotion.current
    // 周期动画（呼吸 + 回波）共用一次时钟（33ms 节流≈30fps）
    var tt by remember { mutableDoubleStateOf(0.0) }
    LaunchedEffect(isActive, reduce) {
        if (reduce || !isActive) return@LaunchedEffect
        var lastFrame = Long.MIN_VALUE
        while (true) {
            withFrameNanos { frameTime ->
                if (lastFrame == Long.MIN_VALUE || frameTime - lastFrame >= 33_000_000L) {
                    lastFrame = frameTime
                    // tt is absolute wall-clock seconds, not time since start. Buttons with equal
                    // phase therefore breathe in step, and only phase staggers them.
                    tt = System.currentTimeMillis() / 1000.0
                }
            }
        }
    }
    // phase 错开各按钮的呼吸相位
    val breathe = remember(reduce, phase) {
        {
            // Gives a value from 0 to 1: 0 at the start of a cycle, 1 at mid-cycle, and 0.5 at a
            // quarter. These lambdas read tt only when called from draw or graphicsLayer.
            if (reduce) 0.35
            else 0.5 - cos(((tt / CornerPeriod + phase) % 1.0) * 2.0 * PI) * 0.5
        }
    }
    // 回波进度：每周期 0→1
    val press = remember(reduce, phase) {
        {
            // Fraction through the current cycle, from 0 up to just under 1.
            if (reduce) 0.0 else ((tt / CornerPeriod) + phase) % 1.0
        }
    }

    // The outer box takes the top-bar hit-target height, while the drawn button stays 38 dp.
    Box(modifier.height(AppTopBarMetrics.buttonHitTargetSize), contentAlignment = Alignment.Center) {
        Box(Modifier.size(CornerSide.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.size(CornerSide.dp)) {
                // s is the diameter in pixels, the same as the Canvas size.
                val s = CornerSide * density
                val c = Offset(size.width / 2f, size.height / 2f)
                val breatheF = breathe().toFloat()

                // 回波：每周期后半段画在按钮下层，向外扩散淡出
                if (!reduce) {
                    // u stays 0 for the first half of the cycle and ramps from 0 to 1 over the
                    // second half. At press 0.75, u is 0.5 and ease is 0.75, so the ring radius is
                    // 1.315 times the half-size and the white ring's alpha is 0.85 * 0.25 ≈ 0.21.
                    val u = ((press() - 0.5) * 2.0).coerceAtLeast(0.0).toFloat()
                    val ease = 1f - (1f - u).toDouble().pow(2.0).toFloat()
                    if (u > 0f) {
                        // The echo rings are painted before the glow and body, so they sit beneath
                        // them.
                        drawCircle(
                            color = CornerRose.copy(alpha = 0.35f * (1f - ease) * 0.5f),
                            radius = (s / 2f) * (1f + ease * 0.42f),
                            center = c,
                            style = Stroke(width = 4.5f * density),
                        )
                        drawCircle(
                            color = Color.White.copy(alpha = 0.85f * (1f - ease)),
                            radius = (s / 2f) * (1f + ease * 0.42f) - 0.7f * density,
                            center = c,
                            style = Stroke(width = 1.4f * density),
                        )
                    }
                }

                // 呼吸光晕
                drawCircle(
                    brush = Brush.radialGradient(
                        0.3157895f to Color.White.copy(alpha = 0.55f),
                        1f to hex("FFE9D2", 0f),
                        center = c, radius = s * 0.95f,
                    ),
                    radius = s * 0.95f, center = c, alpha = 0.9f * breatheF,
                )

                // 按钮本体阴影
                val shadowAlpha = 0.26f - 0.06f * breatheF
                // The body swells by up to 4.5% of its radius, from 19 dp to about 19.86 dp.
                val r = (s / 2f) * (1f + 0.045f * breatheF)
                // Blur grows from 5 dp to 8 dp and the drop from 3 dp to 4 dp as the button
                // breathes.
                drawIosCircleShadow(
                    color = hex("2B2723", shadowAlpha),
                    radiusPx = (breatheF * 3f + 5f) * density,
                    yPx = (breatheF + 3f) * density,
                    center = c, r = r,
                )

                // 渐变底（上亮下微暖）
                drawCircle(
                    brush = Brush.verticalGradient(
                        listOf(hex("FBF8F1"), hex("EBE4D6")),
                        startY = c.y - r, endY = c.y + r,
                    ),
                    radius = r, center = c,
                )
                // 顶部内亮
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(Color.White.copy(alpha = 0.75f), Color.White.copy(alpha = 0f)),
                        center = Offset(c.x, c.y - r + r * 2f * 0.12f), radius = s * 0.62f,
                    ),
                    radius = r, center = c,
                )
                // 拟物渐变描边：上高光→底边暖灰
                drawCircle(
                    brush = Brush.verticalGradient(
                        listOf(Color.White.copy(alpha = 0.95f), hex("B9AE9C", 0.30f)),
                        startY = c.y - r, endY = c.y + r,
                    ),
                    radius = r - 0.5f * density,
                    center = c, style = Stroke(width = 1.0f * density),
                )
            }
            // 图印居中，随呼吸缩放 1↔1.06
            Box(
                Modifier.graphicsLayer {
                    // Read inside graphicsLayer, so the glyph's scale follows the clock without
                    // recomposition.
                    val g = 1f + breathe().toFloat() * 0.06f
                    scaleX = g; scaleY = g
                },
                contentAlignment = Alignment.Center,
            ) {
                CornerGlyphView(glyph)
            }
        }
    }
}

// 用 Android 阴影层画圆形投影（透明填充，只留阴影）；模糊半径换算为 shadowLayer 半径
private fun DrawScope.drawIosCircleShadow(
    color: Color,
    radiusPx: Float,
    yPx: Float,
    center: Offset,
    r: Float,
) {
    // A fully transparent color draws nothing, so the call returns early.
    if (color.alpha <= 0f) return
    // For example, radiusPx 5 gives (2.5 - 0.5) / 0.57735 ≈ 3.46. The floor of 0.01 is there
    // because a zero radius would clear the framework paint's shadow layer.
    val shadowRadius = max((radiusPx / 2f - 0.5f) / 0.57735f, 0.01f)
    val paint = Paint()
    val frameworkPaint = paint.asFrameworkPaint()
    frameworkPaint.isAntiAlias = true
    // A fill color of 0 is fully transparent, so only the shadow, offset straight down by yPx,
    // shows.
    frameworkPaint.color = 0
    frameworkPaint.setShadowLayer(shadowRadius, 0f, yPx, color.toArgb())
    drawContext.canvas.drawCircle(center, r, paint)
}

@Composable
private fun CornerGlyphView(glyph: TodayCornerGlyph) {
    // Each glyph case picks its own ink tile size: 31 dp for Skin and Meditate, 33 dp for
    // NewProfile and 38 dp for Profile.
    when (glyph) {
        is TodayCornerGlyph.Skin -> Box(contentAlignment = Alignment.Center) {
            InkIconTile(InkIconKind.Skin, Modifier, 31.dp, true)
            // When active, a 6 dp dot is offset 11 dp right and up from the center so it overlaps
            // the top-right of the tile.
            if (glyph.active) {
                // 小朱徽：右上露出 + 白环描边
                Box(
                    Modifier.offset(11.dp, (-11).dp).size(6.dp)
                        .clip(CircleShape)
                        .background(TodayPalette.seal)
                        .border(1.dp, hex("FBF8F1"), CircleShape),
                )
            }
        }
        TodayCornerGlyph.Meditate -> InkIconTile(InkIconKind.Sit, Modifier, 31.dp, true)
        TodayCornerGlyph.NewProfile -> InkIconTile(InkIconKind.NewPerson, Modifier, 33.dp, true)
        is TodayCornerGlyph.Profile -> Box(Modifier.size(CornerSide.dp), contentAlignment = Alignment.Center) {
            InkIconTile(InkIconKind.Dossier, Modifier, 38.dp, true)
            // The profile initial is placed 7 dp right and down from the center of the fixed 38 dp
            // box.
            VerbatimText(
                glyph.initial,
                modifier = Modifier.offset(7.dp, 7.dp),
                style = TodayType.serifFixed(10f, bold = true).copy(color = hex("FBF3E6")),
            )
        }
    }
}

/*
 * Compose pieces for a podcast player: cover images, layered artwork with a progress strip, icon
 * and seal buttons, a paper-framed cover, listening ripples, a scrubbable progress bar and a
 * speaker tag. Every cover composable uses the remote coverURL when it is present. It falls back
 * to the bundled coverAssetName art both when there is no URL and as the image loader's fallback.
 * rememberReduceMotion reads the system animator scale so a caller can pass the result to
 * PodcastListeningRipples. PodcastInkProgress turns drags into fractions in 0..1 through
 * pointerScrub, with a flag that marks the release.
 */
package com.belnorel.app.feature.podcast

import android.provider.Settings
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.pressable
import com.belnorel.app.design.white
import com.belnorel.app.feature.today.InkAudioImage
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.shared.CachedRemoteImage
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Fit keeps the whole cover visible. The empty placeholder draws nothing while loading. The
 * caller's modifier reaches the remote image or the no-URL asset, but not the fallback asset.
 */
@Composable
internal fun PodcastPlayerCoverImage(episode: WenDaoEpisode, modifier: Modifier = Modifier) {
    val coverURL = episode.coverURL
    if (coverURL != null) {
        CachedRemoteImage(
            url = coverURL,
            modifier = modifier,
            scale = ContentScale.Fit,
            placeholder = {},
            fallback = { InkAudioImage(episode.coverAssetName) },
        )
    } else {
        InkAudioImage(episode.coverAssetName, modifier)
    }
}

/**
 * Stacks four children in one box of side size, each drawn over the one before: the clipped cover,
 * a diagonal gloss, an optional progress strip and a hairline rim.
 */
@Composable
internal fun PodcastArtwork(
    episode: WenDaoEpisode,
    size: Dp,
    cornerRadius: Dp,
    progress: Double,
    modifier: Modifier = Modifier,
) {
    // Keyed on cornerRadius so the shape is rebuilt only when the radius changes. The shadows,
    // clips and rim all share it, so their outlines match.
    val coverShape = remember(cornerRadius) { ContinuousRoundedRectShape(cornerRadius) }
    // Three shadows on the same shape, from wide and soft to a tight contact edge, are layered
    // beneath the cover.
    Box(
        modifier
            .size(size)
            .iosShadow(AppTheme.editorialPaperShadow, radius = 14.dp, y = 8.dp, shape = coverShape)
            .iosShadow(Color.Black.copy(alpha = 0.16f), radius = 8.dp, y = 5.dp, shape = coverShape)
            .iosShadow(Color.Black.copy(alpha = 0.10f), radius = 1.2.dp, y = 0.8.dp, shape = coverShape),
    ) {
        Box(Modifier.size(size).clip(coverShape)) {
            val coverURL = episode.coverURL
            if (coverURL != null) {
                CachedRemoteImage(
                    url = coverURL,
                    modifier = Modifier.size(size),
                    scale = ContentScale.Crop,
                    placeholder = { Box(Modifier.size(size).background(AppTheme.interactionAccent.copy(alpha = 0.08f))) },
                    fallback = { InkAudioImage(episode.coverAssetName) },
                )
            } else {
                InkAudioImage(episode.coverAssetName)
            }
        }
        // The box has no content, so only the gradient is drawn. It runs from a bright top-left
        // corner through transparent to a faint dark bottom-right corner.
        Box(
            Modifier.size(size).clip(coverShape).drawWithContent {
                drawRect(
                    brush = Brush.linearGradient(
                        colorStops = arrayOf(
                            0f to white(0.22f),
                            0.3333f to white(0.04f),
                            0.6667f to Color.Transparent,
                            1f to Color.Black.copy(alpha = 0.10f),
                        ),
                        start = Offset.Zero,
                        end = Offset(this.size.width, this.size.height),
                    ),
                )
            },
        )
        // Zero or negative progress hides the whole strip.
        if (progress > 0.0) {
            // The track leaves 4dp on each side; for example a 60dp cover gets a 52dp track.
            val progressWidth = size - 8.dp
            Box(
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 4.dp, bottom = 4.dp)
                    .size(progressWidth, height = 2.2.dp)
                    .background(white(0.18f), CircleShape),
            ) {
                // The fill is the track width times progress, with a 6dp floor so early progress
                // still shows. For example, 52dp × 0.05 = 2.6dp, which is raised to 6dp.
                Box(
                    Modifier
                        .width(max(6f, (progressWidth.value * progress).toFloat()).dp)
                        .height(2.2.dp)
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    AppTheme.favorite.copy(alpha = 0.70f),
                                    AppTheme.interactionAccent.copy(alpha = 0.68f),
                                ),
                            ),
                            CircleShape,
                        ),
                )
            }
        }
        // The outline is built for the box shrunk by one line width and shifted by half of it. The
        // centred stroke then lies fully inside the clip; a 0.8dp line is shifted 0.4dp.
        Box(
            Modifier.size(size).clip(coverShape).drawWithContent {
                val lineWidth = 0.8.dp.toPx()
                val half = lineWidth / 2f
                val outline = coverShape.createOutline(
                    Size(this.size.width - lineWidth, this.size.height - lineWidth),
                    layoutDirection,
                    this,
                )
                drawContext.transform.translate(half, half)
                // The finally block undoes the translation even if drawing throws, so later
                // drawing in this scope is not offset.
                try {
                    drawOutline(
                        outline,
                        brush = Brush.linearGradient(
                            colorStops = arrayOf(
                                0f to white(0.78f),
                                0.5f to white(0.28f),
                                1f to Color.Black.copy(alpha = 0.06f),
                            ),
                            start = Offset.Zero,
                            end = Offset(this.size.width, this.size.height),
                        ),
                        style = Stroke(width = lineWidth),
                    )
                } finally {
                    drawContext.transform.translate(-half, -half)
                }
            },
        )
    }
}

/**
 * The box, the symbol size and the symbol offset are all scaled by 1.15, so callers pass base
 * sizes; a 40dp size gives a 46dp circle.
 */
@Composable
internal fun PodcastIconButton(
    symbol: PodcastSymbol,
    size: Dp,
    symbolSize: Dp,
    color: Color,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.Transparent,
    borderColor: Color = Color.Transparent,
    weight: FontWeight = FontWeight.Normal,
    symbolOffset: Dp = 0.dp,
    bordered: Boolean = false,
    enabled: Boolean = true,
    description: String? = null,
    action: () -> Unit,
) {
    Box(
        modifier
            .size(size * 1.15f)
            .clip(CircleShape)
            .background(backgroundColor, CircleShape)
            .border(0.65.dp, borderColor, CircleShape)
            .then(if (bordered) Modifier.border(2.dp, color, CircleShape) else Modifier)
            .plainClickable(enabled = enabled, onClick = action)
            .semantics {
                role = Role.Button
                // A content description is set only when description is non-null, and it passes
                // through ChineseScript.display first.
                description?.let { contentDescription = ChineseScript.display(it) }
            },
        contentAlignment = Alignment.Center,
    ) {
        PodcastSymbolIcon(
            symbol = symbol,
            symbolSize = symbolSize * 1.15f,
            color = color,
            modifier = Modifier.offset(x = symbolOffset * 1.15f),
            weight = weight,
        )
    }
}

/**
 * A paper frame with its own background, an optional border and inset padding holds a clipped
 * cover of side side with a faint edge line.
 */
@Composable
internal fun PodcastPaperCover(
    episode: WenDaoEpisode,
    side: Dp,
    inset: Dp,
    cornerRadius: Dp,
    modifier: Modifier = Modifier,
) {
    // The outer corner grows by 0.4 of the inset so the frame follows the inner curve; radius 10dp
    // with inset 5dp gives 12dp.
    val paperShape = remember(inset, cornerRadius) {
        ContinuousRoundedRectShape(cornerRadius + inset * 0.4f)
    }
    val coverShape = remember(cornerRadius) { ContinuousRoundedRectShape(cornerRadius) }
    // Keying on episode.id drops the state remembered in this subtree and builds it afresh when
    // the episode changes.
    androidx.compose.runtime.key(episode.id) {
        Box(
            modifier
                .background(hex("FBF8F1"), paperShape)
                .then(if (inset > 0.dp) Modifier.border(0.7.dp, hex("8E8984", 0.28f), paperShape) else Modifier)
                .padding(inset),
        ) {
            Box(Modifier.size(side).clip(coverShape).background(hex("ECE6DB"))) {
                val coverURL = episode.coverURL
                if (coverURL != null) {
                    CachedRemoteImage(
                        url = coverURL,
                        modifier = Modifier.size(side),
                        scale = ContentScale.Crop,
                        placeholder = { Box(Modifier.size(side).background(hex("ECE6DB"))) },
                        fallback = { InkAudioImage(episode.coverAssetName) },
                    )
                } else {
                    InkAudioImage(episode.coverAssetName)
                }
                // Drawn after the image, so the hairline sits over the picture's edge.
                Box(Modifier.size(side).border(0.6.dp, Color.Black.copy(alpha = 0.08f), coverShape))
            }
        }
    }
}

/**
 * Returns true only when ANIMATOR_DURATION_SCALE is exactly 0. A missing setting reads as 1, which
 * gives false, and any exception also gives false. The value is remembered per context, so a
 * settings change while composed is seen only when the context changes.
 */
@Composable
internal fun rememberReduceMotion(): Boolean {
    val context = LocalContext.current
    return androidx.compose.runtime.remember(context) {
        try {
            val scale = Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
            scale == 0f
        } catch (e: Throwable) {
            false
        }
    }
}

@Composable
internal fun PodcastListeningRipples(playing: Boolean, reduceMotion: Boolean, modifier: Modifier = Modifier) {
    // Holds the last frame time in nanoseconds. The Canvas reads it while drawing, so each update
    // triggers a redraw.
    val phase = remember { androidx.compose.runtime.mutableLongStateOf(0L) }
    // Restarts whenever playing or reduceMotion changes. When paused or reduced, it returns at
    // once and no frame loop runs. Leaving the composition cancels the loop.
    LaunchedEffect(playing, reduceMotion) {
        if (!playing || reduceMotion) return@LaunchedEffect
        while (true) {
            // Waiting for a frame and then 33 ms keeps updates near 30 per second.
            androidx.compose.runtime.withFrameNanos { phase.longValue = it }
            kotlinx.coroutines.delay(33)
        }
    }
    Canvas(modifier) {
        val rings = when {
            // With reduced motion there is one fixed ring at 0.35 while playing and none while
            // paused.
            reduceMotion -> if (playing) listOf(0.35) else emptyList()
            playing -> {
                // Each ring's phase is (t/3.2 + i/3) mod 1, so the three rings are a third of a
                // 3.2-second cycle apart. For example, t = 1.6 gives 0.5, 0.833 and 0.167.
                val t = phase.longValue / 1_000_000_000.0
                (0 until 3).map { ((t / 3.2) + (it / 3.0)) % 1.0 }
            }
            else -> emptyList()
        }
        val cx = size.width / 2f
        // The rings are centred horizontally and 55% of the way down.
        val cy = size.height * 0.55f
        for (p in rings) {
            // The radius grows from 12% of the width at p = 0 to 50% at p = 1, and ry is 26% of
            // rx. Alpha fades from 0.22 to 0, so p = 0.5 gives rx = 0.31 × width and alpha 0.11.
            val rx = size.width * (0.12f + p.toFloat() * 0.38f)
            val ry = rx * 0.26f
            drawOval(
                color = BiographyStyle.ink.copy(alpha = ((1.0 - p) * 0.22).toFloat()),
                topLeft = Offset(cx - rx, cy - ry),
                size = Size(rx * 2f, ry * 2f),
                style = Stroke(width = 0.9.dp.toPx()),
            )
        }
    }
}

/**
 * A 28dp-tall touch strip draws a hairline track, an ink fill up to the progress and a vermilion
 * thumb.
 */
@Composable
internal fun PodcastInkProgress(
    progress: Double,
    enabled: Boolean,
    onScrub: (Double, Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The gesture block is keyed only on enabled. Reading onScrub through this state lets it call
    // the newest lambda without restarting the gesture.
    val scrub = androidx.compose.runtime.rememberUpdatedState(onScrub)
    // Clamped for drawing only, so 1.2 draws as 1.0.
    val shown = min(max(progress, 0.0), 1.0)
    Box(
        modifier
            .fillMaxWidth()
            .height(28.dp)
            .alpha(if (enabled) 1f else 0.45f)
            .semantics {
                contentDescription = ChineseScript.display("进度")
                // Uses the unclamped progress rounded to a whole percent, so 0.456 reads "46 %".
                stateDescription = ChineseScript.display("${(progress * 100).roundToInt()} %")
            }
            .pointerScrub(enabled) { value, finished -> scrub.value(value, finished) }
            .drawWithContent {
                val x = size.width * shown.toFloat()
                val centerY = size.height / 2f
                val lineHeight = 1.5.dp.toPx()
                drawRoundRect(BiographyStyle.hair, topLeft = Offset(0f, centerY - lineHeight / 2f), size = Size(size.width, lineHeight), cornerRadius = CornerRadius(lineHeight / 2f))
                // The fill runs to the thumb; a 300px width at 0.25 fills 75px.
                drawRoundRect(BiographyStyle.ink.copy(alpha = 0.75f), topLeft = Offset(0f, centerY - lineHeight / 2f), size = Size(kotlin.math.max(x, 0f), lineHeight), cornerRadius = CornerRadius(lineHeight / 2f))
                val thumbRadius = 6.5.dp.toPx()
                // A framework Paint carries the shadow layer, which the DrawScope circle call has
                // no option for. The circle is therefore drawn directly on the canvas.
                val paint = Paint()
                val frameworkPaint = paint.asFrameworkPaint()
                frameworkPaint.isAntiAlias = true
                frameworkPaint.color = BiographyStyle.vermilion.toArgb()
                // The blur comes from 3dp. At density 2 that is 6px, giving (3 − 0.5) / 0.57735 ≈
                // 4.33px, and the shadow sits 1dp below. The max call keeps the blur from going
                // negative.
                frameworkPaint.setShadowLayer(
                    kotlin.math.max(0f, (3.dp.toPx() / 2f - 0.5f) / 0.57735f),
                    0f,
                    1.dp.toPx(),
                    BiographyStyle.vermilion.copy(alpha = 0.3f).toArgb(),
                )
                drawContext.canvas.drawCircle(Offset(x, centerY), thumbRadius, paint)
                // A paper-coloured ring sits inside the thumb. It is centred 0.75dp in, with a
                // 1.5dp stroke, so for a 6.5dp thumb it spans 5 to 6.5dp and meets the edge.
                drawCircle(
                    color = hex("FBF8F1"),
                    radius = thumbRadius - 0.75.dp.toPx(),
                    center = Offset(x, centerY),
                    style = Stroke(width = 1.5.dp.toPx()),
                )
            },
    )
}

/**
 * Each gesture reports the touch-down fraction, then every move of that same pointer with finished
 * false, then the last fraction with finished true. Changing enabled restarts the block, and when
 * disabled it returns without listening.
 */
private fun Modifier.pointerScrub(enabled: Boolean, onScrub: (Double, Boolean) -> Unit): Modifier =
    then(
        Modifier.pointerInput(enabled) {
            if (!enabled) return@pointerInput
            awaitEachGesture {
                val down = awaitFirstDown()
                // Consuming the down and each move keeps other gesture handlers from acting on
                // this drag.
                down.consume()
                // The x position over the width, clamped, so 150px on a 300px bar gives 0.5 and a
                // drag past the left edge gives 0.
                var fraction = (down.position.x / size.width).toDouble().coerceIn(0.0, 1.0)
                onScrub(fraction, false)
                while (true) {
                    val change = awaitPointerEvent().changes
                        .firstOrNull { it.id == down.id }
                        ?: break
                    if (!change.pressed) break
                    change.consume()
                    fraction = (change.position.x / size.width).toDouble().coerceIn(0.0, 1.0)
                    onScrub(fraction, false)
                }
                // Repeats the last fraction flagged as finished, so the caller gets the end value
                // of the drag.
                onScrub(fraction, true)
            }
        },
    )

@Composable
internal fun PodcastSpeakerTag(speaker: String?, speakers: List<String>, modifier: Modifier = Modifier) {
    // A null or empty speaker leaves a 1dp box instead of a tag.
    val text = speaker?.takeIf { it.isNotEmpty() }
    if (text == null) {
        Box(modifier.size(1.dp))
        return
    }
    // Active only when the speaker equals the first entry in speakers, so an empty list never
    // marks it active. Active tags get ink text, a 0.07 fill and a 0.32 border, against ink2, no
    // fill and 0.28.
    val active = speakers.firstOrNull() == text
    val shape = RoundedCornerShape(3.dp)
    Text(
        text = text,
        style = TodayType.serifFixed(11f, bold = true),
        color = if (active) BiographyStyle.ink else BiographyStyle.ink2,
        maxLines = 1,
        softWrap = false,
        overflow = TextOverflow.Clip,
        modifier = modifier
            .background(BiographyStyle.ink.copy(alpha = if (active) 0.07f else 0f), shape)
            .border(0.8.dp, BiographyStyle.ink.copy(alpha = if (active) 0.32f else 0.28f), shape)
            .padding(horizontal = 6.dp, vertical = 2.dp),
    )
}

/**
 * A 44dp full-width button. The prominent style has a vermilion fill, pale text, a soft shadow and
 * a top rim highlight. Otherwise it has a soft fill, vermilion text and a zero-alpha shadow.
 */
@Composable
internal fun PodcastSealButton(
    title: String,
    modifier: Modifier = Modifier,
    symbol: PodcastSymbol? = null,
    prominent: Boolean = true,
    action: () -> Unit,
) {
    // Remembered without keys because the 13dp radius never changes.
    val shape = remember { ContinuousRoundedRectShape(13.dp) }
    val mark = if (prominent) hex("FFF3E6") else BiographyStyle.vermilion
    Box(
        modifier
            .fillMaxWidth()
            .height(44.dp)
            .iosShadow(BiographyStyle.vermilion.copy(alpha = if (prominent) 0.16f else 0f), radius = 5.dp, y = 2.dp, shape = shape)
            .clip(shape)
            .background(if (prominent) BiographyStyle.vermilion.copy(alpha = 0.94f) else BiographyStyle.vermilionSoft, shape)
            .drawWithContent {
                // The content is drawn first so the rim lies over the background and label.
                drawContent()
                if (prominent) {
                    val lineWidth = 0.8.dp.toPx()
                    val half = lineWidth / 2f
                    val outline = shape.createOutline(
                        Size(this.size.width - lineWidth, this.size.height - lineWidth),
                        layoutDirection,
                        this,
                    )
                    // The same half-line shift as in PodcastArtwork keeps the stroke inside the
                    // clip, and the finally block restores it.
                    drawContext.transform.translate(half, half)
                    try {
                        drawOutline(
                            outline,
                            brush = Brush.verticalGradient(
                                colorStops = arrayOf(
                                    0f to white(0.22f),
                                    0.5f to white(0f),
                                ),
                                startY = 0f,
                                endY = this.size.height,
                            ),
                            style = Stroke(width = lineWidth),
                        )
                    } finally {
                        drawContext.transform.translate(-half, -half)
                    }
                }
            }
            .pressable(onClick = action)
            .semantics { role = Role.Button },
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (symbol != null) {
                // The optional symbol takes the label colour at 12dp, followed by a 7dp gap.
                PodcastSymbolIcon(symbol, 12.dp, mark, weight = FontWeight.Bold)
                Box(Modifier.width(7.dp))
            }
            Text(title, color = mark, textAlign = TextAlign.Center, maxLines = 1, style = TodayType.serif(15f, bold = true).copy(letterSpacing = 1.5.sp))
        }
    }
}

/*
 * Shared Compose helpers: reduce-motion resolution, a drag-only modifier, rounded-rect drawing,
 * text wrappers over the app's BasicText, press tracking, and analytics name normalization. Reduce
 * motion comes from the composition local first and falls back to the system animator scale. The
 * drag modifier keeps the newest callbacks in state that the gesture loop reads. The radius
 * overload of continuousPaper delegates to the per-corner version. analyticsSnakeCase marks word
 * breaks and hands its result to analyticsSlug, which cleans, caps and lowercases it.
 */
package com.belnorel.app.shared

import android.provider.Settings
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.BasicText
import com.belnorel.app.design.continuousRoundedRectPath
import kotlin.math.max

/**
 * Reduce-motion override for the composition tree. A non-null value wins over
 * the system setting; null means follow the system.
 */
val LocalReduceMotionOverride = compositionLocalOf<Boolean?> { null }

/**
 * Returns [LocalReduceMotionOverride] when it is set; otherwise whether the
 * system animator duration scale is zero.
 */
@Composable
fun rememberReduceMotion(): Boolean {
    // When the override is set, the system setting is never read.
    LocalReduceMotionOverride.current?.let { return it }
    val ctx = LocalContext.current
    // Keyed on the context only, so a later change to the system scale is seen only when the
    // context changes.
    return remember(ctx) {
        try {
            // A missing key reads as 1f, so only an explicit scale of exactly 0 counts as reduced
            // motion.
            Settings.Global.getFloat(
                ctx.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f,
            ) == 0f
        } catch (_: Throwable) {
            // Setting unreadable — default to motion enabled.
            false
        }
    }
}

/**
 * Drag-only input. Movement must travel at least [minimumDistance] before it
 * is treated as a drag; [onChanged] and [onEnded] report the drag. When
 * [enabled] is false the modifier is left unchanged.
 */
fun Modifier.swiftDragGesture(
    minimumDistance: Dp = 10.dp,
    enabled: Boolean = true,
    onChanged: (Offset) -> Unit = {},
    onEnded: (Offset) -> Unit = {},
): Modifier {
    return composed {
        // Both states are created before the enabled check, so they run in every composition. The
        // gesture loop reads them, so new lambdas take effect without restarting pointerInput,
        // which is keyed only on minimumDistance.
        val currentOnChanged = rememberUpdatedState(onChanged)
        val currentOnEnded = rememberUpdatedState(onEnded)
        // Returning the receiver adds no input handling at all.
        if (!enabled) return@composed this
        pointerInput(minimumDistance) {
            // Converted inside the pointer scope, where density is available. A new
            // minimumDistance restarts this block.
            val minimumDistancePx = minimumDistance.toPx()
            awaitEachGesture {
                awaitSwiftDrag(minimumDistancePx, currentOnEnded, currentOnChanged)
            }
        }
    }
}

/**
 * One drag as SwiftUI reports it: after the pointer has moved [minimumDistancePx] from where it
 * went down, every move reports the translation from that point, and the release reports the last
 * translation. A gesture that never passes the distance reports nothing.
 */
private suspend fun AwaitPointerEventScope.awaitSwiftDrag(
    minimumDistancePx: Float,
    onEnded: State<(Offset) -> Unit>,
    onChanged: State<(Offset) -> Unit>,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    var dragging = false
    var translation = Offset.Zero
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.id == down.id } ?: break
        if (!change.pressed) {
            if (dragging) onEnded.value(translation)
            break
        }
        translation = change.position - down.position
        if (!dragging && translation.getDistance() >= minimumDistancePx) dragging = true
        if (dragging) {
            change.consume()
            onChanged.value(translation)
        }
    }
}

/**
 * Fills and strokes the same continuous rounded-rect path, so the fill and
 * the border share one contour. The border is inset by half its width.
 */
fun Modifier.continuousPaper(
    fill: Color?,
    border: Color? = null,
    borderWidth: Dp = 0.dp,
    topStart: Dp,
    topEnd: Dp = topStart,
    bottomEnd: Dp = topStart,
    bottomStart: Dp = topStart,
): Modifier = drawBehind {
    // Radii are converted once and shared by the fill and the border.
    val topStartPx = topStart.toPx()
    val topEndPx = topEnd.toPx()
    val bottomEndPx = bottomEnd.toPx()
    val bottomStartPx = bottomStart.toPx()
    // A null or fully transparent fill skips the path build entirely.
    if (fill != null && fill.alpha > 0f) {
        drawPath(
            path = continuousRoundedRectPath(
                size = size,
                topLeft = topStartPx,
                topRight = topEndPx,
                bottomRight = bottomEndPx,
                bottomLeft = bottomStartPx,
            ),
            color = fill,
        )
    }
    if (border != null && border.alpha > 0f && borderWidth > 0.dp) {
        // Path geometry uses at least 1px, so a hairline still gets inset. For example, 0.25dp at
        // density 2 gives 0.5px, which becomes 1px with an inset of 0.5.
        val targetWidth = max(borderWidth.toPx(), 1f)
        val inset = targetWidth / 2f
        // A stroke is centred on its path, so the path shrinks by the full width and shifts by
        // half. For a 100x40 box with a 2px border, this gives a 98x38 path at offset 1, and a
        // 12px corner becomes 11. Sizes and radii never go below 0.
        val borderPath = continuousRoundedRectPath(
            size = Size(
                width = (size.width - targetWidth).coerceAtLeast(0f),
                height = (size.height - targetWidth).coerceAtLeast(0f),
            ),
            topLeft = (topStartPx - inset).coerceAtLeast(0f),
            topRight = (topEndPx - inset).coerceAtLeast(0f),
            bottomRight = (bottomEndPx - inset).coerceAtLeast(0f),
            bottomLeft = (bottomStartPx - inset).coerceAtLeast(0f),
        )
        translate(inset, inset) {
            drawPath(
                borderPath,
                border,
                style = Stroke(width = borderWidth.toPx()),
            )
        }
    }
}

/**
 * Applies one radius to all four corners.
 */
fun Modifier.continuousPaper(
    fill: Color?,
    radius: Dp,
    border: Color? = null,
    borderWidth: Dp = 0.dp,
): Modifier = continuousPaper(
    fill = fill,
    border = border,
    borderWidth = borderWidth,
    topStart = radius,
    topEnd = radius,
    bottomEnd = radius,
    bottomStart = radius,
)

/**
 * Wrapper around our [BasicText] that applies [color] to [style] and
 * forwards `modifier`.
 */
@Composable
fun AppText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = if (maxLines == 1) TextOverflow.Ellipsis else TextOverflow.Clip,
    softWrap: Boolean = true,
) {
    // The color is copied into the style and overrides any color the style had. The default
    // overflow ellipsizes only when maxLines is 1.
    BasicText(
        text = text,
        modifier = modifier,
        style = style.copy(color = color),
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
    )
}

/**
 * Single-line text that shrinks its font size until it fits, but not below
 * [minScale] of the style's size.
 */
@Composable
fun MinimumScaleText(
    text: String,
    style: TextStyle,
    color: Color,
    minScale: Float,
    modifier: Modifier = Modifier,
) {
    // Resets to full size only when the text or base font size changes. A narrower width alone
    // keeps the current shrink.
    var shrink by remember(text, style.fontSize) { mutableFloatStateOf(1f) }
    BasicText(
        text = text,
        modifier = modifier,
        style = style.copy(color = color, fontSize = style.fontSize * shrink),
        overflow = TextOverflow.Clip,
        softWrap = false,
        maxLines = 1,
        onTextLayout = { layout ->
            val visualWidth = layout.getLineRight(0) - layout.getLineLeft(0)
            val availableWidth = layout.size.width.toFloat()
            if (visualWidth > availableWidth + 0.5f && shrink > minScale) {
                // Scales by the overflow ratio, then relayouts through the state change until the
                // line fits within 0.5px or hits minScale. For example, 200px of text in 150px
                // goes from 1 to 0.75. With minScale 0.8 it stops at 0.8.
                shrink = max(minScale, shrink * (availableWidth / visualWidth))
            }
        },
    )
}

/**
 * The returned source must be given to the component whose presses should be observed. Otherwise
 * the state stays false.
 */
@Composable
fun rememberPressInteraction(): Pair<MutableInteractionSource, State<Boolean>> {
    val source = remember { MutableInteractionSource() }
    return source to source.collectIsPressedAsState()
}

/**
 * snake_case 遥测事件名 / 参数值的归一化：在小写字母或数字后的大写字母前插入下划线，
 * 再交给 [analyticsSlug]。长度上限 64 是防御，不是契约。
 */
internal fun analyticsSnakeCase(text: String): String = analyticsSlug(buildString {
    // For example, "userId2Login" becomes "user_Id2_Login" and then "user_id2_login". Runs of
    // capitals get no breaks, so "HTTPServer" becomes "httpserver".
    var previousLowerOrDigit = false
    for (character in text) {
        if (character.isUpperCase() && previousLowerOrDigit) append('_')
        append(character)
        previousLowerOrDigit = character.isLowerCase() || character.isDigit()
    }
})

internal fun analyticsSlug(raw: String): String {
    val out = StringBuilder()
    // Starting true drops leading separators. Each later run of other characters collapses into
    // one underscore.
    var previousUnderscore = true
    for (character in raw) {
        // Only ASCII letters and digits survive. Accented or other non-ASCII letters act as
        // separators.
        if (character.code < 128 && character.isLetterOrDigit()) {
            out.append(character)
            previousUnderscore = false
        } else if (!previousUnderscore) {
            out.append('_')
            previousUnderscore = true
        }
        // Checked after every append, so the output is at most 64 characters.
        if (out.length >= 64) break
    }
    // Removing trailing underscores can leave 63 characters after the cap. Empty or all-symbol
    // input yields an empty string.
    while (out.endsWith("_")) out.setLength(out.length - 1)
    return out.toString().lowercase()
}

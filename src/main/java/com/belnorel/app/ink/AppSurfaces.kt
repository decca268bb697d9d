/*
 * Draws shared decorative surfaces: a rounded hero panel with a diagonal theme gradient and an
 * animated tint field for each element key, a top ambient fade band, a pressable primary button,
 * and a card modifier. The hero panel crossfades between element keys. Each faded layer calls
 * drawElementField, which picks a linear brush or a radialBrush ring mapping for that key. The
 * button keeps one remembered interaction source that both drives its press animations and
 * receives its clicks. Beyond Compose-remembered animation values, no state is held here; colors
 * come from AppTheme, AppProfileEnvironment and white.
 */
package com.belnorel.app.ink

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppProfileEnvironment
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.iosShadow

// Same color, fully transparent.
private fun Color.clear(): Color = copy(alpha = 0f)

// Maps stop fractions from [0, 1] onto the ring between startRadius and endRadius.
private fun radialBrush(
    stops: List<Pair<Float, Color>>,
    center: Offset,
    startRadius: Float,
    endRadius: Float
): Brush {
    // With startRadius 8 and endRadius 440, fraction 0 lands at 8 / 440 ≈ 0.018 and fraction 0.40
    // at (0.40 × 432 + 8) / 440 ≈ 0.411, so the stops span the ring rather than the whole disc.
    val mapped = ArrayList<Pair<Float, Color>>()
    // A positive start radius adds a center stop holding the first color, so the disc inside
    // startRadius is solid instead of blending. On an empty list, stops.first() throws here. When
    // startRadius is 0, the first mapped fraction is already 0 and no extra stop is needed.
    if (startRadius > 0f) {
        mapped.add(0f to stops.first().second)
    }
    for ((fraction, color) in stops) {
        mapped.add((fraction * (endRadius - startRadius) + startRadius) / endRadius to color)
    }
    // The radius is endRadius because every mapped fraction was divided by it.
    return Brush.radialGradient(*mapped.toTypedArray(), center = center, radius = endRadius)
}

@Composable
fun AppProfileHeroSurface(
    element: String,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 24.dp,
) {
    // The clip comes first in the chain, so both the diagonal gradient and the crossfaded element
    // field are cut to the continuous rounded shape.
    Box(
        modifier = modifier
            .clip(shape = ContinuousRoundedRectShape(cornerRadius))
            .drawBehind {
                // The gradient runs from the top-left corner to the bottom-right corner and is
                // recomputed from the current size on each draw.
                drawRect(
                    brush = Brush.linearGradient(
                        colors = AppTheme.heroGradientColors,
                        start = Offset.Zero,
                        end = Offset(size.width, size.height)
                    )
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // Changing element fades the old field out and the new one in over 460 ms. A key with no
        // brush fades to the bare gradient.
        Crossfade(
            targetState = element,
            animationSpec = tween(460, easing = easeInOut),
            label = "heroElementField"
        ) { currentElement ->
            Box(modifier = Modifier.fillMaxSize().drawBehind {
                drawElementField(currentElement)
            })
        }
    }
}

/**
 * Radii are given in dp and converted with toPx, so they follow screen density. Centers and line
 * ends are fractions of the current size, so they stretch with the panel.
 */
private fun DrawScope.drawElementField(element: String) {
    val tint = AppProfileEnvironment.tint(element)
    val brush = when (element) {
        "水" -> Brush.linearGradient(
            colorStops = *arrayOf(
                0f to tint.copy(alpha = 0.46f),
                0.30f to tint.copy(alpha = 0.34f),
                0.64f to tint.copy(alpha = 0.16f),
                1f to tint.clear()
            ),
            start = Offset(size.width, 0f),
            end = Offset(0f, size.height)
        )
        "金" -> radialBrush(
            stops = listOf(
                0f to tint.copy(alpha = 0.32f),
                0.40f to tint.copy(alpha = 0.24f),
                0.76f to tint.copy(alpha = 0.10f),
                1f to tint.clear()
            ),
            center = Offset(size.width * 0.42f, size.height * 0.28f),
            startRadius = 8.dp.toPx(),
            endRadius = 440.dp.toPx()
        )
        "火" -> radialBrush(
            stops = listOf(
                0f to tint.copy(alpha = 0.48f),
                0.34f to tint.copy(alpha = 0.32f),
                0.68f to tint.copy(alpha = 0.12f),
                1f to tint.clear()
            ),
            center = Offset(size.width * 0.16f, size.height * 0.10f),
            startRadius = 0f,
            endRadius = 330.dp.toPx()
        )
        "木" -> Brush.linearGradient(
            colorStops = *arrayOf(
                0f to tint.clear(),
                0.18f to tint.copy(alpha = 0.18f),
                0.48f to tint.copy(alpha = 0.46f),
                0.76f to tint.copy(alpha = 0.26f),
                1f to tint.clear()
            ),
            start = Offset(0f, size.height),
            end = Offset(size.width, 0f)
        )
        "土" -> radialBrush(
            stops = listOf(
                0f to tint.copy(alpha = 0.42f),
                0.38f to tint.copy(alpha = 0.34f),
                0.72f to tint.copy(alpha = 0.16f),
                1f to tint.clear()
            ),
            center = Offset(size.width * 0.48f, size.height * 0.46f),
            startRadius = 8.dp.toPx(),
            endRadius = 430.dp.toPx()
        )
        else -> null
    }
    // Keys outside the five cases give a null brush, which leaves the hero gradient untinted.
    if (brush != null) drawRect(brush)
}

@Composable
fun AppProfileAmbientBackdrop(
    color: Color,
    modifier: Modifier = Modifier,
    useAmbient: Boolean = true,
    height: Dp = AppProfileEnvironment.backdropHeight
) {
    // With useAmbient true, the default, the color argument is ignored and the theme's soil
    // ambient is used.
    val base = if (useAmbient) AppTheme.environmentSoilAmbient else color
    // The outer box fills its parent but draws nothing. Only the inner band of the given height,
    // pinned to the top, carries the fade from 0.245 alpha down to fully clear.
    Box(modifier = modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .background(
                    Brush.verticalGradient(
                        colorStops = *arrayOf(
                            0f to base.copy(alpha = 0.245f),
                            0.32f to base.copy(alpha = 0.225f),
                            0.54f to base.copy(alpha = 0.165f),
                            0.72f to base.copy(alpha = 0.088f),
                            0.88f to base.copy(alpha = 0.032f),
                            1f to base.clear()
                        )
                    )
                )
        )
    }
}

@Composable
fun AppPrimaryButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    cornerRadius: Dp = 14.dp,
    minHeight: Dp = 48.dp,
    content: @Composable RowScope.() -> Unit
) {
    // Remembered so the same source survives recomposition. It is passed to clickable below, which
    // is what lets collectIsPressedAsState see presses.
    val source = remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    // Scale and alpha react only while enabled, so a disabled button does not shrink or dim when
    // touched.
    val isPressed = pressed && enabled
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.975f else 1f,
        animationSpec = tween(120, easing = easeOut),
        label = "primaryScale"
    )
    val alpha by animateFloatAsState(
        targetValue = if (isPressed) 0.88f else 1f,
        animationSpec = tween(120, easing = easeOut),
        label = "primaryAlpha"
    )
    // Disabled is checked first, so a disabled button keeps the disabled fill even while pressed.
    // All three animations share the same 120 ms ease-out, so they move together.
    val fill by animateColorAsState(
        targetValue = when {
            !enabled -> AppTheme.interactionDisabledSurface
            pressed -> AppTheme.interactionPrimaryPressed
            else -> AppTheme.interactionPrimary
        },
        animationSpec = tween(120, easing = easeOut),
        label = "primaryFill"
    )
    val contentColor = if (enabled) Color.White else AppTheme.interactionDisabledText
    // Scale and alpha come before background, so the fill and the content shrink and fade
    // together. Indication is null, which leaves these animations as the only press feedback.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = minHeight)
            .scale(scale)
            .alpha(alpha)
            .background(fill, ContinuousRoundedRectShape(cornerRadius))
            .clickable(interactionSource = source, indication = null, enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Children that read LocalContentColor, such as Material text and icons, pick up white or
        // the disabled text color without being passed it.
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                content = content
            )
        }
    }
}

/**
 * The shadow is added before background and border, so it sits behind the fill and the border is
 * drawn on top. All three use one shape so their outlines match, and the theme shadow is thinned
 * to 0.045 alpha.
 */
fun Modifier.appCard(cornerRadius: Dp = 18.dp): Modifier {
    val shape = ContinuousRoundedRectShape(cornerRadius)
    val soft = AppTheme.shadow.copy(alpha = 0.045f)
    return this
        .iosShadow(soft, 18.dp, 0.dp, 10.dp, shape)
        .background(AppTheme.surface, shape)
        .border(0.7.dp, AppTheme.hairline.copy(alpha = 0.72f), shape)
}

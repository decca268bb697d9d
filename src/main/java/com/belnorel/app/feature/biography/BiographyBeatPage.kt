package com.belnorel.app.feature.biography

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.hex

private val cream = hex("FFF3E6")

/**
 * Fade-and-rise-from-blur reveal: the content settles up out of a soft focus as [shown] turns true.
 */
fun Modifier.biographyRise(shown: Boolean): Modifier = composed {
    val enter = animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = tween(600, easing = easeOut),
        label = "biographyRise",
    )
    // At enter 0.5 this gives 1.5dp blur and a 5dp downward offset.
    val blur = (1f - enter.value) * 3f
    graphicsLayer { alpha = enter.value; translationY = (1f - enter.value) * 10.dp.toPx() }
        .then(if (blur > 0.05f) Modifier.blur(blur.dp) else Modifier)
}

/**
 * ViewThatFits, vertical edition: renders the first of [tiers] that fits the parent's height.
 * Tiers are ordered most to least generous; the last is rendered regardless, so something is
 * always drawn.
 */
@Composable
fun ViewThatFitsVertical(modifier: Modifier = Modifier, tiers: List<@Composable () -> Unit>) {
    SubcomposeLayout(modifier) { constraints ->
        val available = if (constraints.hasBoundedHeight) constraints.maxHeight else Int.MAX_VALUE
        // Height is left unbounded so each tier reports its natural height for comparison against
        // the parent's limit, while width stays constrained.
        val measureConstraints = Constraints(maxWidth = constraints.maxWidth, maxHeight = Int.MAX_VALUE)

        // An empty tiers list throws here.
        var final = subcompose("tier0", tiers[0]).map { it.measure(measureConstraints) }
        var finalHeight = final.maxOfOrNull { it.height } ?: 0
        for (index in 1..tiers.lastIndex) {
            // The first tier that fits wins; if none fits, the loop ends on the last tier and uses
            // it anyway.
            if (finalHeight <= available) break
            final = subcompose("tier$index", tiers[index]).map { it.measure(measureConstraints) }
            finalHeight = final.maxOfOrNull { it.height } ?: 0
        }

        val width = if (constraints.hasBoundedWidth) constraints.maxWidth else final.maxOfOrNull { it.width } ?: 0
        // Clamped so an oversized last tier never reports more height than the parent allows.
        val height = if (available != Int.MAX_VALUE) minOf(finalHeight, available) else finalHeight
        layout(width, height) { final.forEach { it.placeRelative(0, 0) } }
    }
}

/*
 * Builds the home care scene block and its glowing text. HomeCareSceneBlock stacks three layers:
 * the drawn scene, a gradient that fades its lower part into the page colour, and caller content
 * pinned to the bottom. The scene and gradient stretch together with the pull gesture, while the
 * content sits outside that stretch. HomeCareGlowText draws the same text twice on top of itself,
 * each time with a different shadow.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.shared.pullStretchScene

// Scene block: the home care scene with a fading backdrop and overlay content at the bottom.
@Composable
internal fun HomeCareSceneBlock(
    width: Dp,
    height: Dp,
    pullOffset: () -> Float,
    rooms: Map<HomeCareArea, HomeCareRoomLight>,
    area: HomeCareArea,
    segment: HomeCareTimeSegment,
    hours: Double,
    season: BiographySceneModel.Season,
    index: Int,
    onAreaSelected: (HomeCareArea) -> Unit,
    content: @Composable () -> Unit,
) {
    // The layout is rebuilt only when the size changes, and it receives the raw dp numbers as
    // floats.
    val layout = remember(width, height) { HomeCareSceneLayout(width.value, height.value) }
    Box(modifier = Modifier.size(width, height), contentAlignment = Alignment.TopStart) {
        // Wrapping both the scene and the gradient means the fade stretches along with the scene,
        // so the two stay lined up.
        Box(modifier = Modifier.size(width, height).pullStretchScene(height, pullOffset)) {
            HomeCareScene(layout, rooms, area, segment, hours, season, index, onAreaSelected)
            // The gradient is fully clear down to 58% of the height, reaches 55% opacity at 78%,
            // and is opaque at the bottom. For a height of 400dp, that is clear to 232dp, 0.55 at
            // 312dp, and solid at 400dp.
            Box(
                modifier = Modifier.size(width, height).background(
                    Brush.verticalGradient(
                        0f to BiographyStyle.paperDeep.copy(alpha = 0f),
                        0.58f to BiographyStyle.paperDeep.copy(alpha = 0f),
                        0.78f to BiographyStyle.paperDeep.copy(alpha = 0.55f),
                        1f to BiographyStyle.paperDeep,
                    ),
                ),
            )
        }
        // This box is declared after the stretched one, so it draws on top and is not stretched.
        // Content aligns bottom-start inside 24dp side insets and a 14dp bottom inset.
        Box(
            modifier = Modifier.size(width, height)
                .padding(horizontal = 24.dp)
                .padding(bottom = 14.dp),
            contentAlignment = Alignment.BottomStart,
        ) { content() }
    }
}

// ---------------------------------------------------------------------------
// Glowing text
// ---------------------------------------------------------------------------

@Composable
internal fun HomeCareGlowText(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    alpha: Float = 1f,
    align: TextAlign? = null,
    lit: Float = 1f,
) {
    // Both passes share one box at the top-start, so they overlap exactly. The alpha fades them
    // together, and the tighter pass draws last.
    Box(modifier = modifier.alpha(alpha), contentAlignment = Alignment.TopStart) {
        // Two glow passes: a wide soft one, then a tighter one.
        listOf(10f to 0.7f, 3f to 0.9f).forEach { (radius, a) ->
            Text(
                text = text,
                color = BiographyStyle.ink,
                style = HomeCareGlowShadow(lit, style, radius, a),
                textAlign = align,
            )
        }
    }
}

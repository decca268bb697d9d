package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import java.time.Instant

/** Scène du rêve : décor, brume, dégradé vers le papier en bas et date en bas à gauche. */
@Composable
internal fun SceneBlock(
    model: DreamSceneModel, mist: List<DreamMistGlyph>, maxW: Float, maxH: Float,
    archive: Boolean, at: Instant,
    mistOn: Boolean, speedMul: Float, pull: Float,
) {
    val layout = remember(maxW, maxH) { DreamSceneLayout(maxW, maxH, 0) }
    // L'agrandissement de la scène est plafonné à 360.
    val pullPx = 360f
    // With pull capped at 360, a 720-high scene grows to at most 1 + 360/720 = 1.5 times its size.
    val sceneScale = 1f + (minOf(pull, pullPx) / maxH)

    Box(Modifier.size(maxW.dp, maxH.dp)) {
        Box(
            Modifier
                .size(maxW.dp, maxH.dp)
                .drawWithContent {
                    // Le haut du clip déborde largement pour laisser la scène agrandie dépasser.
                    val t0 = -800.dp.toPx()
                    // Intersecting cuts the sides and bottom to the box, but the top reaches 800dp
                    // higher so the enlarged scene still shows above it.
                    clipRect(0f, t0, size.width, size.height, ClipOp.Intersect) { this@drawWithContent.drawContent() }
                },
        ) {
            Box(
                Modifier.size(maxW.dp, maxH.dp).graphicsLayer {
                    scaleX = sceneScale; scaleY = sceneScale
                    // Scaling from the bottom centre keeps the bottom edge in place, so the scene
                    // grows upward and out to both sides.
                    transformOrigin = TransformOrigin(0.5f, 1f)
                },
            ) {
                // Unbounded wrapping lets the scene view measure larger than the box, anchored at
                // its top-right corner.
                Box(Modifier.wrapContentSize(Alignment.TopEnd, unbounded = true)) {
                    DreamSceneView(
                        model, layout,
                        animate = !archive,
                        dust = if (archive) 1f else 0.4f,
                    )
                }
                // Uses the same layout's horizonY as the scene, so the mist stays on its horizon.
                DreamMistLayer(
                    mist, maxW, maxH, layout.horizonY,
                    speedMul,
                    archive,
                    mistOn,
                )
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            0.58f to Color.Transparent,
                            0.78f to BiographyStyle.paperDeep.copy(alpha = 0.55f),
                            1f to BiographyStyle.paperDeep,
                        ),
                    ),
                )
            }
        }
        // Placed outside the scaled and clipped box, so the date keeps its size whatever the pull.
        DateBlock(
            at, archive,
            Modifier.align(Alignment.BottomStart).padding(horizontal = 24.dp).padding(bottom = 14.dp),
        )
    }
}

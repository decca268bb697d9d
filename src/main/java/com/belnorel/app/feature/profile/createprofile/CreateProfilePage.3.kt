package com.belnorel.app.feature.profile.createprofile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.feature.biography.ink.BiographyDeerPose
import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.biography.ink.BiographySceneView
import com.belnorel.app.feature.today.model.TodayTone
import java.time.Instant

@Composable
private fun CreateProfileHero(
    width: Float,
    height: Float,
    tone: TodayTone,
    cameraOffsetPx: () -> Float,
) {
    Box(
        Modifier
            .size(width.dp, height.dp)
            .semantics {
                contentDescription = ChineseScript.display("")
            },
    ) {
        val offset = cameraOffsetPx()
        // The scene grows by the offset so that, once shifted up by it, its bottom still meets the
        // hero's bottom. For example, height 300 and offset 40 give 340, drawn from -40 to 300.
        val sceneHeight = height + offset
        // The layout is rebuilt only when the width or scene height changes.
        val stage = remember(width, sceneHeight) {
            BiographySceneLayout(width, sceneHeight, 0)
        }
        // This has no keys, so Instant.now() is taken once and kept across recompositions.
        val model = remember {
            BiographySceneModel.intakeBackdrop(Instant.now(), 0.32)
        }
        // The scene is shifted up by the offset and clipped only at its sides and bottom,
        // so it may reach above the hero box.
        Box(
            Modifier
                .wrapContentSize(Alignment.TopStart, unbounded = true)
                .offset(y = (-offset).dp)
                .size(width.dp, sceneHeight.dp)
                .drawWithContent {
                    clipRect(0f, -100000f, size.width, size.height, ClipOp.Intersect) {
                        this@drawWithContent.drawContent()
                    }
                },
        ) {
            // Moves the scene left by birthCameraX so that point sits at the left edge.
            Box(
                Modifier
                    .wrapContentSize(Alignment.TopStart, unbounded = true)
                    .offset(x = (-stage.birthCameraX).dp),
            ) {
                BiographySceneView(
                    model = model,
                    layout = stage,
                    layers = 3,
                    deerPose = BiographyDeerPose.Hidden,
                )
            }
            // The top 46% stays transparent, reaches 40% sheetTop at 74%, and is solid sheetDeep
            // from 94% down.
            Box(
                Modifier
                    .size(width.dp, sceneHeight.dp)
                    .background(
                        Brush.verticalGradient(
                            *arrayOf(
                                0.00f to tone.sheetTop.copy(alpha = 0f),
                                0.46f to tone.sheetTop.copy(alpha = 0f),
                                0.74f to tone.sheetTop.copy(alpha = 0.40f),
                                0.94f to tone.sheetDeep,
                                1.00f to tone.sheetDeep,
                            ),
                        ),
                    ),
            )
        }
    }
}

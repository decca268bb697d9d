package com.belnorel.app.feature.mindtrace.pet

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.dp

@Composable
fun MindTracePetBackdrop(
    kind: MindTracePetKind,
    ambient: MindTracePetAmbient,
    width: Double,
    height: Double,
    seed: Double,
    modifier: Modifier = Modifier,
) {
    // Width and height are taken as dp for the canvas and passed unchanged as the room's PSize.
    Canvas(modifier.size(width.dp, height.dp)) {
        val c = PetCtx(drawContext.canvas.nativeCanvas, density)
        // Mood is always calm here and only the back layer is drawn.
        MindTracePetRoom.drawRoom(c, PSize(width, height), kind, MindTracePetMood.calm, ambient, 0.0, 1.0, seed, layer = RoomLayer.back)
    }
}

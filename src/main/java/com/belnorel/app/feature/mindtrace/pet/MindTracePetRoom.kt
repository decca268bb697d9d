package com.belnorel.app.feature.mindtrace.pet

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.hex
import java.time.LocalDate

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

/**
 * The pet's room behind the pet: a sky band that follows the time of day over a ground band the
 * pet stands on. Plain placeholder art; a low mood ([weatherStop] below 1) greys the sky.
 */
object MindTracePetRoom {
    /** The date the room is drawn for; tests may replace it. */
    @Volatile
    var dateProvider: () -> LocalDate = { LocalDate.now() }

    /** Top colour of the sky for the time of day. */
    @Suppress("UNUSED_PARAMETER")
    fun inkSkyTop(ambient: MindTracePetAmbient, date: LocalDate = dateProvider()): Color = when (ambient) {
        MindTracePetAmbient.dawn -> hex("F2DCC9")
        MindTracePetAmbient.day -> hex("DCE5EC")
        MindTracePetAmbient.dusk -> hex("E9C8B3")
        MindTracePetAmbient.night -> hex("3E4160")
    }

    /** Paints the static back layer; the live layer has nothing of its own in this room. */
    @Suppress("UNUSED_PARAMETER")
    fun drawRoom(
        ctx: PetCtx,
        size: PSize,
        kind: MindTracePetKind,
        mood: MindTracePetMood,
        ambient: MindTracePetAmbient,
        t: Double,
        weatherStop: Double,
        decoTop: Double,
        skyTop: Color? = null,
        layer: RoomLayer = RoomLayer.all,
    ) {
        if (layer == RoomLayer.live) return
        val groundY = MindTracePetArt.groundY(size)
        val sky = skyTop ?: inkSkyTop(ambient)
        ctx.fill(
            rectPath(0.0, 0.0, size.width, groundY),
            Shading.linear(listOf(sky, BiographyStyle.paperDeep), PT_ZERO, P(0, groundY)),
        )
        if (weatherStop < 1.0) {
            ctx.fill(rectPath(0.0, 0.0, size.width, groundY), hex("6B676C").opacity((1 - weatherStop) * 0.18))
        }
        ctx.fill(rectPath(0.0, groundY, size.width, size.height - groundY), BiographyStyle.paperDeep)
    }
}

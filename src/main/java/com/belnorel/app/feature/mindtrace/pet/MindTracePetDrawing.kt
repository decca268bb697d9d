package com.belnorel.app.feature.mindtrace.pet

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import com.belnorel.app.design.hex

internal val petInk = hex("2B2723")
/**
 * Every kind shares this outline colour at 66% opacity.
 */
internal val petLine = hex("3A2E2A").opacity(0.66)
internal val petBlush = hex("FF9AA2")

/**
 * One fixed palette per kind; the fifth entry, petLine, is the only one common to all four.
 */
internal val MindTracePetKind.pal: PetPal
    get() = when (this) {
        MindTracePetKind.dog -> PetPal(
            hex("E2A468"), hex("EDBC86"), hex("B98049"), hex("FFF3DC"),
            petLine, hex("F3B8A4"),
        )
        MindTracePetKind.cat -> PetPal(
            hex("CDBA9E"), hex("DCCCB4"), hex("93795C"), hex("F7EFE2"),
            petLine, hex("F0B2BA"),
        )
        MindTracePetKind.bear -> PetPal(
            hex("B3ACDA"), hex("C6C0E6"), hex("8A83C2"), hex("EBE8F8"),
            petLine, hex("DCC6E4"),
        )
        MindTracePetKind.egg -> PetPal(
            hex("F6ECD6"), hex("FFFAEC"), hex("C99A5B"), hex("FFFDF5"),
            petLine, hex("F0B2BA"),
        )
    }

/** 把 DrawScope 装成 PetCtx 再执行绘制块（复用调用点的坐标系与剪裁）。 */
fun androidx.compose.ui.graphics.drawscope.DrawScope.withMindTracePetCtx(
    block: PetCtx.(PetCtx) -> Unit,
) {
    // Drawing goes straight to the underlying platform canvas with the scope's density, so it
    // keeps the caller's current transform and clip. The context is both receiver and argument.
    val ctx = PetCtx(drawContext.canvas.nativeCanvas, density)
    ctx.block(ctx)
}

/** Compose 便捷入口：在 (0,0) 起、宽高为 widthPt × heightPt 的本地坐标系内绘制一只宠物。 */
fun androidx.compose.ui.graphics.drawscope.DrawScope.drawMindTracePet(
    widthPt: Double,
    heightPt: Double,
    kind: MindTracePetKind,
    mood: MindTracePetMood,
    ambient: MindTracePetAmbient,
    frame: MindTracePetFrame,
    react: Double,
    call: PetCallState? = null,
    decoTop: Double = 42.0,
    skyTop: Color? = null,
    room: RoomLayer = RoomLayer.all,
) {
    val ctx = PetCtx(drawContext.canvas.nativeCanvas, density)
    MindTracePetArt.draw(ctx, PSize(widthPt, heightPt), kind, mood, ambient, frame, react, call, decoTop, skyTop, room)
}

/** 以 (centerXPt, centerYPt) 为中心、按 scale 等比缩放渲染立绘；裁剪与笔刷由调用点控制。 */
fun androidx.compose.ui.graphics.drawscope.DrawScope.drawMindTracePetPortrait(
    centerXPt: Double,
    centerYPt: Double,
    scale: Double,
    kind: MindTracePetKind,
    mood: MindTracePetMood,
    blink: Boolean = false,
) {
    val ctx = PetCtx(drawContext.canvas.nativeCanvas, density)
    // Translate before scaling so the centre offset is not scaled and the portrait grows around
    // that centre.
    ctx.translateBy(centerXPt, centerYPt)
    ctx.scaleBy(scale, scale)
    MindTracePetArt.drawPortrait(ctx, kind, mood, blink)
}

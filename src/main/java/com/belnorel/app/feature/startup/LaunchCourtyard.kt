/*
 * Builds the launch-screen backdrop from a static ink courtyard chosen by season base and
 * solar-term index. LaunchIntroBackdrop passes InkMiscCourtyardLayer as content to
 * InkMiscIntroBackdrop. The layer fills its box with a sky-to-ground gradient, then places
 * TodayInkBaseView inside the geometry's imageRect. TodayInkBaseView scales the 360×640 design
 * coordinates onto the real canvas. introRepresentativeTerm maps each base to one fixed term
 * index.
 */
package com.belnorel.app.feature.startup

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.feature.today.scene.TodayInkCourtyard
import com.belnorel.app.feature.today.scene.TodaySceneBase
import com.belnorel.app.feature.today.scene.TodaySceneGeometry
import com.belnorel.app.ink.InkMiscIntroBackdrop

/** 每个季相的代表节气序号 */
fun introRepresentativeTerm(base: TodaySceneBase): Int = when (base) {
    // This when has no else branch, so a new TodaySceneBase value will not compile until it is
    // given a term.
    TodaySceneBase.SpringEarly -> 2
    TodaySceneBase.Spring -> 4
    TodaySceneBase.SummerEarly -> 7
    TodaySceneBase.Summer -> 9
    TodaySceneBase.AutumnEarly -> 14
    TodaySceneBase.Autumn -> 17
    TodaySceneBase.Winter -> 19
    TodaySceneBase.WinterDeep -> 23
}

@Composable
fun TodayInkBaseView(
    art: TodayInkCourtyard,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier) {
        val ink = drawContext.canvas
        // Saving first lets restore undo the scale, so it does not leak into later drawing. For
        // example, a 720×1280 canvas scales by 2 on both axes, while other aspect ratios stretch
        // unevenly.
        ink.save()
        // 庭院按 360×640 设计坐标绘制，缩放到实际画布
        ink.scale(size.width / 360f, size.height / 640f)
        art.drawStatic(InkCtx(ink))
        ink.restore()
    }
}

@Composable
fun InkMiscCourtyardLayer(
    base: TodaySceneBase,
    termIndex: Int,
    size: DpSize,
) {
    val density = LocalDensity.current
    // The Dp values go in as raw floats, so imageRect is in dp units, which is why it is later
    // applied with .dp.
    val geom = remember(size) {
        TodaySceneGeometry(Size(size.width.value, size.height.value))
    }
    // The courtyard is rebuilt only when base or termIndex changes; size changes reuse it.
    val courtyard = remember(base, termIndex) {
        TodayInkCourtyard(base, termIndex, 0.0)
    }
    // The gradient shows wherever imageRect does not cover the box, and clipToBounds cuts off any
    // part of the offset image outside size.
    Box(
        modifier = Modifier
            .size(size)
            .clipToBounds()
            .background(
                Brush.verticalGradient(
                    listOf(
                        TodayInkCourtyard.skyTop(termIndex),
                        TodayInkCourtyard.groundBottom(base, termIndex),
                    ),
                ),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        TodayInkBaseView(
            courtyard,
            Modifier
                .offset(geom.imageRect.left.dp, geom.imageRect.top.dp)
                .size(geom.imageRect.width.dp, geom.imageRect.height.dp),
        )
    }
}

/** 开屏底图：水墨庭院作为 InkMiscIntroBackdrop 的内容。 */
@Composable
fun LaunchIntroBackdrop(
    base: TodaySceneBase,
    termIndex: Int,
    size: DpSize,
    maskProgress: Float,
    modifier: Modifier = Modifier,
) {
    // maskProgress is forwarded unchanged.
    InkMiscIntroBackdrop(size, maskProgress, modifier) {
        InkMiscCourtyardLayer(base, termIndex, size)
    }
}

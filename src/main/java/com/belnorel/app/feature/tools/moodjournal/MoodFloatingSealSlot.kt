package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.animateValueAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp
import com.belnorel.app.design.LocalReduceMotion
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.feature.mindtrace.data.MoodCause

/** 焦点区的浮动印章：按 idx 取位点（经 [clamp] 收进 width / minY 范围），以弹簧动画移过去；
 *  idx 为 1 时向右漂，否则向左，减弱动效时不漂。 */
internal fun MoodFloatingSealSlot(
    idx: Int,
    slots: List<Offset>,
    cause: MoodCause,
    width: Float,
    minY: Float,
): @Composable AnimatedVisibilityScope.() -> Unit = {
    val side = maxOf(idx, 0)
    val pos by animateValueAsState(
        targetValue = clamp(width, minY, slots[side]),
        typeConverter = TwoWayConverter(
            convertToVector = { AnimationVector2D(it.x, it.y) },
            convertFromVector = { Offset(it.v1, it.v2) },
        ),
        animationSpec = SwiftUIAnimation.spring(0.45f, 0.7f),
        label = "sealPos",
    )
    MoodSealTile(
        cause.seal,
        Modifier.positionCenter(Dp(pos.x), Dp(pos.y)),
        if (side == 1) 3f else -3f,
        !LocalReduceMotion.current,
        side * 0.5,
    )
}

/** Keeps a seal 30 from either side of [width] and no higher than [minY], as the scene does. */
private fun clamp(width: Float, minY: Float, offset: Offset): Offset = Offset(
    x = offset.x.coerceIn(30f, width - 30f),
    y = maxOf(offset.y, minY),
)

package com.belnorel.app.feature.biography.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.feature.biography.BiographyDraft

private val cream = hex("FFF3E6")

@Composable
private fun Seals(
    pillars: List<BiographyDraft.Pillar>,
    steps: Int,
    unknownHour: Boolean,
    rail: Dp,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed 54dp height matches the seal height, so the label lines up with the seals.
        Box(Modifier.width(rail).height(54.dp), contentAlignment = Alignment.CenterStart) {
            Text("八字", color = BiographyStyle.vermilion, style = TodayType.serifFixed(11f, true))
        }
        pillars.forEachIndexed { i, p ->
            val day = p.position == "日"
            // Seal i appears once steps > i, so steps = 2 reveals the first two seals. A damping
            // ratio below 1 lets the spring overshoot, which gives the stamp a bounce.
            val alpha by animateFloatAsState(
                targetValue = if (i < steps) 1f else 0f,
                animationSpec = spring(dampingRatio = 0.55f, stiffness = 385f),
                label = "sealAlpha",
            )
            val scale by animateFloatAsState(
                targetValue = if (i < steps) 1f else 1.5f,
                animationSpec = spring(dampingRatio = 0.55f, stiffness = 385f),
                label = "sealScale",
            )
            // Equal weights split the row evenly, and the pending column shares it too, so 3
            // pillars plus the pending seal make four equal columns.
            Column(
                Modifier
                    .weight(1f)
                    .alpha(alpha)
                    .scale(scale),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Even and odd seals tilt 2 degrees in opposite directions.
                Column(
                    Modifier
                        .rotate(if (i % 2 == 0) -2f else 2f)
                        .size(38.dp, 54.dp)
                        .background(
                            BiographyStyle.vermilion.copy(alpha = 0.92f),
                            ContinuousRoundedRectShape(3.dp),
                        )
                        .border(0.8.dp, cream.copy(alpha = 0.35f), ContinuousRoundedRectShape(3.dp))
                        .padding(2.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(p.gan, color = cream, style = TodayType.serifFixed(17f, true))
                    Text(p.zhi, color = cream, style = TodayType.serifFixed(17f, true))
                }
                Text(
                    "${p.position}柱",
                    color = if (day) BiographyStyle.vermilion else BiographyStyle.ink3,
                    style = TodayType.serif(10f),
                )
            }
        }
        if (unknownHour) {
            // The pending hour seal counts as the step after the last pillar. It shows only once
            // steps exceeds pillars.size, so with 3 pillars it appears at steps = 4.
            val alpha by animateFloatAsState(
                targetValue = if (pillars.size < steps) 1f else 0f,
                animationSpec = spring(dampingRatio = 0.55f, stiffness = 385f),
                label = "pendAlpha",
            )
            // This is the exact complement of the alpha condition, so the seal shrinks from 1.5 to
            // 1 as it fades in, matching the pillar seals.
            val scale by animateFloatAsState(
                targetValue = if (pillars.size >= steps) 1.5f else 1f,
                animationSpec = spring(dampingRatio = 0.55f, stiffness = 385f),
                label = "pendScale",
            )
            Column(
                Modifier
                    .weight(1f)
                    .alpha(alpha)
                    .scale(scale),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    Modifier.size(38.dp, 54.dp).androidDashedBorder(BiographyStyle.vermilion.copy(alpha = .45f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("未定", color = BiographyStyle.vermilion.copy(alpha = .6f), style = TodayType.serifFixed(11f))
                }
                Text("时柱", color = BiographyStyle.ink3, style = TodayType.serif(10f))
            }
        }
    }
}

// Dashed 1dp rounded outline drawn inside the bounds.
private fun Modifier.androidDashedBorder(color: Color): Modifier = drawBehind {
    // Inset by half the stroke width so the whole stroke stays inside the bounds. Centered on the
    // edge, half of it would fall outside the box.
    val w = 1.dp.toPx()
    drawRoundRect(
        color = color,
        topLeft = Offset(w / 2, w / 2),
        size = Size(size.width - w, size.height - w),
        cornerRadius = CornerRadius(3.dp.toPx()),
        style = Stroke(
            width = w,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(3.dp.toPx(), 3.dp.toPx())),
        ),
    )
}

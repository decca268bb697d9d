package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.black
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.sansStyle

// The plum dial of the wish-oracle stage: a tilted face with eight trigram markings,
// two animated plums and, once landed, the third value of the cast.
@Composable
fun WishOraclePlumDialView(
    diameter: Dp,
    phase: WishOracleStagePhase,
    // (upper, lower, moving): the first two set the plum angles once landed, the third is shown.
    plums: Triple<Int, Int, Int>?,
    reduceMotion: Boolean,
) {
    val trigrams = listOf("☰", "☱", "☲", "☳", "☴", "☵", "☶", "☷")
    val r = diameter * 1f
    val landed = phase == WishOracleStagePhase.Landed
    val k = phase.step
    val casting = phase.isCasting && !reduceMotion
    // cameraDistance is in pixels, so the density read here scales it and keeps the perspective of
    // the 46° tilt alike across screens.
    val pixelDensity = LocalDensity.current.density

    // Landed plums point at their trigram (45° per step); while casting they spin with the step.
    val upperTarget = if (landed) ((plums?.first ?: 1) - 1) * 45f else if (casting) k * 300f else 0f
    // Value n points at trigram n−1, so 1 is the top marking and a null cast rests both plums
    // there. While casting, the plums spin in opposite directions; at step 3 the targets are 900°
    // and −660°. With reduceMotion they stay at 0°.
    val lowerTarget = if (landed) ((plums?.second ?: 1) - 1) * 45f else if (casting) -k * 220f else 0f
    val upperAngle by animateFloatAsState(upperTarget, SwiftUIAnimation.spring(0.7f, 0.72f), label = "plumUpper")
    val lowerAngle by animateFloatAsState(lowerTarget, SwiftUIAnimation.spring(0.6f, 0.7f), label = "plumLower")

    // Shifts the tilted dial down by 30% of its size, e.g. 60dp for a 200dp dial.
    Box(modifier = Modifier.size(r).offset(y = r * 0.3f)
        // The single 3D tilt is applied to the whole dial, so both plums, the plane
        // and the markings share one rotationX.
        .graphicsLayer { rotationX = 46f; cameraDistance = pixelDensity * 12f }, contentAlignment = Alignment.Center) {
        // Dial face.
        Box(modifier = Modifier.size(r).iosShadow(black(0.2f), 6.dp, 0.dp, 4.dp, androidx.compose.foundation.shape.CircleShape).background(Brush.verticalGradient(listOf(hex("F1E7D3"), hex("D9CAAE"))), shape = androidx.compose.foundation.shape.CircleShape))
        Box(modifier = Modifier.size(r).padding(r * 0.03f).border(1.dp, hex("8C7752", 0.5f), androidx.compose.foundation.shape.CircleShape))
        // The inner ring has radius 0.24r and the outer one 0.47r, so markings at 0.395r sit
        // between them.
        Box(modifier = Modifier.size(r).padding(r * 0.26f).border(0.8.dp, hex("8C7752", 0.35f), androidx.compose.foundation.shape.CircleShape))
        // Eight trigram markings.
        for (i in 0 until 8) {
            // Each marking is rotated by the same 45° step the plums use, so a landed plum points
            // at its trigram.
            Box(modifier = Modifier.size(r).graphicsLayer { rotationZ = i * 45f }, contentAlignment = Alignment.Center) {
                Text(trigrams[i], modifier = Modifier.offset(y = -r * 0.395f), color = hex("4A3D2A"), softWrap = false, maxLines = 1, style = sansStyle(r.value * 0.11f))
            }
        }
        // Upper moving plum.
        Box(modifier = Modifier.size(r).graphicsLayer { rotationZ = upperAngle }, contentAlignment = Alignment.Center) {
            // Offsetting by half the bar's height puts one end on the pivot, so the bar turns
            // about the centre.
            Box(modifier = Modifier.offset(y = -r * 0.17f).size(width = r * 0.035f, height = r * 0.34f).background(BiographyStyle.vermilion, RoundedCornerShape(50)))
        }
        // Lower moving plum.
        Box(modifier = Modifier.size(r).graphicsLayer { rotationZ = lowerAngle }, contentAlignment = Alignment.Center) {
            Box(modifier = Modifier.offset(y = -r * 0.1f).size(r * 0.03f, r * 0.2f).background(hex("3A3550"), RoundedCornerShape(50)))
        }
        // Pivot.
        Box(modifier = Modifier.size(r * 0.07f).background(hex("4A3D2A"), androidx.compose.foundation.shape.CircleShape))
        // Once landed, the third value is shown in vermilion.
        if (landed && plums != null) { Text(plums.third.toString(), modifier = Modifier.offset(y = r * 0.17f), color = BiographyStyle.vermilion, softWrap = false, maxLines = 1, style = TodayType.serifFixed(r.value * 0.1f, true)) }
    }
}

package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.support.androidSemantics
import com.belnorel.app.shared.SFSymbolIcon

@Composable
fun CompassGuideSheet(
    reference: DirectionCompassReference,
    expanded: Boolean,
    onToggle: () -> Unit,
) {
    // The chevron turns 180° when expanded, with the same 280 ms ease as the expand and shrink, so
    // the arrow and the content move together.
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(280, easing = easeInOut),
        label = "guideChevron",
    )
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // The whole title row is the tap target. The spoken label names the action a tap will
        // take, so it flips with `expanded`.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .plainClickable(onClick = onToggle)
                .androidSemantics("怎么量得准，${if (expanded) "收起" else "展开"}"),
        ) {
            CompassSectionTitle("怎么量得准") {
                Box(Modifier.rotate(chevronRotation)) {
                    SFSymbolIcon(
                        "chevron.down",
                        11.dp,
                        BiographyStyle.ink3,
                        weight = FontWeight.SemiBold,
                    )
                }
            }
        }
        // Fade-in waits 140 ms, so the text appears only once the 280 ms expansion is half done.
        // Fade-out takes 100 ms, so the text is gone before the height finishes shrinking.
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(
                animationSpec = tween(280, easing = easeInOut),
            ) + fadeIn(tween(200, delayMillis = 140, easing = easeOut)),
            exit = shrinkVertically(
                animationSpec = tween(280, easing = easeInOut),
            ) + fadeOut(tween(100)),
        ) {
            // The fixed indoor/outdoor tip is always listed last, and it still shows when
            // `calibrationTips` is empty.
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                (reference.calibrationTips + "屋里屋外各量一次，更稳。").forEach { tip ->
                    CompassTipLine(CompassPageText.keepTail(tip, 5))
                }
                CompassParagraph(
                    text = reference.privacyNotice,
                    fontSize = 12f,
                    color = BiographyStyle.ink3,
                    lineSpacing = 3f,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

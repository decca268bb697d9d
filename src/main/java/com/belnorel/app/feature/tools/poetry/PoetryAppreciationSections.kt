package com.belnorel.app.feature.tools.poetry

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.ink.InkTopBarCapsuleButton

private const val COLLAPSED_LINE_COUNT = 6
private val poemMarks = setOf('，', '。', '！', '？', '；', '、', '：', ',', '.', '!', '?', ';')

@Composable
fun PoetryTopBar(
    scrim: Float,
    showBackToToday: Boolean,
    onDismiss: () -> Unit,
    onBackToToday: () -> Unit,
) {
    val insets = LocalAppSafeInsets.current
    // The box spans the status-bar inset plus the bar height, so the top bar reaches the screen
    // edge while the row below is padded down to sit under the inset.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(insets.top + AppTopBarMetrics.height),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = insets.top)
                .height(AppTopBarMetrics.height)
                .padding(horizontal = AppTopBarMetrics.horizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Buttons switch to their solid look once the scrim is mostly opaque.
            InkTopBarBackButton(onDismiss, solid = scrim > 0.5f)
            // The title fades in with the scrim; at zero alpha it is invisible but still takes its
            // width in the row.
            Text(
                "诗词鉴赏",
                modifier = Modifier.alpha(scrim),
                color = BiographyStyle.ink,
                style = TodayType.serif(17f, true),
            )
            // The weighted spacer pushes the capsule button to the trailing edge.
            Box(Modifier.weight(1f))
            AnimatedVisibility(
                visible = showBackToToday,
                enter = fadeIn(tween(250, easing = easeInOut)),
                exit = fadeOut(tween(250, easing = easeInOut)),
            ) {
                // Uses the same 0.5 scrim threshold as the back button so both switch to solid
                // together.
                InkTopBarCapsuleButton(
                    "回到今天这首",
                    onBackToToday,
                    solid = scrim > 0.5f,
                ) { }
            }
        }
    }
}

package com.belnorel.app.feature.startup

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AnimatedFloatValue
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.EaseInOut
import com.belnorel.app.design.LocalReduceMotion
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.mindtrace.ui.MoodPressureDial
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.ink.InkMiscLaunchCardBackground
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

private val launchHeroWidth = Dp(300f)

@Composable
private fun LaunchGlass(cornerRadius: Dp = Dp(26f), content: @Composable () -> Unit) {
    // The same shape drives the shadow and the clip. The shadow comes before the clip so it can
    // draw outside the clipped corners.
    val shape = ContinuousRoundedRectShape(cornerRadius)
    Box(
        modifier = Modifier
            .iosShadow(
                hex("2B2723", 0.14f),
                Dp(22f),
                Dp(0f),
                Dp(12f),
                shape
            )
            .clip(shape)
    ) {
        // matchParentSize lets the content set the card's size. The background is emitted first,
        // so it sits beneath the content.
        InkMiscLaunchCardBackground(
            Modifier.matchParentSize(),
            cornerRadius
        )
        content()
    }
}

@Composable
private fun LaunchHeroKicker(text: String) {
    Text(
        text,
        color = TodayPalette.seal,
        style = TodayType.serif(11f, true).copy(letterSpacing = 2.sp)
    )
}

@Composable
fun LaunchHeroMood(isActive: Boolean) {
    val reduceMotion = LocalReduceMotion.current
    val scope = rememberCoroutineScope()
    // Starts at 3f, the last entry in the cycle, so one full pass of targets ends where it began.
    // With reduced motion it stays at 3f.
    val value = remember { AnimatedFloatValue(3f, scope) }
    // Rounded to the nearest step, so 3.6 shows as 4 while a spring is still in flight.
    val level = MoodLevel.clamping(value.value.roundToInt())

    // Cycles the dial through sample moods while active, unless motion is reduced.
    LaunchedEffect(isActive) {
        // reduceMotion is not an effect key, so changing it does not restart the effect.
        if (!isActive || reduceMotion) return@LaunchedEffect
        val targets = listOf(4f, 2f, 5f, 3f)
        var index = 0
        // The loop ends only when the effect is cancelled, on a key change or when leaving
        // composition. delay is where that cancellation takes effect.
        while (isActive) {
            delay(1900L)
            value.animateTo(targets[index % targets.size], SwiftUIAnimation.spring(0.6f, 0.75f))
            index++
        }
    }

    LaunchGlass {
        Column(
            modifier = Modifier
                .width(launchHeroWidth)
                .padding(vertical = Dp(22f)),
            verticalArrangement = Arrangement.spacedBy(Dp(8f)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            LaunchHeroKicker("\u4eca\u65e5\u5fc3\u60c5")
            MoodPressureDial(
                value.value.toDouble(),
                { newValue -> value.snapTo(newValue.toFloat()) },
                Modifier
                    .fillMaxWidth()
                    .height(Dp(150f))
                    .padding(horizontal = Dp(20f))
                    .padding(top = Dp(4f))
            )
            // Keyed on the rounded level rather than the raw value, so it fades only when the
            // whole step changes.
            Crossfade(
                targetState = level,
                animationSpec = tween(250, easing = EaseInOut),
                label = "moodLevel"
            ) { mood ->
                Text(mood.toString())
            }
        }
    }
}

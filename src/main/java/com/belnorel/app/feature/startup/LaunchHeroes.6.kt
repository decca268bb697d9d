package com.belnorel.app.feature.startup

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.LocalReduceMotion
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.centeredStroke
import com.belnorel.app.design.hex
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import kotlinx.coroutines.delay

// ── Hero: 我的 ―― 一纸印章盖在「不用登录」上 ───────────────

private val launchHeroWidth: Dp = 300.dp

@Composable
fun LaunchHeroMine(isActive: Boolean) {
    val reduceMotion = LocalReduceMotion.current
    val stamped = remember { Animatable(0f) }
    val rows = remember { listOf(
        Triple(MineSymbol.PersonCropCircle, "我的档案", "自己与家人"),
        Triple(MineSymbol.Calendar, "记下的日子", "要紧的日子都在"),
        Triple(MineSymbol.MoonStars, "心事与梦", "只留在这里"),
        Triple(MineSymbol.Headphones, "收听", "听过的、收藏的"),
    ) }

    // Restarts whenever isActive changes, which cancels any pending delay or spring. The snap to 0
    // runs first so a hero that goes inactive is reset and stamps again on its next activation.
    LaunchedEffect(isActive) {
        stamped.snapTo(0f)
        if (!isActive || reduceMotion) return@LaunchedEffect
        // The stamp lands 500 ms after the hero becomes active.
        delay(500)
        stamped.animateTo(1f, SwiftUIAnimation.spring(0.38f, 0.55f))
    }
    // The stamp is drawn from this value rather than from stamped directly, so reduced motion
    // still shows it fully placed.
    val stampProgress = if (reduceMotion) 1f else stamped.value

    LaunchGlass {
        Box(Modifier.width(launchHeroWidth), contentAlignment = Alignment.TopStart) {
            Column(Modifier.width(launchHeroWidth).padding(horizontal = 18.dp, vertical = 20.dp)) {
                Box(Modifier.padding(bottom = 12.dp)) { LaunchHeroKicker("一生的手卷") }
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    rows.forEach { (symbol, title, subtitle) ->
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .background(Color.White.copy(alpha = 0.7f), ContinuousRoundedRectShape(12.dp))
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(Modifier.size(34.dp).background(hex("EFE8DA"), CircleShape), contentAlignment = Alignment.Center) {
                                MineSymbolIcon(symbol, TodayPalette.ink2, 15.dp)
                            }
                            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                Text(title, color = TodayPalette.ink, style = TodayType.serif(15.0f, bold = true))
                                Text(subtitle, color = TodayPalette.ink3, style = TodayType.serif(11.0f))
                            }
                            // Alpha is 0.28 of the palette ink's own alpha, not an absolute value.
                            InkGlyph(kind = InkGlyphKind.Forward, size = 11.dp, color = TodayPalette.ink.copy(alpha = 0.28f * TodayPalette.ink.alpha))
                        }
                    }
                }
                // Adds empty height under the rows, where the bottom-end stamp sits.
                Spacer(Modifier.height(40.dp))
            }

            // 「不用登录」纸印
            val stampModifier = Modifier.align(Alignment.BottomEnd).padding(end = 18.dp, bottom = 16.dp)
                .graphicsLayer {
                    // Scale runs from 2.2 at progress 0 down to 1.0 at progress 1. If the spring
                    // overshoots past 1, the scale dips just under 1 before settling.
                    rotationZ = -8f; val s = 2.2f - 1.2f * stampProgress
                    // The spring can overshoot past 1, so alpha is clamped to 0..1.
                    scaleX = s; scaleY = s; alpha = stampProgress.coerceIn(0f, 1f)
                }
                .size(54.dp)
                .background(TodayPalette.seal.copy(alpha = 0.08f), ContinuousRoundedRectShape(Dp(4.0f)))
            // The stroke is chained after the graphicsLayer, so it rotates, scales and fades
            // together with the stamp.
            Column(
                modifier = stampModifier.centeredStroke(shape = ContinuousRoundedRectShape(Dp(4.0f)), color = TodayPalette.seal.copy(alpha = 0.9f), width = 1.6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text("不用", style = TodayType.serif(14.0f, bold = true).copy(letterSpacing = 2.sp), color = TodayPalette.seal)
                Text("登录", style = TodayType.serif(14.0f, bold = true).copy(letterSpacing = 2.sp), color = TodayPalette.seal)
            }
        }
    }
}

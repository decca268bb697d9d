package com.belnorel.app.feature.startup

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.localReduceMotion
import com.belnorel.app.feature.today.model.TodayPalette
import java.time.LocalDate
import kotlinx.coroutines.delay

/** 先把将来的日子浮出来:一条"今天"标记 + 逐行浮现的提前行 + 一行空位提示。 */
@Composable
fun LaunchHeroAhead(isActive: Boolean, now: LocalDate = LocalDate.now()) {
    // With reduced motion the tweens take 0 ms, so everything snaps in, but still after the 200 ms
    // delay.
    val reduce = localReduceMotion.current
    // Rows are rebuilt only when now changes.
    val rows = remember(now) { makeAheadRows(now) }
    var shown by remember { mutableStateOf(false) }
    // Keyed on isActive, so each activation replays the fade-in. Resetting shown first hides the
    // rows again when the hero goes inactive.
    LaunchedEffect(isActive) {
        shown = false
        if (!isActive) return@LaunchedEffect
        delay(200)
        shown = true
    }
    LaunchGlass {
        Column(
            modifier = Modifier.width(launchHeroWidth).padding(horizontal = 24.dp, vertical = 22.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(modifier = Modifier.padding(bottom = 14.dp), contentAlignment = Alignment.TopStart) {
                LaunchHeroKicker("往前看")
            }
            // 第一行恒为"今天"标记
            AheadMarker("今天", null, true)
            // Rows are staggered by 150 ms × (i + 1) after the 200 ms start. For example, row 0
            // starts at 150 ms and row 2 at 450 ms, each running 500 ms.
            rows.forEachIndexed { i, row ->
                val target by animateFloatAsState(
                    targetValue = if (shown) 1f else 0f,
                    animationSpec = if (reduce) tween(0)
                    else tween(500, 150 * (i + 1), easeOut),
                    label = "aheadRow",
                )
                // As target goes from 0 to 1, each row fades in and rises 10dp into place. A days
                // value of zero or less shows "今天" instead of a count.
                Box(
                    modifier = Modifier.graphicsLayer { alpha = target; translationY = (1f - target) * 10.dp.toPx() },
                    contentAlignment = Alignment.TopStart,
                ) { AheadMarker(row.name, row.kind to if (row.days <= 0) "今天" else "还有 ${row.days} 天", false) }
            }
            // 1dp 虚线圆 + "+ 把要紧的日子记在这里"
            val emptyT by animateFloatAsState(
                targetValue = if (shown) 1f else 0f,
                animationSpec = if (reduce) tween(0) else tween(500, 700, easeOut),
                label = "aheadEmpty",
            )
            // The hint fades in on its own 700 ms delay.
            Row(
                modifier = Modifier.padding(top = 2.dp).alpha(emptyT),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(modifier = Modifier.width(20.dp), contentAlignment = Alignment.Center) {
                    Canvas(modifier = Modifier.size(10.dp)) {
                        val strokePx = 1.dp.toPx()
                        // The radius is half the 10dp canvas, so 5dp. Dashes are 2dp drawn and 3dp
                        // skipped.
                        drawCircle(
                            color = TodayPalette.ink.copy(alpha = TodayPalette.ink.alpha * 0.4f),
                            radius = size.minDimension / 2f,
                            style = Stroke(width = strokePx, pathEffect = PathEffect.dashPathEffect(floatArrayOf(2.dp.toPx(), 3.dp.toPx()))),
                        )
                    }
                }
                Text("＋ 把要紧的日子记在这里", color = TodayPalette.ink3, style = TodayType.serif(13f))
            }
        }
    }
}

private val launchHeroWidth = 300.dp

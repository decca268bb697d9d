/*
 * Renders a look-back sheet for choosing an earlier day and showing that day's card, plus a
 * preview note with a button that leads to profile creation. Selection flows one way: a chip click
 * writes the point's dayKey into m.lookBackChoice, and on recomposition r.openedLookBack resolves
 * the opened point from the points and that choice, which drives both chip highlighting and the
 * card shown. The sheet enters through animateFold, which plays a short unfold, fade and slide
 * once on first composition.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.data.MindTraceLookBack
import com.belnorel.app.feature.mindtrace.data.MindTraceReader
import com.belnorel.app.feature.mindtrace.data.MindTraceText
import kotlinx.coroutines.launch

@Composable
internal fun LookBackSheet(
    m: MindTracePageModel,
    r: MindTraceReader,
) {
    val points = r.lookBackPoints
    // opened may be null, in which case the explanatory fallback text below replaces the title and
    // card.
    val opened = r.openedLookBack(points, m.lookBackChoice)
    Sheet(Modifier.animateFold()) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            BiographyKicker(4, "翻回去")
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Chips with no content are still listed but disabled, and a chip counts as
                // selected when its dayKey equals the opened point's dayKey.
                points.forEach { point: MindTraceLookBack ->
                    MoodWordChip(
                        text = point.chip,
                        selected = opened?.dayKey == point.dayKey,
                        disabled = !point.hasContent,
                        onClick = {
                            m.lookBackChoice = point.dayKey
                        },
                    )
                }
            }
            opened?.let { point ->
                MtText(
                    point.title,
                    style = TodayType.serifFixed(12f, true),
                    color = BiographyStyle.ink2,
                )
                // Keying on dayKey gives each day fresh FoldReveal state, so switching chips
                // replays the reveal instead of reusing the previous day's state.
                key(point.dayKey) {
                    FoldReveal {
                        // The call returns a composable that is then invoked here with the
                        // trailing ().
                        LookBackSheetDayCardContent(point, r, m)()
                    }
                }
                MtText(
                    MindTraceText.tidy("翻一页旧的，是为了看见那天的自己；不比较，也不用追。"),
                    TodayType.serif(12f),
                    BiographyStyle.ink3,
                    Modifier.fillMaxWidth(),
                    3f,
                )
            } ?: run {
                MtText(
                    MindTraceText.tidy(
                        "还没有可以翻回去的一页。记上几天心情、在院子里留几处印，过些日子这里会摆出昨天、上周今天、两周前、一个月前的那一页；满一年，「去年今天」也会亮起来。亮着的签才点得开。",
                    ),
                    TodayType.serif(13f),
                    BiographyStyle.ink2,
                    Modifier.fillMaxWidth(),
                    4f,
                )
            }
        }
    }
}

@Composable
internal fun PreviewNote(m: MindTracePageModel) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        MtText(
            MindTraceText.tidy(
                "这一页的画和「日书说」是示例档案「${m.profile.name}」的，只是摆个样子，不会拿来和你记的对照。你记的心情先放在这台手机里；建了自己的档案，会自动归到最早的那一份，天才是自己的，印也才记在自己名下。",
            ),
            TodayType.serif(13f),
            BiographyStyle.ink2,
            Modifier.fillMaxWidth(),
            3f,
        )
        // The click event name is recorded before onCreateProfile is called.
        BiographySealButton(
            title = "建一份自己的档案",
            icon = MindTraceSfSymbol.plus,
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                m.click("preview_note_create_profile")
                m.onCreateProfile()
            },
        )
    }
}

/**
 * composed gives each use of this modifier its own remembered Animatables. LaunchedEffect(Unit)
 * starts only when the modifier enters composition, so the animation plays on first appearance and
 * not on later recompositions.
 */
internal fun Modifier.animateFold(): Modifier = composed {
    val height = remember { Animatable(FOLD_CLOSED) }
    val fade = remember { Animatable(0f) }
    val y = remember { Animatable(-6f) }
    LaunchedEffect(Unit) {
        // The three animations run in parallel. The fade finishes at 180 ms, while the scale and
        // slide both end at 240 ms.
        launch { height.animateTo(FOLD_OPEN, tween(240, easing = iosEase)) }
        launch { fade.animateTo(1f, tween(180, easing = iosEase)) }
        launch { y.animateTo(0f, tween(240, easing = iosEase)) }
    }
    // Animated values are read inside the layer block, so each frame updates the layer's drawing
    // without recomposing the content.
    graphicsLayer {
        scaleY = height.value
        // The origin is pinned to the top centre, so scaling from 0.90 to 1.00 grows the sheet
        // downward from its top edge.
        transformOrigin = TransformOrigin(0.5f, 0f)
        alpha = fade.value
        // Starts 6 px above the resting position and settles to 0.
        translationY = y.value
    }
}

private const val FOLD_OPEN = 1.00f

/**
 * This is the starting vertical scale, meaning the sheet begins at 90% of its height.
 */
private const val FOLD_CLOSED = 0.90f

// Cubic ease-out curve.
private val iosEase = Easing { p ->
    val q = 1f - p
    // For example, at p = 0.5, q is 0.5 and the result is 1 − 0.125 = 0.875. Most of the movement
    // happens early in the animation.
    1f - q * q * q
}

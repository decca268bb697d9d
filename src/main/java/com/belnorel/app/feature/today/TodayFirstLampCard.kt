/*
 * Shows a hero card that plays a short reveal after a mood is recorded. A lamp picture for the
 * given MoodLevel lights up, then a headline and subline chosen by that level fade in, then a row
 * of follow-up actions appears. Two flags, lampLit and asksShown, drive the reveal: one launched
 * effect flips them in order, and four float animations turn each flag into an alpha and a
 * vertical offset applied through graphicsLayer. The level also picks the glow colour, and
 * LocalTodayReduceMotion cuts every delay and tween to zero.
 */
package com.belnorel.app.feature.today

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.mindtrace.calendar.moodYearGridTint
import com.belnorel.app.feature.mindtrace.data.MoodLevel
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.support.LocalTodayReduceMotion
import com.belnorel.app.feature.today.support.MinScaleText
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight
import kotlinx.coroutines.delay

@Composable
internal fun TodayFirstLampCard(
    level: MoodLevel,
    tone: TodayTone,
    onLampClick: () -> Unit,
    onCreateProfileClick: () -> Unit,
    onFirstClick: () -> Unit,
) {
    // This is read on every composition, but the effect below is keyed on Unit, so only the value
    // seen on first composition decides whether the timed sequence runs.
    val reduceMotion = LocalTodayReduceMotion.current
    // remember keeps both flags only while this card stays in composition; a card that leaves and
    // comes back starts dark and replays the sequence.
    var lampLit by remember { mutableStateOf(false) }
    var asksShown by remember { mutableStateOf(false) }

    // The tint comes from moodYearGridTint for the level's rawValue and is used only as the glow
    // colour below.
    val accent = moodYearGridTint(level.rawValue)
    // This when has no else branch and is used as a value, so it covers every MoodLevel; adding a
    // level stops this and the sub text below from compiling until a line is added for it.
    val headline = when (level) {
        MoodLevel.low -> "这盏灯，陪你亮着"
        MoodLevel.dim -> "这盏灯，替你亮着"
        MoodLevel.flat -> "平常心，也是福气"
        MoodLevel.fair -> "还不错，真好"
        MoodLevel.bright -> "亮堂堂的一天"
    }
    val sub = when (level) {
        MoodLevel.low -> "不好过的日子，不用硬撑。肯记下来，就已经很勇敢了。"
        MoodLevel.dim -> "有些事压着也没关系。慢慢来，灯会一直亮着。"
        MoodLevel.flat -> "愿你今天稳稳当当，岁月无波，万事安好。"
        MoodLevel.fair -> "愿这份松快，一路都跟着你。"
        MoodLevel.bright -> "愿好心情常伴着你，把往后的日子也照亮。"
    }

    // Lights the lamp, then reveals the asks; with reduced motion both happen at once.
    LaunchedEffect(Unit) {
        // With reduced motion the success haptic still fires, and both flags flip in the same
        // frame, so the text and the action row appear together with no wait.
        if (reduceMotion) {
            Haptics.notification(Haptics.Notification.Success)
            lampLit = true
            asksShown = true
            return@LaunchedEffect
        }
        // Without reduced motion the card stays dark for 900 ms. The haptic fires and the lamp
        // lights at 900 ms, and the headline is fully faded in by 1500 ms. The action row starts
        // at 1800 ms and finishes at 2250 ms.
        delay(900)
        Haptics.notification(Haptics.Notification.Success)
        lampLit = true
        delay(900)
        asksShown = true
    }

    // animateFloatAsState starts at its first target, so the text begins at alpha 0. A 600 ms
    // tween, or 0 ms with reduced motion, raises it to 1 once lampLit turns true.
    val textAlpha by animateFloatAsState(
        targetValue = if (lampLit) 1f else 0f,
        animationSpec = tween(
            durationMillis = if (reduceMotion) 0 else 600,
            easing = easeOut,
        ),
        label = "lampText",
    )
    val asksAlpha by animateFloatAsState(
        targetValue = if (asksShown) 1f else 0f,
        animationSpec = tween(
            durationMillis = if (reduceMotion) 0 else 450,
            easing = easeOut,
        ),
        label = "lampAsks",
    )
    // With reduced motion the first target is already 0, so the text never slides. Otherwise it
    // starts 6 dp low and rises into place when lampLit turns true.
    val textOffset by animateFloatAsState(
        targetValue = if (lampLit || reduceMotion) 0f else 6f,
        animationSpec = tween(
            durationMillis = if (reduceMotion) 0 else 600,
            easing = easeOut,
        ),
        label = "lampTextOffset",
    )
    // This works like textOffset, but follows asksShown and uses a shorter 450 ms tween for the
    // action row.
    val asksOffset by animateFloatAsState(
        targetValue = if (asksShown || reduceMotion) 0f else 6f,
        animationSpec = tween(
            durationMillis = if (reduceMotion) 0 else 450,
            easing = easeOut,
        ),
        label = "lampAsksOffset",
    )

    // The glow's opacity switches from 0 to 0.3 in the same recomposition that lights the lamp.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .todayOnePaper(
                tint = TodayOneThingCandidate.Tint.warm,
                isHero = true,
            )
            .todayCardGlow(
                color = accent,
                opacity = if (lampLit) 0.3f else 0f,
                atTop = true,
                size = Size(280f, 150f),
                blur = 44f,
                yOffset = 10f,
            )
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The description includes the level's word, so the mood is announced from the picture
        // itself; mergeDescendants = false keeps it apart from the text nodes.
        TodayFirstLampArt(
            level = level,
            lit = lampLit,
            reduceMotion = reduceMotion,
            modifier = Modifier
                .fillMaxWidth()
                .height(124.dp)
                .semantics(mergeDescendants = false) {
                    contentDescription = ChineseScript.display(
                        "一盏河灯亮了，是今天的心情：${level.word}",
                    )
                },
        )

        // ——— Aha: text reveals after the lamp lights (600ms ease-out) ———
        Column(
            modifier = Modifier
                .padding(top = 4.dp)
                .graphicsLayer {
                    alpha = textAlpha
                    // The offset is converted from dp to pixels inside the layer block, so the
                    // 6-unit slide scales with screen density; reading the animated values here
                    // only updates the layer.
                    translationY = textOffset.dp.toPx()
                },
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            MinScaleText(
                text = headline,
                style = TodayType.serif(18f, bold = true).copy(
                    color = tone.ink,
                    textAlign = TextAlign.Center,
                ),
                minScale = 0.8f,
            )
            // The subline is limited to two lines, so a long subline cannot push the action row
            // further down the card.
            Text(
                text = sub,
                style = TodayType.serif(14f).withLineSpacing(4f).copy(
                    textAlign = TextAlign.Center,
                ),
                color = tone.ink2,
                maxLines = 2,
            )
        }

        // ——— Ask: delayed reveal ———
        Column(
            modifier = Modifier
                .padding(top = 14.dp)
                .graphicsLayer {
                    alpha = asksAlpha
                    translationY = asksOffset.dp.toPx()
                },
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each action calls its callback first and then sets asksShown. graphicsLayer alpha
            // does not block input, so a tap during the 1800 ms wait still reaches the button and
            // makes the row appear at once.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Primary: create a profile.
                TodayCreateProfileButton(
                    title = "建档，生成小传",
                    modifier = Modifier.weight(1f),
                    onClick = {
                        onCreateProfileClick()
                        asksShown = true
                    },
                )
                // Secondary: look around first.
                OutlineButton(
                    title = "先逛逛",
                    width = 84.dp,
                    tone = tone,
                    onClick = {
                        onFirstClick()
                        asksShown = true
                    },
                )
            }

            // Tertiary: jot down the reason + one-liner.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(30.dp)
                    .pressable {
                        // The whole 30 dp row is the tap target, not just the label. It follows
                        // the same callback-then-reveal order as the two buttons.
                        onLampClick()
                        asksShown = true
                    }
                    .semantics(mergeDescendants = false) {
                        // The announced label uses the same words as the visible text, without the
                        // separator dot.
                        contentDescription = ChineseScript.display("已记入心迹，补上原因和一句话")
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "已记入心迹 · 补上原因和一句话",
                    style = TodayType.serif(12f),
                    color = tone.ink3,
                    maxLines = 1,
                )
                Spacer(Modifier.width(4.dp))
                // A trailing forward glyph in the label's ink3 colour sits after the 4 dp gap and
                // ends the row.
                InkGlyph(
                    InkGlyphKind.Forward,
                    iconSize = 8.dp,
                    weight = InkGlyphWeight.Bold,
                    color = tone.ink3,
                )
            }
        }
    }

}

/*
 * Builds the opening screen of the ask chat: a drawn pet avatar, a greeting, and a list of
 * tappable starter questions. askSelectedPetKind reads the stored pet choice, and AskPetAvatar
 * uses it to pick a tint and a portrait. AskChatWelcome owns the batch offset and the blink flag,
 * and passes both down to AskQuestionList, which draws each question through AskQuestionRow.
 * Tapping a row fires a haptic, logs a click and hands the question text to onSend. Shuffling adds
 * 4 to the batch offset, which moves the starter window and changes the list's animation key, so
 * the rows cross-fade.
 */
package com.belnorel.app.feature.ask.chat

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.pressable
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.ask.AskCard
import com.belnorel.app.feature.ask.AskCardDetail
import com.belnorel.app.feature.ask.AskChatCatalog
import com.belnorel.app.feature.ask.AskSymbol
import com.belnorel.app.feature.mindtrace.pet.MindTracePetKind
import com.belnorel.app.feature.mindtrace.pet.MindTracePetMood
import com.belnorel.app.feature.mindtrace.pet.drawMindTracePetPortrait
import com.belnorel.app.shared.rememberReduceMotion
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * Falls back to dog in two cases: when the "mindtrace.previewPet" preference is null or empty, and
 * when it holds a raw value that matches no kind. The caller does not remember the result, so the
 * preference is read again each time AskPetAvatar recomposes.
 */
fun askSelectedPetKind(): MindTracePetKind {
    val raw = (AppPreferences.shared.string("mindtrace.previewPet") ?: "").ifEmpty { MindTracePetKind.dog.rawValue }
    return MindTracePetKind.entries.firstOrNull { it.rawValue == raw } ?: MindTracePetKind.dog
}

/**
 * 头像：按本地选择的桌宠品种，用 Canvas 画出底盘、色晕、宠物肖像和描边。
 */
@Composable
fun AskPetAvatar(
    size: Dp = 30.dp,
    isAwake: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val kind = askSelectedPetKind()
    // This when has no else branch, so it compiles only while it covers every kind; adding a kind
    // needs a tone here.
    val tone = when (kind) {
        MindTracePetKind.dog -> hex("EDBC86")
        MindTracePetKind.cat -> hex("DCCCB4")
        MindTracePetKind.bear -> hex("C6C0E6")
        MindTracePetKind.egg -> hex("F2DFA8")
    }
    // The empty clearAndSetSemantics block removes the avatar and all its drawn layers from
    // accessibility services.
    Box(
        modifier = modifier
            .size(size)
            .clearAndSetSemantics { },
        contentAlignment = Alignment.Center,
    ) {
        // The inner layers are 6dp smaller, so 3dp of the base disc shows as a ring on each side;
        // a 64dp avatar gets a 58dp inset.
        val insetSize = size - 6.dp
        Canvas(modifier = Modifier.size(size)) {
            drawCircle(brush = Brush.verticalGradient(listOf(hex("FFFCF3"), hex("F1E6CF"))))
        }
        // The glow's centre sits up and to the left, at 40% of the width and 35% of the height.
        // Its alpha falls from 0.62 to 0.18 across a radius of 62% of the width.
        Canvas(modifier = Modifier.size(insetSize)) {
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(tone.copy(alpha = 0.62f), tone.copy(alpha = 0.18f)),
                    center = Offset(this.size.width * 0.4f, this.size.height * 0.35f),
                    radius = this.size.width * 0.62f,
                ),
            )
        }
        Canvas(modifier = Modifier.size(insetSize)) {
            // 以内圈直径的 dp 数值为基准，按 56 为单位尺寸缩放。
            val diameter = insetSize.value.toDouble()
            // The portrait is centred horizontally and raised one unit. For a 58dp inset this
            // passes centre (29, 28) and scale 58/56 ≈ 1.036.
            val half = diameter / 2.0
            drawMindTracePetPortrait(
                half,
                half - 1.0,
                diameter / 56.0,
                kind,
                MindTracePetMood.calm,
                isAwake,
            )
        }
        Canvas(modifier = Modifier.size(size)) {
            // A stroke is centred on its radius, so taking the stroke width off the diameter puts
            // the stroke's outer edge exactly at the canvas bound.
            val stroke = 1.dp.toPx()
            drawCircle(
                color = hex("2B2723", alpha = 0.55f),
                radius = (this.size.width - stroke) / 2,
                style = Stroke(width = stroke),
            )
        }
    }
}

/**
 * 欢迎区：头像 + 问候 + 副行问候语，下接问题列表。文章模式给「接着这篇问」（至多 3 条）；
 * 否则给首页问题流，可「换一批」。
 */
@Composable
fun AskChatWelcome(
    snapshot: AskCard?,
    articleDetail: AskCardDetail?,
    nickname: String?,
    isActive: Boolean,
    onSend: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Offset into the interleaved pool. It survives recomposition but resets when the welcome
    // leaves composition.
    val batch = remember { mutableIntStateOf(0) }
    // True only during each 140ms blink window; it drives the avatar's isAwake.
    var isBlinking by remember { mutableStateOf(false) }
    val reduceMotion = rememberReduceMotion()
    // Interleaves the scenes round-robin: the first question of every scene, then every second
    // question, and so on. With scenes A=[a1,a2] and B=[b1] this gives [a1,b1,a2]. The list is
    // built once, and no scenes gives an empty pool.
    val pool = remember {
        val scenes = AskChatCatalog.scenes
        val maxCount = scenes.maxOfOrNull { it.questions.size } ?: 0
        buildList {
            for (i in 0 until maxCount) {
                for (scene in scenes) {
                    if (i < scene.questions.size) add(scene.questions[i])
                }
            }
        }
    }
    // Takes up to 4 consecutive pool entries starting at batch and wraps with modulo. For a pool
    // of 6 and batch 4, the indices are 4, 5, 0, 1. The empty check avoids a modulo by zero.
    val display = if (pool.isEmpty()) emptyList() else (0 until minOf(4, pool.size)).map { pool[(batch.intValue + it) % pool.size] }

    // Keyed on the combined flag, so the loop is cancelled and restarted whenever activity or the
    // reduce-motion setting flips it. When the key is false the effect returns at once and the
    // avatar never blinks.
    LaunchedEffect(isActive && !reduceMotion) {
        if (!isActive || reduceMotion) return@LaunchedEffect
        while (true) {
            // The upper bound is exclusive, so the pause between blinks ranges from 3200 to
            // 5600ms.
            delay(Random.nextLong(3200, 5601))
            isBlinking = true
            delay(140)
            isBlinking = false
        }
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 9.dp)
            .padding(top = 20.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(28.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // 欢迎区：头像 + 问候 + 副行问候语。
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AskPetAvatar(size = 64.dp, isAwake = isBlinking)
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                Text(
                    AskChatCatalog.greeting(nickname),
                    style = TodayType.serif(26f, weight = true),
                    color = BiographyStyle.ink,
                )
                Text(
                    AskChatCatalog.subGreeting(),
                    style = TodayType.serif(14.5f).withLineSpacing(3f),
                    color = BiographyStyle.ink3,
                )
            }
        }

        // Article mode needs at least one opener; a detail with no openers falls back to the
        // starter pool. At most 3 openers are shown.
        if (articleDetail != null && articleDetail.openers.isNotEmpty()) {
            // The shuffle is a no-op here, so shown never changes and the list does not cross-fade
            // in this mode.
            AskQuestionList(
                title = "接着这篇问",
                subtitle = snapshot?.title,
                list = articleDetail.openers.take(3),
                source = "article",
                canShuffle = false,
                shown = batch.intValue,
                onShuffle = {},
                onSend = onSend,
            )
        } else {
            AskQuestionList(
                title = "试试这样问",
                subtitle = null,
                list = display,
                source = "starter",
                canShuffle = true,
                shown = batch.intValue,
                onShuffle = { batch.intValue += 4 },
                onSend = onSend,
            )
        }
    }
}

/** 标题 + 一列问题（canShuffle 时带「换一批」）。 */
@Composable
private fun AskQuestionList(
    title: String,
    subtitle: String?,
    list: List<String>,
    source: String,
    canShuffle: Boolean,
    shown: Int,
    onShuffle: () -> Unit,
    onSend: (String) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(width = 3.dp, height = 14.dp)
                    .background(BiographyStyle.vermilion, CircleShape),
            )
            Spacer(Modifier.size(8.dp))
            Text(
                title,
                style = TodayType.serif(14f, weight = true),
                color = BiographyStyle.ink,
            )
            // A null or empty subtitle draws neither the text nor its spacer. weight with
            // fill=false lets a long title shrink and ellipsize on one line without stretching a
            // short one.
            if (!subtitle.isNullOrEmpty()) {
                Spacer(Modifier.size(8.dp))
                Text(
                    subtitle,
                    style = TodayType.serif(12f),
                    color = BiographyStyle.ink3.copy(alpha = 0.8f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
            }
            // Pushes the shuffle pill to the end of the row.
            Spacer(Modifier.weight(1f))
            if (canShuffle) {
                // The vertical padding is applied after plainClickable, so the tap area is taller
                // than the visible pill. On a tap, the haptic and the analytics event run before
                // onShuffle.
                Box(
                    modifier = Modifier.plainClickable {
                        Haptics.impact(Haptics.Impact.Light)
                        Analytics.click("ask_starter_shuffle")
                        onShuffle()
                    }.padding(vertical = 5.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Row(
                        modifier = Modifier
                            .background(BiographyStyle.ink.copy(alpha = 0.06f), CircleShape)
                            .padding(horizontal = 11.dp, vertical = 5.dp),
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AskSymbol(
                            systemName = "arrow.clockwise",
                            size = 11.dp,
                            color = BiographyStyle.ink3,
                            weight = FontWeight.Medium,
                        )
                        Text("换一批", style = TodayType.serif(12.5f), color = BiographyStyle.ink3)
                    }
                }
            }
        }
        // The list is part of the target state, but the key is only shown. Rows cross-fade when
        // the batch changes; a new list under the same offset replaces the rows without a fade.
        AnimatedContent(
            targetState = shown to list,
            transitionSpec = {
                // 淡入淡出交叉切换。
                fadeIn(tween(250, easing = easeInOut)) togetherWith fadeOut(tween(250, easing = easeInOut))
            },
            contentKey = { it.first },
            label = "askStarterRows",
        ) { (_, rows) ->
            Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                rows.forEach { question ->
                    AskQuestionRow(question = question, source = source, onSend = onSend)
                }
            }
        }
    }
}

/**
 * One full-width question card. A press anywhere on it sends that question.
 */
@Composable
private fun AskQuestionRow(question: String, source: String, onSend: (String) -> Unit) {
    val shape = RoundedCornerShape(16.dp)
    // pressable comes before background and padding, so the whole padded card responds to presses.
    // The click event sends source as content_id, which tells article openers apart from starter
    // questions.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .pressable {
                Haptics.impact(Haptics.Impact.Light)
                Analytics.click("ask_starter", mapOf("content_id" to AnalyticsValue.string(source)))
                onSend(question)
            }
            .background(hex("FFFCF3", alpha = 0.82f), shape)
            .border(0.6.dp, AppTheme.editorialPaperHairline, shape)
            .heightIn(min = 56.dp)
            .padding(start = 12.dp, end = 14.dp, top = 12.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(26.dp)
                .background(BiographyStyle.vermilionSoft, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            AskSymbol(systemName = "sparkles", size = 12.dp, color = BiographyStyle.vermilion, weight = FontWeight.SemiBold)
        }
        // The weight lets the question text take the space between the fixed-size leading badge
        // and the trailing arrow.
        AskWrapText(
            text = AnnotatedString(question),
            style = TodayType.serif(14.5f).withLineSpacing(3f),
            modifier = Modifier.weight(1f),
            color = BiographyStyle.ink,
            false,
        )
        AskSymbol("arrow.up.right", size = 12.dp, color = BiographyStyle.ink3.copy(alpha = 0.7f), weight = FontWeight.Medium)
    }
}

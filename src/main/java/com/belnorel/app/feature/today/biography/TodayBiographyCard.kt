/*
 * Renders the Today screen's biography card. It builds a TodayBiographyCardModel from
 * TodayBiographyPorts.source and starts model.load in an effect keyed by profile cache key and
 * session identity. It then derives the label, the phase text and the accessibility text from the
 * model's draft and the date hook. Tapping the card logs an analytics click and passes the hook's
 * chapter, possibly null, to onOpen. When switching is allowed, a forward button overlays the art
 * area's right edge. In the sample state the card skips loading and shows fixed invitation copy.
 */
package com.belnorel.app.feature.today.biography

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.hex
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.today.BiographyChapter
import com.belnorel.app.feature.today.TodayFirstVisitGreeting
import com.belnorel.app.feature.today.TodayFirstVisitMemory
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import java.time.Instant

/**
 * 今天页的小传档案卡片：点击卡片打开小传；可切换时，美术区右侧浮出"下一位"按钮。
 * 本组件自持 model 并负责 model.load。
 *
 * @param tone 透传给 TodayBiographyCardView
 * @param modifier 由调用方决定
 * @param isSample 示例态：不加载小传，显示邀请文案
 * @param switchPosition (當前位置 0-based, 總數) —— 總數 > 1 且有 onSwitch 时显示下一位浮钮与 Label `· N/M`
 */
@Composable
fun TodayBiographyCard(
    profile: HomeProfile,
    date: Instant,
    tone: TodayTone,
    onOpen: (BiographyChapter?) -> Unit,
    modifier: Modifier = Modifier,
    isSample: Boolean = false,
    switchPosition: Pair<Int, Int>? = null,
    onSwitch: ((Int) -> Unit)? = null,
) {
    val session = LocalAppSession.current
    val source = TodayBiographyPorts.source
    // The model is rebuilt only when the source instance changes, so it keeps its draft across
    // recompositions.
    val model = remember(source) { TodayBiographyCardModel(source) }
    // Example: (0, 1) with onSwitch set gives false, because a single profile has nothing to
    // switch to, while (0, 3) gives true.
    val canSwitch = switchPosition != null && onSwitch != null && switchPosition.second > 1

    // Collecting the session here means an identity change recomposes the card and, through the
    // identity string, restarts the load effect.
    val userSession by session.userSession.collectAsState()

    // 键 = 档案 cacheKey + 身份 + 示例态，不含 date
    val identity = userSession?.let { "${it.identityType}|${it.identityId}" } ?: "none"
    // A null session is keyed as "none", so signed-out users still get a stable key. A new date
    // reaches the card only through model.hook below.
    LaunchedEffect("${source.cacheKey(profile)}|$identity", isSample) {
        // The sample state never loads, and leaving it restarts this effect so the draft loads.
        if (!isSample) model.load(profile, userSession)
    }

    // The hook is recomputed from date on every composition and may be null. In that case the
    // phase shows no line and onOpen receives null.
    val hook = model.hook(date)
    val draft = model.draft
    val accessibility = accessibilityText(profile, isSample, draft, hook)

    Box(modifier = modifier) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .pressable {
                    Analytics.click("today_biography_card_open")
                    // The chapter may be null, for example when the hook is absent, so onOpen must
                    // accept null.
                    onOpen(hook?.chapter)
                }
                .semantics { contentDescription = ChineseScript.display(accessibility) },
        ) {
            TodayBiographyCardView(
                chip = chip(profile, isSample, canSwitch, switchPosition, draft),
                phase = phase(isSample, model, hook),
                tone = tone,
                openHint = if (isSample) "填生日，看小传" else "翻开小传",
                art = {
                    source.Art(
                        profile = profile,
                        draft = draft,
                        isSample = isSample,
                        modifier = Modifier.fillMaxWidth().height(136.dp),
                    )
                },
            )
        }

        // 下一位浮钮：盖在美术区右沿，垂直居中
        if (canSwitch) {
            // The overlay is fixed at the art area's 136dp height, so the button centers on the
            // art rather than on the whole card. Changing the art height means changing
            // matchParentSizeCompat too.
            Row(Modifier.matchParentSizeCompat(), verticalAlignment = Alignment.CenterVertically) {
                Spacer(Modifier.weight(1f))
                // The step passed to onSwitch is always 1.
                NextButton(
                    onClick = {
                        Analytics.click("next_button_tap")
                        onSwitch?.invoke(1)
                    },
                )
            }
        }
    }
}

/** 与美术区同高的全宽层 */
private fun Modifier.matchParentSizeCompat(): Modifier = fillMaxWidth().height(136.dp)

/** 美术大区的"下一位"浮钮：纸色光晕 + 前进墨符 */
@Composable
private fun NextButton(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .width(34.dp)
            .height(72.dp)
            .pressable(onClick = onClick)
            .drawBehind {
                val glow = hex("F3EDE0")
                // At a 20dp radius the circle is 40dp across, wider than the 34dp box. It fades
                // from 70% alpha paper color to fully transparent.
                val r = 20.dp.toPx()
                val center = Offset(size.width / 2f, size.height / 2f)
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(glow.copy(alpha = 0.7f), glow.copy(alpha = 0f)),
                        center = center,
                        radius = r,
                    ),
                    radius = r,
                    center = center,
                )
            }
            .semantics { contentDescription = ChineseScript.display("下一位档案") },
        contentAlignment = Alignment.Center,
    ) {
        InkGlyph(
            kind = InkGlyphKind.Forward,
            iconSize = 15.dp,
            color = BiographyStyle.ink.copy(alpha = 0.62f),
        )
    }
}

/** Label：空态即邀请句；可切换时追加档案页码 `N/M` */
private fun chip(
    profile: HomeProfile,
    isSample: Boolean,
    canSwitch: Boolean,
    switchPosition: Pair<Int, Int>?,
    draft: TodayBiographyDraft?,
): String {
    // Returning here first means the sample label never carries an N/M page suffix.
    if (isSample) return "你的小传 · 还空着"
    // Example: (1, 4) with canSwitch gives " · 2/4", turning the 0-based index into a 1-based
    // page.
    val page = if (canSwitch && switchPosition != null) {
        " · ${switchPosition.first + 1}/${switchPosition.second}"
    } else {
        ""
    }
    // With a figure, the label is the name, then 一, then measure, objectName and the page. Without
    // a draft or figure, it falls back to the name plus 的小传 and the page.
    return draft?.figure?.let { "${profile.name} · 一${it.measure}${it.objectName}$page" }
        ?: "${profile.name}的小传$page"
}

/** 三拍阶段：示例态为邀请句；无稿时 Writing/Unavailable；有稿时 Ready */
private fun phase(
    isSample: Boolean,
    model: TodayBiographyCardModel,
    hook: TodayBiographyHook?,
): TodayBiographyPhase {
    if (isSample) {
        // A pending first mood selects the 今天 line. Otherwise the greeting's reason is used, or
        // empty text when that reason is null.
        val mood = TodayFirstVisitMemory.pendingFirstMood
        val line = if (mood != null) {
            TodayBiographyLine(label = "今天", text = "你拨的那一下，会成为第一笔。")
        } else {
            TodayBiographyLine(label = "元气说", text = TodayFirstVisitGreeting.inviteLine.reason ?: "")
        }
        return TodayBiographyPhase.Ready(
            thesis = TodayBiographyThesis(head = "你的小传还空着，", lesson = "填一个生日，生成小传", tail = "。"),
            line = line,
        )
    }
    // Without a draft, model.failed separates a failed load (Unavailable) from one still in
    // progress (Writing).
    val draft = model.draft ?: return if (model.failed) {
        TodayBiographyPhase.Unavailable
    } else {
        TodayBiographyPhase.Writing
    }
    // splitThesis reshapes the headline and lesson into the same head/lesson/tail shape that the
    // sample branch builds by hand.
    val thesis = TodayBiographyNarration.splitThesis(draft.thesis.headline, draft.thesis.lesson)
    return TodayBiographyPhase.Ready(
        thesis = TodayBiographyThesis(head = thesis.head, lesson = thesis.lesson, tail = thesis.tail),
        line = hook?.let { TodayBiographyLine(label = it.label, text = it.text) },
    )
}

/** 无障碍文案：标签 + 主句 + hook 行 */
private fun accessibilityText(
    profile: HomeProfile,
    isSample: Boolean,
    draft: TodayBiographyDraft?,
    hook: TodayBiographyHook?,
): String {
    if (isSample) return "你的小传还空着，填一个生日，生成小传"
    // Parts are joined with a Chinese comma, for example "X的小传，headline，label：text". A missing
    // headline or hook simply drops that part.
    val parts = arrayListOf("${profile.name}的小传")
    draft?.thesis?.headline?.let(parts::add)
    hook?.let { parts.add("${it.label}：${it.text}") }
    return parts.joinToString("，")
}

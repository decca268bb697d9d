package com.belnorel.app.feature.tools.poetry

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.VerbatimText
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.biography.ui.BiographyGloss

private fun memoryHookText(hook: MemoryHook): String {
    return when (hook.pattern) {
        MemoryHookPattern.ContrastWords -> {
            // Both markers must be present, since each fallback is an empty string; "属于对偶句" yields
            // "对偶", and a body missing either marker yields "反义词对".
            val type = hook.body.substringAfter("属于", "").substringBefore("句", "").ifBlank { "反义词对" }
            "记句子：把${hook.focus}放进$type里成对记忆。"
        }
        MemoryHookPattern.SoundCell -> "记声音：把发音特征放在同一格里并尽量同场对比。"
        MemoryHookPattern.WordStory -> "记故事：把部件编码成连续动作，按原顺序重过一遍。"
        MemoryHookPattern.AllusionScene -> "记画面：围绕字义把人物或典故排成一个清晰场景。"
        MemoryHookPattern.HistoricalTrace -> "记痕迹：回到动物、植物或器物本义，再看字义如何迁移。"
        MemoryHookPattern.AnchorContrast -> "先记「${hook.anchor}」：再让「${hook.focus}」在一个关键点上对照。"
        MemoryHookPattern.ConfusionPath -> "先看差异：${hook.focus}答案集中在「${hook.anchor}」；已有记忆线索。"
        MemoryHookPattern.MeaningCluster -> "先分组：「${hook.anchor}」属于「${hook.focus}」里的一个成员。"
        MemoryHookPattern.Caution -> "先防误搭：${hook.morphology}看起来只是参考，语境才决定意思。"
        MemoryHookPattern.Generic -> "先把「${hook.focus}」放回「${hook.anchor}」里。"
    }
}

private fun examBlankUnit(displayForm: String, kind: Int): String? {
    return when (kind) {
        // Takes the whole first code point, so a character outside the BMP stays intact as a
        // surrogate pair; an empty form gives -1 and so null.
        1 -> displayForm.codePoints().findFirst().orElse(-1)
            .let { codePoint -> codePoint.takeIf { it > 0 }?.let { String(Character.toChars(it)) } }
        // Scans the converted text one Char at a time, skipping marks in poemMarks; a lone
        // surrogate half is not a letter, so characters outside the BMP are passed over.
        0 -> PoetryChineseScript.display(displayForm).firstOrNull { it.isLetterOrDigit() && it !in poemMarks }
            ?.toString()
        else -> displayForm.trim().takeIf { it.isNotEmpty() }
    }
}

@Composable
private fun OriginalLine(s: String, entry: PoetryEntry, context: PaperContext) {
    val famousLine = entry.famousLine(s)
    // Only the famous line whose order matches the entry's primary line gets the filled highlight.
    val isPrimary = famousLine?.order == entry.primaryLine.order
    val annotated = buildAnnotatedString {
        PoetryChineseScript.display(s).forEach { c ->
            if (c in poemMarks) withStyle(SpanStyle(color = BiographyStyle.ink3)) { append(c) }
            else append(c)
        }
    }
    // Counts code points, not UTF-16 units, so a line of 17 or more characters drops from 18sp to
    // 16.5sp.
    val length = s.codePointCount(0, s.length)
    if (famousLine != null) {
        Box(
            modifier = Modifier
                .plainClickable(onClick = {
                    Analytics.click("original_line_biography_gloss")
                    context.onGloss(BiographyGloss(famousLine.text, famousLine.explanation, null))
                })
                .padding(vertical = 2.dp)
                .semantics {
                    // The spoken label adds a suffix so screen readers announce the line as a
                    // tappable famous line.
                    contentDescription = ChineseScript.display("$s，名句，点开看注")
                    role = Role.Button
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // Long lines use a smaller font size.
            VerbatimText(
                annotated,
                modifier = Modifier
                    .then(
                        // The primary famous line gets a light vermilion background.
                        if (isPrimary) Modifier.background(BiographyStyle.vermilion.copy(alpha = 0.08f), RoundedCornerShape(4.dp))
                        // Other famous lines get a thin rule under the text.
                        else Modifier.drawBehind {
                            // The 10dp inset matches the horizontal text padding, so the rule
                            // spans only the text area, sitting 1dp above the bottom edge.
                            val rule = 0.6.dp.toPx()
                            val inset = 10.dp.toPx()
                            drawRoundRect(
                                color = BiographyStyle.ink3.copy(alpha = 0.28f * BiographyStyle.ink3.alpha),
                                topLeft = Offset(inset, size.height - rule - 1.dp.toPx()),
                                size = Size(size.width - inset * 2, rule),
                                cornerRadius = CornerRadius(rule / 2, rule / 2),
                            )
                        },
                    )
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                color = BiographyStyle.ink,
                style = TodayType.serif(if (length > 16) 16.5f else 18f).copy(letterSpacing = 1.sp, textAlign = TextAlign.Center),
            )
        }
    } else {
        // Ordinary lines are not clickable.
        VerbatimText(
            annotated,
            modifier = Modifier
                .padding(vertical = 2.dp)
                .padding(horizontal = 10.dp, vertical = 5.dp),
            color = BiographyStyle.ink,
            style = TodayType.serif(if (length > 16) 16.5f else 18f).copy(letterSpacing = 1.sp, textAlign = TextAlign.Center),
        )
    }
}

@Composable private fun Dot(color: Color, alpha: Float = 1f) {
    // copy replaces the colour's alpha outright rather than multiplying it.
    Box(Modifier.size(4.dp).background(color.copy(alpha = alpha), CircleShape))
}

/**
 * Holds both full-width and ASCII punctuation; ${'"'} inserts a plain double quote into the
 * template.
 */
private val poemMarks = "，。；：、？！（）《》“”‘’.,;:!?()[]${'"'}".toSet()

private fun fallbackMnemonic(item: ExamItem, relation: String): String = when (item.kind) {
    0 -> "把${PoetryChineseScript.display(item.displayForm)}放进${PoetryChineseScript.display(entryFor(item.source).title)}的入口里。"
    3 -> "记住它和${PoetryChineseScript.display(item.body)}成对出现，别和相似项合并。"
    else -> {
        val author = entryFor(item.source).author
        "同写${PoetryChineseScript.display(author)}，但角色不同；${PoetryChineseScript.display(relation)}。"
    }
}

/*
 * Provides small Compose building blocks for the biography-styled MindTrace screens: section
 * headings with a vermilion numbered seal, seal-shaped buttons, inline and row links, word chips
 * and a sample tag. Every piece takes its colors from BiographyStyle and its type from TodayType,
 * so they look alike wherever they are placed. SealCream is the text color on the solid vermilion
 * fills of the seal and the primary button. Callers pass in modifiers and click lambdas; none of
 * these composables holds state.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousCapsuleShape
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.mindtrace.MindTracePorts
import com.belnorel.app.feature.mindtrace.data.MindTraceGlyph

/** 硃砂刻印文字的米白端色。 */
val SealCream = hex("FFF3E6")

/** 发丝横线。 */
@Composable
fun HairRule(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
}

/** 硃砂刻印序号；超出大写数字表时回退为阿拉伯数字。 */
@Composable
fun BiographySeal(index: Int) {
    // Index 0 maps to the first label and index 9 to the last one.
    val labels = listOf("壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖", "拾")
    // getOrNull returns null for any index outside 0..9, so the fallback shows the 1-based number.
    // For example, index 10 gives "11" and index -1 gives "0".
    val text = labels.getOrNull(index)
        ?: (index + 1).toString()
    // rotate comes first in the chain, so the whole 22dp stamp, fill included, is tilted by -2
    // degrees.
    Box(
        modifier = Modifier
            .rotate(-2f)
            .size(22.dp)
            .background(
                BiographyStyle.vermilion.copy(alpha = 0.92f),
                ContinuousRoundedRectShape(4.dp),
            ),
        contentAlignment = Alignment.Center,
    ) {
        MtText(
            text = text,
            style = TodayType.serifFixed(12f, bold = true),
            color = SealCream,
        )
    }
}

/** 节侧页标签。 */
@Composable
fun BiographyKicker(
    index: Int,
    title: String,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BiographySeal(index)
        MtText(text = title, style = TodayType.serifFixed(14f, bold = true), color = BiographyStyle.ink)
        // The weighted hairline takes all width left over after the seal and title, which pushes
        // any trailing content to the row's end.
        Box(Modifier.weight(1f).height(0.6.dp).background(BiographyStyle.hair))
        trailing?.invoke()
    }
}

/** 硃砂印章按钮。 */
@Composable
fun BiographySealButton(
    title: String,
    icon: MindTraceSfSymbol? = null,
    modifier: Modifier = Modifier,
    primary: Boolean = true,
    onClick: () -> Unit,
) {
    // The shadow, fill and border all use this one shape, so their outlines line up.
    val shape = ContinuousRoundedRectShape(13.dp)
    // When primary is false, the shadow alpha and the top of the border gradient are both 0, so
    // only the soft vermilion fill shows. When primary is true, the border fades from 22% white at
    // the top to clear by the midpoint.
    Box(
        modifier = modifier
            .iosShadow(BiographyStyle.vermilion.copy(alpha = if (primary) 0.16f else 0f), 5.dp, y = 2.dp, shape = shape)
            .background(if (primary) BiographyStyle.vermilion.copy(alpha = 0.94f) else BiographyStyle.vermilionSoft, shape)
            .border(
                0.8.dp,
                Brush.verticalGradient(
                    0f to Color.White.copy(alpha = if (primary) 0.22f else 0f),
                    0.5f to Color.White.copy(alpha = 0f),
                    1f to Color.White.copy(alpha = 0f),
                ),
                shape,
            )
            .height(44.dp)
            .pressable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon and the title share one color: cream on the solid primary fill, or
            // vermilion on the soft fill.
            val content = if (primary) SealCream else BiographyStyle.vermilion
            icon?.let { MindTraceSfSymbolIcon(it, 12.dp, content, 2.6f) }
            MtText(
                text = title,
                style = TodayType.serif(15f, bold = true),
                color = content,
                maxLines = 1,
                minScale = 0.8f,
                letterSpacing = 1.5f,
            )
        }
    }
}

/** 行内链接。 */
@Composable
fun BiographyInlineLink(
    text: String,
    modifier: Modifier = Modifier,
    bold: Boolean = false,
    onClick: () -> Unit,
) {
    // heightIn keeps the clickable row at least 28dp tall even when the 12.5-size text is shorter
    // than that.
    Row(
        modifier = modifier.heightIn(min = 28.dp).plainClickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MtText(text = text, style = TodayType.serif(12.5f, bold = bold), color = BiographyStyle.ink2)
        MindTracePorts.chrome.ForwardGlyph(9.dp, BiographyStyle.ink3)
    }
}

/**
 * Lays out a tappable list row: a glyph in a 28dp circle, a title and subtitle column that takes
 * the remaining width, an optional trailing label, then a forward glyph. The subtitle and trailing
 * label are left out when they are null or empty. Padding is applied after pressable, so the press
 * area includes the 6dp above and below.
 */
@Composable
fun BiographyLinkRow(
    title: String,
    subtitle: String?,
    glyph: MindTraceGlyph,
    trailing: String?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Row(
        modifier = modifier.fillMaxWidth().pressable(onClick = onClick).padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(28.dp).background(BiographyStyle.paperDeep, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            MindTraceGlyphIcon(glyph, 14.dp, BiographyStyle.ink2)
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            MtText(text = title, style = TodayType.serif(15f, bold = true), color = BiographyStyle.ink, maxLines = 2)
            subtitle?.takeIf { it.isNotEmpty() }?.let {
                MtText(text = it, style = TodayType.serif(12.5f), color = BiographyStyle.ink3, maxLines = 2)
            }
        }
        trailing?.takeIf { it.isNotEmpty() }?.let { MtText(text = it, style = TodayType.serifFixed(11.5f), color = BiographyStyle.ink3, maxLines = 1) }
        MindTracePorts.chrome.ForwardGlyph(11.dp, BiographyStyle.ink3)
    }
}

/**
 * Draws a non-interactive capsule label on translucent white with a hairline border. The text
 * stays on one line without wrapping.
 */
@Composable
fun BiographyChipPlain(text: String, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .background(Color.White.copy(alpha = 0.55f), CircleShape)
            .border(0.7.dp, BiographyStyle.hair, CircleShape)
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) {
        MtText(text = text, style = TodayType.serifFixed(12f), color = BiographyStyle.ink, maxLines = 1, softWrap = false)
    }
}

/** 心情词 chip。 */
@Composable
fun MoodWordChip(
    text: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    disabled: Boolean = false,
    allowTapWhenDisabled: Boolean = false,
    onClick: () -> Unit,
) {
    // A disabled chip is dimmed to 45% opacity. The chip still responds to taps when
    // allowTapWhenDisabled is true; for example, disabled=true with allowTapWhenDisabled=true
    // leaves pressable enabled, while disabled=true alone turns it off.
    Box(
        modifier = modifier
            .alpha(if (disabled) 0.45f else 1f)
            .pressable(enabled = !disabled || allowTapWhenDisabled, onClick = onClick)
            .background(
                if (selected) BiographyStyle.vermilion.copy(alpha = 0.08f) else BiographyStyle.paperDeep,
                ContinuousCapsuleShape(34.dp),
            )
            .border(
                0.8.dp,
                if (selected) BiographyStyle.vermilion.copy(alpha = 0.7f) else BiographyStyle.hair,
                ContinuousCapsuleShape(34.dp),
            )
            .padding(horizontal = 12.dp, vertical = 7.dp),
    ) {
        // When selected, the text is bold vermilion, matching the faint vermilion fill and the
        // stronger vermilion border set above.
        MtText(
            text = text,
            style = TodayType.serifFixed(13f, bold = selected),
            color = if (selected) BiographyStyle.vermilion else BiographyStyle.ink,
            maxLines = 1,
            softWrap = false,
        )
    }
}

/**
 * Draws a small fixed-text tag in a thin ink3 outline with 3dp corners, sized to fit its single
 * line.
 */
@Composable
fun MindTraceSampleTag(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .border(0.7.dp, BiographyStyle.ink3.copy(alpha = 0.6f), RoundedCornerShape(3.dp))
            .padding(horizontal = 5.dp, vertical = 1.5.dp),
    ) {
        MtText(text = "示例", style = TodayType.serifFixed(10f, bold = true), color = BiographyStyle.ink3, maxLines = 1, softWrap = false)
    }
}

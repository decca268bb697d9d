/*
 * Builds the parts of a daily reference card in Compose: a bold serif headline sized to the width
 * it is given, a pill-shaped tone badge, and a paper sheet that stacks its children. toneLineColor
 * maps each day tone to a tinted color. All parts draw from the BiographyStyle palette and
 * TodayType serif faces.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.api.TodayDayTone
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.feature.today.reference.TodayMoodFace
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

@Composable
private fun HeadlineText(text: String, width: Float) {
    // 按约一半字数（分两行）估算字号，限制在 17–24 之间。
    val units = ((max(text.codePointCount(0, text.length), 1) + 1) / 2).toDouble() + 0.6
    // units counts half the code points, rounded up by integer division, plus 0.6. For 8 code
    // points, units is 4.6; a width of 160 gives floor(34.78) = 34, which is capped to 24, while a
    // width of 60 gives 13, which is raised to 17. Empty text counts as one code point, so units
    // is 1.6.
    val size = min(24.0, floor(width / units).coerceAtLeast(17.0)).toFloat()
    BiographyBalanced {
        Text(
            text = text,
            color = BiographyStyle.ink,
            style = TodayType.serif(size, bold = true).withLineSpacing(size * 0.4f),
        )
    }
}

/**
 * The when covers every tone with no else branch, so a new TodayDayTone value will not compile
 * until it gets a color here.
 */
private fun toneLineColor(tone: TodayDayTone): Color = when (tone) {
    TodayDayTone.good -> BiographyStyle.vermilion.copy(alpha = 0.7f)
    TodayDayTone.bad -> BiographyStyle.ink.copy(alpha = 0.55f)
    TodayDayTone.flat -> BiographyStyle.ink3.copy(alpha = 0.6f)
}

/** 语气印：心情表情与趋势词组成的描边小胶囊。 */
@Composable
fun ToneMark(tone: TodayDayTone, word: String, mood: Int) {
    Row(
        modifier = Modifier
            .background(BiographyStyle.paper, CircleShape)
            .border(0.6.dp, BiographyStyle.hair, CircleShape)
            .padding(horizontal = 9.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The face always draws in ink at 14dp; only the word's color depends on the tone, dimmed
        // to ink2 for flat.
        TodayMoodFace(mood, 14.dp, BiographyStyle.ink)
        Text(
            text = word,
            color = if (tone == TodayDayTone.flat) BiographyStyle.ink2 else BiographyStyle.ink,
            style = TodayType.serif(12f, bold = true),
        )
    }
}

@Composable
private fun ReferenceSheet(
    animated: Boolean = false,
    content: @Composable () -> Unit,
) {
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    // animateContentSize comes before the shadow, background and border, so all of them follow the
    // animated size. The padding comes last, so it insets the content inside the border.
    val frame = Modifier
        .fillMaxWidth()
        .let {
            if (animated) {
                // 内容尺寸变化时平滑过渡高度。
                it.animateContentSize(
                    animationSpec = SwiftUIAnimation.spring(response = 0.36f, dampingFraction = 0.86f),
                )
            } else it
        }
        .iosShadow(hex("2B2A52", 0.07f), 14.dp, 0.dp, 6.dp, shape)
        .background(BiographyStyle.paper, shape)
        .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
        .padding(horizontal = 18.dp)
        .padding(top = 18.dp, bottom = 18.dp)
    // Children are stacked top to bottom with a fixed 16dp gap and aligned to the start edge.
    Column(
        modifier = frame,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
        content = { content() },
    )
}

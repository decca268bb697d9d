package com.belnorel.app.feature.biography.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.BiographyReading
import com.belnorel.app.feature.biography.ink.InkDeerLying

// 半透亮宣纸风的内联卡片：预览题（带墨鹿）、沉浸题、追问题。

private val cream = hex("FFF3E6")

@Composable
fun BiographyChoiceCard(
    choice: BiographyReading.Choice,
    selected: String?,
    onAnswer: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The 300 ms size animation smooths the height jump when the reveal row appears after
    // answering.
    Column(
        modifier = modifier.fillMaxWidth().animateContentSize(tween(300)),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(choice.prompt, color = BiographyStyle.ink, style = TodayType.serif(17f, true))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The keys "a" and "b" are what onAnswer receives and what is compared with
            // choice.expected, so expected must use the same keys, not the labels.
            ChoiceOption("a", choice.a, selected, onAnswer, Modifier.weight(1f))
            ChoiceOption("b", choice.b, selected, onAnswer, Modifier.weight(1f))
        }
        if (selected != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // 答题后在点评旁显示一只躺着的墨鹿
                InkDeerLying(28f)
                // A matching answer shows only the reveal text. A mismatch prefixes a note that
                // the pick differs from the record.
                val reveal = if (selected == choice.expected) choice.reveal
                else "你选的和档案写的不一样——这正是要你来改的地方。" + choice.reveal
                Text(reveal, color = BiographyStyle.ink2, style = TodayType.serif(13f).withLineSpacing(3f))
            }
        }
    }
}

@Composable
private fun ChoiceOption(
    key: String,
    label: String,
    selected: String?,
    onAnswer: (String) -> Unit,
    modifier: Modifier
) {
    val chosen = selected == key
    val shape = ContinuousRoundedRectShape(12.dp)
    // Before answering, both options are fully opaque. After answering, the unchosen one drops to
    // 0.55 alpha and keeps its hairline border, while the chosen one is filled vermilion.
    Box(
        modifier = modifier
            .heightIn(min = 52.dp)
            .alpha(if (selected == null || chosen) 1f else 0.55f)
            .background(if (chosen) BiographyStyle.vermilion else Color.White.copy(alpha = 0.62f), shape)
            .then(if (!chosen) Modifier.border(0.7.dp, BiographyStyle.hair, shape) else Modifier)
            .pressable(enabled = selected == null) {
                Analytics.click("option_answer")
                // onAnswer fires only while nothing is selected, so the first pick is final. The
                // click is logged even when it is ignored.
                if (selected == null) {
                    onAnswer(key)
                }
            }
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            label,
            color = if (chosen) cream else BiographyStyle.ink,
            textAlign = TextAlign.Center,
            style = TodayType.serif(14f, chosen)
        )
    }
}

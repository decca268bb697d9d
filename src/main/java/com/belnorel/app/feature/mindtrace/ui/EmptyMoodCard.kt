/*
 * Builds a tappable mood card from a page model and a reader: the reader supplies today's forecast
 * and the count of recently recorded days, and the model receives the tap. Each press first logs a
 * click through the model and then opens a new mood note, in that order. The card stacks a header
 * row, with a face, two text lines and a forward glyph, above a rule and a footer split into a
 * label and a count line. A helper turns integers into Chinese numeral text.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.mindtrace.MindTracePorts
import com.belnorel.app.feature.mindtrace.data.MindTraceReader
import com.belnorel.app.feature.mindtrace.data.MoodForecastEntry

@Composable
internal fun EmptyMoodCard(model: MindTracePageModel, reader: MindTraceReader) {
    val recentRecordedCount = reader.recentRecordedCount
    // Preview profiles never show a forecast, so the face and the subtitle fall back to their
    // defaults.
    val forecast = if (model.profile.isPreview) null else reader.forecastToday
    // remember(model) keeps one click lambda per model, so recompositions reuse it and a new model
    // yields a new handler.
    Box(
        modifier = Modifier.pressable(onClick = remember(model) {
            {
                model.click("empty_mood_card_open_new_mood_note")
                model.openNewMoodNote()
            }
        }),
        contentAlignment = Alignment.TopStart
    ) {
        MoodCard {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With no forecast the face is drawn at level 3.
                TodayMoodFace(forecast?.level ?: 3, size = 26.dp, color = BiographyStyle.ink)
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    MtText(
                        "今天的天，还空着", style = TodayType.serif(15f, bold = true), color = BiographyStyle.ink,
                        maxLines = 1, minScale = 0.8f, modifier = Modifier.fillMaxWidth()
                    )
                    // The subtitle quotes the forecast word when a forecast exists and otherwise
                    // shows a fixed prompt.
                    MtText(
                        if (forecast != null) "日书说「${forecast.word}」，你拨的才算数" else "拨一下，今天这页就有天了",
                        style = TodayType.serif(12.5f), color = BiographyStyle.ink3,
                        maxLines = 1, minScale = 0.85f, modifier = Modifier.fillMaxWidth()
                    )
                }
                Spacer(Modifier.width(4.dp))
                MindTracePorts.chrome.ForwardGlyph(11.dp, BiographyStyle.ink3)
            }
            HairRule()
            Row(Modifier.fillMaxWidth(), Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f).heightIn(min = 38.dp), contentAlignment = Alignment.Center) {
                    Label("记一笔", MindTraceSfSymbol.pencilLine)
                }
                // A 0.6dp hairline divider separates the two equal-weight footer halves.
                Box(Modifier.width(0.6.dp).height(18.dp).background(BiographyStyle.hair))
                Box(Modifier.weight(1f).heightIn(min = 38.dp), contentAlignment = Alignment.Center) {
                    // A count of zero or less shows a fixed line instead of the count text.
                    MtText(
                        if (recentRecordedCount > 0) "近十四天记了${chineseCount(recentRecordedCount)}天" else "一天一笔，天由你定",
                        style = TodayType.serif(13f),
                        color = BiographyStyle.ink2, maxLines = 1, minScale = 0.8f
                    )
                }
            }
        }
    }
}

private fun chineseNumeral(number: Int): String {
    val digits = listOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
    // The branches cover zero and negatives, single digits, ten, the teens and two-digit numbers.
    return when {
        number <= 0 -> "零"
        number < 10 -> digits[number]
        number == 10 -> "十"
        // For 14 this gives the ten sign followed by digits[4], with no leading one.
        number < 20 -> "十${digits[number % 10]}"
        else -> {
            // For 35, tens is 3 and ones is 5, giving digits[3], the ten sign, then digits[5]. For
            // 20 the trailing digit is dropped because ones is 0.
            val tens = number / 10
            val ones = number % 10
            "${digits[tens]}十${if (ones == 0) "" else digits[ones]}"
        }
    }
}

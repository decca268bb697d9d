/*
 * Draws the heading of a day's reference page: a top row with the person and book line, a sample
 * badge, a mood meter and a tone mark, then the day's headline, optional plain text and sub line
 * beside a tone-coloured vertical rule. The book supplies the text and the tone, and the page
 * state supplies the profile and the biography callback. The only interaction is tapping the name
 * row outside preview, which logs an analytics click before calling state.onOpenBiography.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.api.TodayDayTone
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.today.reference.TodayMoodMeter
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind

@Composable
private fun Heading(state: TodayReferencePageState, book: TodayDayBook, width: Dp) {
    val profile = state.profile
    // The raw day tone is wrapped once and reused for the mood fallback, the tone mark and the
    // rule colour, so all three agree.
    val tone = TodayDayTone(book.day.tone)
    // 没有情绪刻度（mood=null）时退回该活法的代表度。
    val light = book.day.mood ?: tone.fallbackMood

    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 上：谁/册页名（点开小传）· 示例徽标 · 情绪条 + 活法标签。
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Weight 1f gives this inner row all width left over after the meter and tone mark,
            // which keep their natural size at the right edge.
            Row(
                Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (profile.isPreview) {
                    // 示例：无小传，只显示用户名·册页（不做点击）。
                    Text(
                        profile.name + " · 一" + book.person.measure + book.person.objectName,
                        color = BiographyStyle.ink2,
                        style = TodayType.serif(14f, true),
                        modifier = Modifier.weight(1f, fill = false),
                    )
                } else {
                    // weight(1f, fill = false) makes the clickable row only as wide as its content
                    // but never wider than the space left, so the forward glyph sits right after
                    // the name.
                    Row(
                        Modifier
                            .weight(1f, fill = false)
                            .plainClickable { Analytics.click("heading_open_biography"); state.onOpenBiography() }
                            .semantics { contentDescription = ChineseScript.display("看" + profile.name + "的小传") },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // The text's own non-filling weight lets a long name wrap inside the row
                        // instead of pushing the glyph out of view.
                        Text(
                            profile.name + " · 一" + book.person.measure + book.person.objectName,
                            modifier = Modifier.weight(1f, fill = false),
                            color = BiographyStyle.ink2,
                            style = TodayType.serif(14f, true),
                        )
                        InkGlyph(InkGlyphKind.Forward, size = 9.dp, color = BiographyStyle.ink3)
                    }
                }
                // The badge sits in the same inner row as the name, so in preview it follows the
                // name and never overlaps the meter.
                if (profile.isPreview) {
                    // 示例徽标：描边 + 朱印色字。
                    Text(
                        state.cp.t("sampleTag", "示例"),
                        style = TodayType.serifFixed(10f, true),
                        color = BiographyStyle.vermilion,
                        softWrap = false,
                        maxLines = 1,
                        modifier = Modifier
                            .border(0.8.dp, BiographyStyle.vermilion.copy(alpha = 0.7f), RoundedCornerShape(3.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    )
                }
            }
            // The meter and the tone mark both receive the same resolved value, so a day with no
            // mood still shows the tone's default level.
            TodayMoodMeter(
                light,
                BiographyStyle.ink,
                barWidth = 4.dp,
                height = 16.dp,
            )
            ToneMark(tone, book.day.toneWord, light)
        }

        // 引带线：正文左侧按活法着色的竖线。
        val lineColor = toneLineColor(tone)
        // The text inset is also subtracted from the width passed to HeadlineText, for example
        // 360dp gives 343.5dp, so the headline is measured against the real text column.
        val lineToText = 16.5.dp
        // drawBehind comes after the top padding and before the start padding, so the rule starts
        // at the column's left edge and spans its full height, 2.5dp wide with fully rounded ends,
        // leaving a 14dp gap before the text.
        Column(
            Modifier
                .padding(top = 22.dp)
                .drawBehind {
                    val lw = 2.5.dp.toPx()
                    drawRoundRect(
                        color = lineColor,
                        topLeft = Offset.Zero,
                        size = Size(lw, size.height),
                        cornerRadius = CornerRadius(lw / 2f),
                    )
                }
                .padding(start = lineToText),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            HeadlineText(book.day.headline, width - lineToText)
            // The plain paragraph appears only when it is non-null and non-empty, and the spacing
            // then applies only between the children that are present.
            book.day.plain?.takeIf { it.isNotEmpty() }?.let {
                Text(
                    it,
                    color = BiographyStyle.ink,
                    style = TodayType.serif(15f).withLineSpacing(5f),
                )
            }
            // The sub line is always drawn, even when it is the only text under the headline.
            Text(
                book.day.sub,
                color = BiographyStyle.ink3,
                style = TodayType.serif(13f).withLineSpacing(4f),
            )
        }
    }
}

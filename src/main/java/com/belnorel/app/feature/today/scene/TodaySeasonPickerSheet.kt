/*
 * Builds a picker panel for choosing which solar term's picture the Today scene shows, or for
 * going back to following today. TodaySeasonPickerSheet stacks a header holding the follow button,
 * one SeasonRow per entry in pickerSeasons, and a footer naming today's term. Each SeasonRow turns
 * its index range into SeasonChip cells. Every tap logs an analytics click, passes the choice to
 * onPick (a term, or null for following today) and then calls onDismiss, so the caller gets the
 * choice before being asked to close. The chip highlight comes from current, the follow state from
 * pinned being null, and the small dot from today.
 */
package com.belnorel.app.feature.today.scene

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.ContinuousCapsuleShape
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.SeasonSolarTerm
import com.belnorel.app.feature.today.model.TodayPalette

/**
 * Paper is also the text colour on ink-filled selections, and it is exposed below as
 * todaySeasonPickerPaper.
 */
private val PickerPaper = hex("F6F1E6")
private val PickerInk = hex("2B2723")

// 24 节气按四季分组，每季一种底色（PickerSeason）
private val pickerSeasons = listOf(
    PickerSeason("春", 0 until 6, hex("A8C48F")),
    PickerSeason("夏", 6 until 12, hex("E8A9A0")),
    PickerSeason("秋", 12 until 18, hex("D9A15F")),
    PickerSeason("冬", 18 until 24, hex("9AA0BC")),
)

/** 面板底色。 */
val todaySeasonPickerPaper: Color = PickerPaper

/**
 * 节气选择面板。
 * @param current 当前生效节气（高亮）
 * @param pinned 手选节气，null 表示跟随今天
 * @param today 今天所在节气（芯片右上角标记）
 */
@Composable
fun TodaySeasonPickerSheet(
    current: SeasonSolarTerm,
    pinned: SeasonSolarTerm?,
    today: SeasonSolarTerm,
    onPick: (SeasonSolarTerm?) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Spacing of 16dp separates the header, the season rows and the footer.
    Column(
        modifier = modifier.fillMaxWidth().padding(start = 18.dp, top = 26.dp, end = 18.dp, bottom = 22.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "给院子换身衣裳",
                    style = TodayType.serif(20f, true).copy(color = PickerInk, letterSpacing = 1.sp),
                )
                // This weighted empty box takes the leftover width, pushing the follow button to
                // the right edge.
                Box(Modifier.weight(1f))
                // The follow state depends only on pinned, not on current; tapping always sends
                // null, even when already following.
                FollowButton(following = pinned == null, onClick = {
                    Analytics.click("follow_button_pick")
                    onPick(null)
                    onDismiss()
                })
            }
            Text(
                "只换顶上这幅画，日期与文字仍照今天走",
                style = TodayType.sans(12f).copy(color = PickerInk.copy(alpha = 0.5f)),
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            // The list order of pickerSeasons sets the rows from top to bottom.
            pickerSeasons.forEach { s ->
                SeasonRow(s, current, today, onPick, onDismiss)
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The seal-coloured dot matches the marker drawn on today's chip, tying the footer to
            // that chip.
            Box(Modifier.size(5.dp).clip(CircleShape).background(TodayPalette.seal))
            Text(
                "今天 · ${today.termName}",
                style = TodayType.sans(11.5f).copy(color = PickerInk.copy(alpha = 0.5f)),
            )
        }
    }
}

@Composable
private fun FollowButton(following: Boolean, onClick: () -> Unit) {
    // The same shape is used for both the clip and the border so their outlines match.
    val shape = ContinuousCapsuleShape(30.dp)
    // 跟随时墨底纸色字，否则描边淡字
    val style = TodayType.sans(12.5f, FontWeight.SemiBold).copy(
        color = if (following) PickerPaper else PickerInk.copy(alpha = 0.7f),
    )
    // When following, the border alpha drops to 0, so the ink-filled capsule shows no outline;
    // otherwise the transparent background leaves only the faint 0.20-alpha ring.
    Text(
        "跟随今天",
        modifier = Modifier.plainClickable(onClick = onClick).clip(shape)
            .background(if (following) PickerInk else Color.Transparent)
            .border(0.7.dp, PickerInk.copy(alpha = if (following) 0f else 0.20f), shape)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        style = style,
    )
}

@Composable
private fun SeasonRow(
    s: PickerSeason,
    current: SeasonSolarTerm,
    today: SeasonSolarTerm,
    onPick: (SeasonSolarTerm?) -> Unit,
    onDismiss: () -> Unit,
) {
    // The row background fades from 20% to 7% of the season tint, left to right.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(ContinuousRoundedRectShape(14.dp))
            .background(Brush.horizontalGradient(listOf(s.tint.copy(alpha = 0.20f), s.tint.copy(alpha = 0.07f))))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This bordered square badge holds the season's single character in the seal colour.
        Box(
            modifier = Modifier.padding(end = 2.dp).size(22.dp)
                .border(0.9.dp, TodayPalette.seal.copy(alpha = 0.8f), ContinuousRoundedRectShape(3.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                s.name,
                style = TodayType.serif(12.5f, true).copy(color = TodayPalette.seal, textAlign = TextAlign.Center),
            )
        }
        // Indices refer to SeasonSolarTerm.entries in declaration order; for example, 6 until 12
        // gives entries 6 to 11.
        for (i in s.range) {
            // An index past the end of the entries is skipped, so the row shows fewer chips and
            // the remaining weighted cells share the width.
            val term = SeasonSolarTerm.entries.getOrNull(i) ?: continue
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // Both flags use equality, so one chip can be both current and today.
                SeasonChip(term, term == current, term == today, onPick = {
                    Analytics.click("chip_pick")
                    onPick(term)
                    onDismiss()
                })
            }
        }
    }
}

@Composable
private fun SeasonChip(
    term: SeasonSolarTerm,
    isCurrent: Boolean,
    isToday: Boolean,
    onPick: () -> Unit,
) {
    // Only the current chip gets the ink fill; the others are transparent over the row gradient.
    Box(
        modifier = Modifier.fillMaxWidth().height(36.dp)
            .plainClickable(onClick = onPick)
            .clip(ContinuousRoundedRectShape(10.dp))
            .background(if (isCurrent) PickerInk else Color.Transparent),
        contentAlignment = Alignment.Center,
    ) {
        // Passing isCurrent as serif's second argument gives the current term the same styling
        // flag used for the headings.
        Text(
            term.termName,
            style = TodayType.serif(13.5f, isCurrent).copy(
                color = if (isCurrent) PickerPaper else PickerInk.copy(alpha = 0.88f),
                textAlign = TextAlign.Center,
            ),
        )
        // 今天所在节气：右上角小圆点
        if (isToday) {
            // The dot is aligned TopEnd inside the chip box, inset 5dp from the top and right.
            Box(
                modifier = Modifier.align(Alignment.TopEnd).padding(end = 5.dp, top = 5.dp)
                    .size(4.5.dp).clip(CircleShape).background(TodayPalette.seal),
            )
        }
    }
}

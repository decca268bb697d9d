/*
 * Three display-only Compose pieces for the season screen: a year bar of 24 slots (4 seasons of
 * 6), a vertical bamboo slip that stacks a name one character per line, and an errand tile with an
 * icon and label. SeasonYearBar picks the highlighted season from termIndex / 6 and hands each
 * slot to YearBarSlot. YearBarSlot compares its slot index with the current term to choose height,
 * colour and the 「今」 marker. Colours and type come from BiographyStyle and TodayType; the bamboo
 * slip's fill colour is supplied by the caller.
 */
package com.belnorel.app.feature.season

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.tools.seasonlifestyle.SeasonLifestylePalette
import com.belnorel.app.ink.InkIconKind
import com.belnorel.app.ink.InkIconTile

/**
 * Season labels by column index 0..3; column n sits over SeasonAlmanac.termNames indices n*6
 * through n*6+5.
 */
private val yearBarSeasons = listOf("春", "夏", "秋", "冬")

/**
 * 年度进度条（纯展示，无交互）：四列各一季，季名下一行 6 段。当前段红实心 + 下方「今」；过往淡 accent；未来 accent。
 */
@Composable
fun SeasonYearBar(
    termIndex: Int,
    modifier: Modifier = Modifier,
) {
    // clearAndSetSemantics with an empty block drops the bar and all its children from the
    // accessibility tree, so screen readers announce nothing for it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clearAndSetSemantics {},
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // termIndex / 6 chooses the highlighted season, e.g. termIndex 8 gives 8 / 6 = 1, so 夏 is
        // drawn in full ink. A termIndex outside 0..23 highlights no column.
        repeat(4) { season ->
            val current = termIndex / 6 == season
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    yearBarSeasons[season],
                    style = TodayType.serifFixed(13f, current),
                    color = if (current) BiographyStyle.ink else BiographyStyle.ink3,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Slot indices run 0..23 whatever termIndex is, e.g. season 2, sub 3 gives 15,
                    // so termNames needs at least 24 entries.
                    repeat(6) { sub ->
                        YearBarSlot(
                            index = season * 6 + sub,
                            currentTerm = termIndex,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun YearBarSlot(
    index: Int,
    currentTerm: Int,
    modifier: Modifier,
) {
    val isCurrent = index == currentTerm
    // The current slot is drawn 22dp tall and every other slot 12dp.
    val h = if (isCurrent) 22.dp else 12.dp
    val accent = SeasonLifestylePalette.tint(SeasonAlmanac.termNames[index])
    val barColor = when {
        isCurrent -> BiographyStyle.vermilion
        // Past slots fade to 28% of the term tint and future slots use 70%, e.g. currentTerm 5
        // makes index 3 past and index 9 future. A termIndex of 24 or more marks every slot past;
        // a negative one marks every slot future.
        index < currentTerm -> accent.copy(alpha = 0.28f)
        else -> accent.copy(alpha = 0.7f)
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(3.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The outer box is always 22dp and aligns its child to the bottom, so short and tall bars
        // share a baseline and every slot column has the same height.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(22.dp),
            contentAlignment = Alignment.BottomCenter,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(h)
                    .background(barColor, CircleShape),
            )
        }
        // Non-current slots show a space so the marker row still takes height and the slots stay
        // aligned.
        Text(
            text = if (isCurrent) "今" else " ",
            style = TodayType.serifFixed(10f, true),
            color = BiographyStyle.vermilion,
        )
    }
}

/**
 * 竹简节（非交互展示）。
 *
 * - 选中：填 [fillColor]（由调用方算好）；非选中：`paperDeep` 50%。
 * - 选中：1.2dp accent 85% 边框；非选中：0.8dp hair 边框。
 * - 顶「今」红带：3dp 高，竹面 `clip(slipShape)`。
 * - [modifier] 透传。
 */
@Composable
fun SeasonBambooSlip(
    name: String,
    isSelected: Boolean,
    isToday: Boolean,
    isMuted: Boolean,
    accent: Color,
    fillColor: Color,
    slipHeight: Dp,
    modifier: Modifier = Modifier,
) {
    // Each Char of the name becomes its own Text, stacking the name vertically.
    val chars = name.map { it.toString() }
    val slipShape = ContinuousRoundedRectShape(5.dp)

    // Modifier order matters: the fill is drawn with the rounded shape, then clip cuts later
    // content such as the 3dp top band to the rounded corners, then the border is drawn on top.
    Column(
        modifier = modifier
            .width(34.dp)
            .height(slipHeight)
            .background(
                color = if (isSelected) fillColor else BiographyStyle.paperDeep.copy(alpha = 0.5f),
                shape = slipShape,
            )
            .clip(slipShape)
            .border(
                width = if (isSelected) 1.2.dp else 0.8.dp,
                color = if (isSelected) accent.copy(alpha = 0.85f) else BiographyStyle.hair,
                shape = slipShape,
            )
            .clearAndSetSemantics {
                // The whole slip is read as this single description; the per-character Texts are
                // hidden from accessibility.
                contentDescription = ChineseScript.display(name)
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 今之红带：3.dp 高
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(3.dp)
                .background(if (isToday) BiographyStyle.vermilion else Color.Transparent),
        )
        Column(
            modifier = Modifier.padding(top = 9.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Names longer than six characters drop from size 14 to 12, e.g. a seven-character
            // name uses 12.
            chars.forEach { c ->
                Text(
                    text = c,
                    style = TodayType.serifFixed(
                        if (chars.size > 6) 12f else 14f,
                        isSelected,
                    ),
                    color = if (isMuted) BiographyStyle.ink3 else BiographyStyle.ink,
                )
            }
        }
        // This weighted spacer takes the height left in slipHeight, pushing the 「今」 label to the
        // slip's bottom edge.
        Box(Modifier.weight(1f))
        if (isToday) {
            Text(
                text = "今",
                style = TodayType.serifFixed(10f, true),
                color = BiographyStyle.vermilion,
                modifier = Modifier.padding(bottom = 7.dp),
            )
        }
    }
}

/**
 * 杂事 tile：icon + 名，纸面渐变 + 顶亮发丝 + iOS shadow。
 */
@Composable
fun SeasonErrandTile(
    kind: InkIconKind,
    name: String,
    modifier: Modifier = Modifier,
) {
    val tileShape = ContinuousRoundedRectShape(11.dp)
    // The shadow is applied before the gradient fill and border. The border runs from near-white
    // at the top to faint ink at the bottom, which gives the bright top hairline. Padding comes
    // last, so it only insets the content.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(70.dp)
            .iosShadow(
                BiographyStyle.ink.copy(alpha = 0.11f),
                4.dp,
                0.dp,
                2.dp,
                tileShape,
            )
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.78f),
                        BiographyStyle.paper.copy(alpha = 0.92f),
                    ),
                ),
                shape = tileShape,
            )
            .border(
                width = 0.9.dp,
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.95f),
                        BiographyStyle.ink.copy(alpha = 0.16f),
                    ),
                ),
                shape = tileShape,
            )
            .padding(top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // In the fixed 70dp tile, 8dp top padding, the 32dp icon and 5dp spacing leave 25dp for
        // the label.
        InkIconTile(kind = kind, tileSize = 32.dp)
        ShrinkText(
            text = name,
            style = TodayType.serif(13.5f),
            color = BiographyStyle.ink,
        )
    }
}

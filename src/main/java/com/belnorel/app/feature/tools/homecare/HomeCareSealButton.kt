/*
 * Draws two pieces of a home-care tool screen: a pill-shaped action button and a numbered step
 * row. In the button, one flag, supportsSealCarving, switches the fill, the foreground color and
 * the symbol's checked state together. The step row pairs a boxed numeral with a title and detail.
 * Both take their colors from BiographyStyle and their type from TodayType, and they share no
 * state.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.hex
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.pressable
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import kotlin.collections.getOrNull
import kotlin.collections.listOf

@Composable
internal fun HomeCareSealButton(
    label: String,
    supportsSealCarving: Boolean,
    contentDescription: String,
    onClick: () -> Unit,
) {
    // One foreground color serves both the symbol and the label: the fixed hex color over a solid
    // vermilion fill when carving is supported, otherwise vermilion over the soft vermilion fill.
    val text = if (supportsSealCarving) hex("FFF3E6") else BiographyStyle.vermilion
    Row(
        modifier = Modifier
            .height(40.dp)
            .pressable(onClick = onClick)
            .background(
                if (supportsSealCarving) BiographyStyle.vermilion.copy(alpha = 0.94f) else BiographyStyle.vermilionSoft,
                ContinuousRoundedRectShape(12.dp),
            )
            .padding(horizontal = 16.dp)
            .semantics(mergeDescendants = true) {
                // mergeDescendants makes the symbol and label one accessibility node, announced
                // with the supplied description after it passes through ChineseScript.display.
                this.contentDescription = ChineseScript.display(contentDescription)
            },
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HomeCareSealSymbol(checked = supportsSealCarving, color = text, symbolSize = 13.dp)
        // The button height is fixed at 40dp and the label neither wraps nor exceeds one line, so
        // a long label is cut off instead of growing the button.
        Text(
            label,
            color = text,
            softWrap = false,
            maxLines = 1,
            style = TodayType.serif(size = 14f, bold = true).copy(letterSpacing = 1.sp),
        )
    }
}

@Composable
internal fun HomeCareStepRow(
    displayIndex: Int,
    step: HomeCareStepPresentation,
) {
    // displayIndex is zero-based: 0 gives "一" and 4 gives "五", while a negative index or one of 5
    // or more falls back to "·" through getOrNull.
    val number = listOf("一", "二", "三", "四", "五").getOrNull(displayIndex) ?: "·"
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        Box(
            modifier = Modifier
                .size(22.dp)
                .border(
                    width = 0.9.dp,
                    color = BiographyStyle.ink2.copy(alpha = BiographyStyle.ink2.alpha * 0.55f),
                    shape = ContinuousRoundedRectShape(4.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                number,
                color = BiographyStyle.ink2,
                softWrap = false,
                maxLines = 1,
                style = TodayType.serifFixed(12f, true),
            )
        }
        // Title and detail wrap freely, and the Row's top alignment keeps the numeral level with
        // the title when the detail spans several lines.
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(step.title, color = BiographyStyle.ink, style = TodayType.serif(15f, true))
            Text(
                step.detail,
                color = BiographyStyle.ink2,
                style = TodayType.serif(13.5f).withLineSpacing(3f),
            )
        }
    }
}

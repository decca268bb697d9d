/*
 * Builds the header of the schedule memo page: a top row with a title and a zodiac chip, an
 * optional sample invite in preview mode, and then the answer block set beside a thin vertical
 * rule. Each part picks one of three states. Preview mode is checked first, then whether the book
 * has loaded. While the book is null, frost bars hold the place of the missing text and chip.
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType

@Composable
internal fun Heading(
    context: ScheduleMemoPageContext,
    book: SchedulePickBook?,
    width: Dp,
    modifier: Modifier,
) {
    val profile = context.profile
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
            // Preview is tested before the book, so a loaded book is still ignored in preview
            // mode.
            if (profile.isPreview) {
                Text("通用择日", style = TodayType.serif(14f, true), color = BiographyStyle.ink2)
            } else if (book != null) {
                // A null measure or objectName adds nothing to the label, so a book with neither
                // still shows the name and separator.
                Text("${profile.name} · 一${book.person.measure ?: ""}${book.person.objectName ?: ""}", style = TodayType.serif(14f, true), color = BiographyStyle.ink2)
            } else {
                Text("${profile.name} ·", style = TodayType.serif(14f, true), color = BiographyStyle.ink2)
                // This placeholder bar stands in for the label suffix until the book arrives.
                ScheduleFrostBar(width = 56.dp, height = 13.dp)
            }
            // The weighted spacer takes all the leftover width, pushing the chip to the right end
            // of the row.
            Box(modifier = Modifier.weight(1f))
            val zodiac = book?.person?.zodiac
            if (profile.isPreview) {
                ZodiacChip("只看历书")
            } else if (book == null) {
                ScheduleFrostBar(width = 46.dp, height = 24.dp)
            } else if (zodiac != null && zodiac.isNotEmpty()) {
                ZodiacChip("属$zodiac")
            }
        }
        if (profile.isPreview) {
            SampleInvite(context, Modifier.padding(top = 12.dp))
        }
        // The rule beside the answer is dimmed when the book has days but none of them is best.
        val ruleColor = when (val days = book?.days) {
            null -> BiographyStyle.ink
            else -> if (days.any { it.isBest }) BiographyStyle.ink else BiographyStyle.ink3
        }
        Box(
            modifier = Modifier
                .padding(top = 22.dp)
                .drawBehind {
                    // The bar is drawn 2.5dp wide and as tall as the box; the later 16.5dp start
                    // padding keeps the answer clear of it.
                    drawRoundRect(
                        color = ruleColor,
                        topLeft = Offset.Zero,
                        size = Size(2.5.dp.toPx(), size.height),
                        cornerRadius = CornerRadius(1.25.dp.toPx()),
                    )
                }
                .padding(start = 16.5.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Subtracting the same 16.5dp as the padding keeps the block within the given width,
            // so 320dp leaves 303.5dp.
            AnswerBlock(context, book, width - 16.5.dp)
        }
    }
}

@Composable
private fun ZodiacChip(text: String) {
    Text(
        text = text,
        style = TodayType.serif(12f, true),
        color = BiographyStyle.ink2,
        modifier = Modifier
            .background(BiographyStyle.paper, CircleShape)
            .border(0.7.dp, BiographyStyle.hair, CircleShape)
            .padding(horizontal = 9.dp, vertical = 4.dp),
    )
}

/*
 * Renders a glossary card for one term, plus a text composable with a dotted underline under each
 * line. The card stacks a header row (badge, term, trailing close target), the plain explanation
 * inside BiographyGentle, and an optional picture note. Tapping close logs an analytics click and
 * then calls onClose. The underline composable keeps the latest text layout in Compose state and
 * reads it while drawing. It draws nothing until the first layout has arrived.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight

@Composable
fun HomeCareGlossCard(
    gloss: HomeCareGloss,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape is shared by the shadow, background and border so that their rounded outlines
    // match exactly.
    val shape = ContinuousRoundedRectShape(16.dp)
    // Modifier order matters here: the outer horizontal padding comes before the shadow, which
    // insets the card from the parent's edges. The final padding comes after the border, so it
    // spaces the content inside the card.
    Column(
        modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .iosShadow(hex("2B2A52", 0.18f), 18.dp, 0.dp, 8.dp, shape)
            .background(BiographyStyle.paper, shape)
            .border(0.6.dp, BiographyStyle.hair, shape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(
                Modifier.size(16.dp).background(BiographyStyle.vermilion, RoundedCornerShape(2.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "注",
                    color = hex("FFF3E6"),
                    softWrap = false,
                    maxLines = 1,
                    style = TodayType.serifFixed(10f, true),
                )
            }
            Text(gloss.term, color = BiographyStyle.ink, style = TodayType.serif(16f, true))
            // This weighted empty Box takes up the leftover width and pushes the close target to
            // the trailing edge.
            Box(Modifier.weight(1f))
            // The 28dp box gives a larger tap area than the 10dp glyph drawn inside it.
            Box(
                Modifier.size(28.dp).plainClickable {
                    // The click is logged before onClose runs, so the event is recorded even if
                    // closing removes this card.
                    Analytics.click("biography_gloss_card_close")
                    onClose()
                },
                contentAlignment = Alignment.Center,
            ) {
                InkGlyph(kind = InkGlyphKind.Close, size = 10.dp, weight = InkGlyphWeight.Bold, tint = BiographyStyle.ink3)
            }
        }
        BiographyGentle(Modifier.fillMaxWidth()) {
            Text(gloss.plain, color = BiographyStyle.ink, style = TodayType.serif(14f).withLineSpacing(4f))
        }
        // The labelled note row is composed only when inPicture is non-null. When it is null, the
        // card ends after the explanation.
        gloss.inPicture?.let { note ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Text("在画里", color = BiographyStyle.vermilion, style = TodayType.serif(11f))
                Text(note, color = BiographyStyle.ink2, style = TodayType.serif(12f).withLineSpacing(3f))
            }
        }
    }
}

@Composable
fun HomeCareDottedUnderlineText(
    text: String,
    style: TextStyle,
    color: Color,
    underlineColor: Color,
    modifier: Modifier = Modifier,
) {
    // The state is written by onTextLayout and read inside drawBehind, so a new layout triggers a
    // redraw with the updated line geometry.
    var layout by remember { mutableStateOf<TextLayoutResult?>(null) }
    Text(
        text = text,
        style = style,
        color = color,
        onTextLayout = { layout = it },
        modifier = modifier.drawBehind {
            // On the first draw pass the layout can still be null, so drawing is skipped until
            // onTextLayout has filled it.
            val result = layout ?: return@drawBehind
            val strokeWidth = 1.dp.toPx()
            val gap = 3.dp.toPx()
            // Each laid-out line gets its own segment. For example, text that wraps to 2 lines
            // gets two dotted runs, each spanning its own line's left to right edge.
            repeat(result.lineCount) { line ->
                val y = result.getLineBottom(line) - 1.dp.toPx()
                // The dash pattern is 0.1px on and 3dp off. The round cap extends each tiny dash
                // by half the stroke width on both ends, turning it into a dot about 1dp wide,
                // with dot centres about 3dp apart.
                drawLine(
                    color = underlineColor,
                    start = Offset(result.getLineLeft(line), y),
                    end = Offset(result.getLineRight(line), y),
                    strokeWidth = strokeWidth,
                    cap = StrokeCap.Round,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(0.1f, gap), 0f),
                )
            }
        },
    )
}

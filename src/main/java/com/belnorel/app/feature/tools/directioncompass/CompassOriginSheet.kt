/*
 * Two composables draw the compass's explanation UI. CompassOriginSheet writes one sentence
 * tracing the current mountain, its direction, trigram, element and opposite mountain, or a
 * general paragraph when any of these is missing. It then lays out glossary chips that pass a term
 * key to onGloss. CompassGlossCard shows one CompassGloss as a titled card with plain text and an
 * optional note, and reports dismissal through onClose. Neither composable calls the other, and
 * they share no state.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyGentle
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Alignment
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind

/**
 * Sheet that explains where the current compass direction comes from,
 * followed by glossary chips for the terms it uses.
 */
@Composable
internal fun CompassOriginSheet(
    direction: CompassDirection?,
    mountain: CompassMountain?,
    opposite: CompassMountain?,
    heading: Double?,
    onGloss: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        CompassSectionTitle("这一向的来历")

        // All three values must be non-null for the detailed sentence. If, say, direction is known
        // but opposite is null, the general paragraph is shown instead.
        if (direction != null && mountain != null && opposite != null) {
            // The line is built from two styled spans: the derived description in
            // BiographyStyle.ink, then a caveat sentence in the lighter ink3.
            val line = buildAnnotatedString {
                withStyle(SpanStyle(BiographyStyle.ink)) {
                    // The interpolation uses mountain, direction name, trigram, the trigram's
                    // mountainNames joined with "、", element and opposite, all from the values
                    // checked non-null above.
                    append(
                        "${mountain.name}山在${direction.name}，归${direction.trigram}卦，" +
                            "${direction.trigram}卦管${direction.mountainNames.joinToString("、")}三山，" +
                            "五行属${direction.element}。对面是${opposite.name}山——" +
                            "所以这一向叫「向${mountain.name}坐${opposite.name}」。",
                    )
                }
                withStyle(SpanStyle(BiographyStyle.ink3)) { append("传统这样配，不是对这间屋子的评价。") }
            }
            Box(Modifier.fillMaxWidth()) {
                BiographyGentle {
                    Text(line, style = TodayType.serif(15f).withLineSpacing(5f))
                }
            }
        } else {
            // The text describes a 360° dial split into twenty-four mountains of 15° each (24 × 15
            // = 360).
            CompassParagraph(
                "盘上一圈 360°，切成二十四山，每山 15°。手机顶边对着哪一山，这一向就叫什么。",
                15f,
                BiographyStyle.ink,
                5f,
            )
        }

        // Each chip shows the current value where known and opens the gloss of its term.
        CompassJustifiedFlow(spacing = 8.dp, lineSpacing = 8.dp) {
            CompassGlossChip("坐向") { onGloss("坐向") }
            CompassGlossChip("二十四山") { onGloss("二十四山") }
            // Only the label uses the current value. The key sent to onGloss stays the generic
            // term, so a chip labelled with a specific trigram still opens the "八卦" gloss.
            CompassGlossChip(direction?.let { "${it.trigram}卦" } ?: "八卦") { onGloss("八卦") }
            CompassGlossChip(direction?.element ?: "五行") { onGloss("五行") }
            // The label comes from the heading through CompassSky.hour, or from the mountain index
            // through CompassSky.term on the next chip. It falls back to the generic term when the
            // value is null.
            CompassGlossChip(heading?.let { CompassSky.hour(it) } ?: "时辰") { onGloss("时辰") }
            CompassGlossChip(mountain?.let { CompassSky.term(it.index) } ?: "节气") { onGloss("节气") }
            // These last two chips always show their fixed term, whatever the current reading.
            CompassGlossChip("磁北") { onGloss("磁北") }
            CompassGlossChip("天池") { onGloss("天池") }
        }
    }
}

@Composable
fun CompassGlossCard(gloss: CompassGloss, onClose: () -> Unit) {
    // One shape shared by the shadow, background and border
    val shape = ContinuousRoundedRectShape(16.dp)
    // Modifier order matters here. The outer horizontal padding insets the whole card, and the
    // shadow is applied before the background so it draws beneath it. The last padding(16.dp)
    // insets the content inside the border.
    Column(
        modifier =
            Modifier.padding(horizontal = 16.dp)
                .fillMaxWidth()
                .iosShadow(
                    color = hex("2B2A52").copy(alpha = 0.18f),
                    radius = 18.dp,
                    x = 0.dp,
                    y = 8.dp,
                    shape = shape,
                )
                .background(BiographyStyle.paper, shape)
                .border(0.6.dp, BiographyStyle.hair, shape)
                .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(16.dp).background(BiographyStyle.vermilion, ContinuousRoundedRectShape(2.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The badge is a 16dp vermilion square holding a 10-size fixed serif character.
                Text("注", color = hex("FFF3E6"), style = TodayType.serifFixed(10f, bold = true))
            }
            Text(gloss.term, color = BiographyStyle.ink, style = TodayType.serif(16f, bold = true))
            // The weighted spacer takes the free width, pushing the close box to the row's end
            // after the term title.
            Spacer(Modifier.weight(1f))
            // Close the sheet
            Box(Modifier.size(28.dp).plainClickable(onClick = onClose), contentAlignment = Alignment.Center) {
                // The 28dp clickable box gives the 10dp glyph a larger touch area than the icon
                // itself.
                InkGlyph(InkGlyphKind.Close, color = BiographyStyle.ink3, size = 10.dp)
            }
        }
        // Plain-language explanation
        Box(Modifier.fillMaxWidth()) {
            BiographyGentle {
                Text(
                    text = gloss.plain,
                    color = BiographyStyle.ink,
                    style = TodayType.serif(14f).withLineSpacing(4f),
                )
            }
        }
        // Optional "在画里" (in picture) note
        gloss.inPicture?.let { inPicture ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // This row appears only when inPicture is non-null. Top alignment keeps a wrapped
                // note level with its label.
                Text("在画里", color = BiographyStyle.vermilion, style = TodayType.serif(11f))
                Text(inPicture, color = BiographyStyle.ink2, style = TodayType.serif(12f).withLineSpacing(3f))
            }
        }
    }
}

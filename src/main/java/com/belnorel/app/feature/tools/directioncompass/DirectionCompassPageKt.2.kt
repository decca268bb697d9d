package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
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

/**
 * Renders a gloss card; onClose runs only when the close box is tapped, and the in-picture row
 * appears only when inPicture is non-null.
 */
@Composable
fun CompassGlossCard(gloss: CompassGloss, onClose: () -> Unit) {
    // One shape shared by the shadow, background and border
    val shape = ContinuousRoundedRectShape(16.dp)
    // Modifier order matters: the horizontal padding insets the whole card, the shadow is drawn
    // before the background so it sits behind it, and the final 16dp padding insets content inside
    // the border.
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
                Text("注", color = hex("FFF3E6"), style = TodayType.serifFixed(10f, bold = true))
            }
            Text(gloss.term, color = BiographyStyle.ink, style = TodayType.serif(16f, bold = true))
            // Takes all leftover row width, pushing the close button to the trailing edge.
            Spacer(Modifier.weight(1f))
            // Close the sheet
            Box(Modifier.size(28.dp).plainClickable(onClick = onClose), contentAlignment = Alignment.Center) {
                // The 10dp glyph sits in a 28dp box, so the tap area is larger than the icon.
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
                Text("在画里", color = BiographyStyle.vermilion, style = TodayType.serif(11f))
                Text(inPicture, color = BiographyStyle.ink2, style = TodayType.serif(12f).withLineSpacing(3f))
            }
        }
    }
}

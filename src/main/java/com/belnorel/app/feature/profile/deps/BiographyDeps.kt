/*
 * Draws three decorative pieces for the biography screen, each built as a stack of Compose
 * modifiers on a Box or Row. The figure seal is a circular disc holding a serif glyph. The seal
 * button is a fixed-height rounded rectangle that calls onClick when pressed. The subhead is a
 * title followed by a line that fills the rest of the row. Modifier order matters throughout:
 * shadows come before clip so that clip only trims what is drawn after it.
 */
package com.belnorel.app.feature.profile.deps

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.design.white
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.shared.SFSymbolIcon

/** Sceau de figure : disque au dégradé papier, ombre encre, reflet radial
 *  vers le haut (~12 %) et liséré dégradé optionnel. */
@Composable
fun BiographyFigureSeal(
    style: BiographyFigureStyle,
    diameter: Dp = 42.dp,
    modifier: Modifier = Modifier,
    bordered: Boolean = true,
) {
    // The disc is filled with a vertical two-colour gradient. Clip is applied after iosShadow, so
    // only the background and later layers are cut to the circle.
    val bg = Brush.verticalGradient(listOf(hex("FBF8F1"), hex("EBE4D6")))
    val mod = modifier
        .size(diameter)
        .iosShadow(hex("2B2A52", 0.2f), 5.dp, 0.dp, 3.dp, CircleShape)
        .clip(CircleShape).background(bg)
    // When bordered is false, the empty Modifier makes the then(rim) call below a no-op.
    val rim = if (bordered)
        Modifier.border(
            1.dp, Brush.verticalGradient(listOf(white(0.95f), hex("B9AE9C", 0.3f))), CircleShape
        )
    else Modifier
    Box(
        modifier = mod
            .drawBehind {
                // The highlight centre scales with the drawn size. For the default 42 dp seal it
                // sits 21 dp across and about 5 dp down, with a radius of about 26 dp, fading from
                // 0.75 white to transparent.
                drawRect(
                    Brush.radialGradient(
                        colorStops = arrayOf(
                            0f to white(0.75f), 1f to white(0f)
                        ),
                        center = Offset(size.width * 0.5f, size.height * 0.12f),
                        radius = size.width * 0.62f,
                    )
                )
            }
            .then(rim),
        contentAlignment = Alignment.Center,
    ) {
        // The glyph size is 0.42 × diameter.value, so the default 42 dp seal passes 17.64, keeping
        // the glyph proportional to the disc.
        Text(
            text = style.glyphChar,
            style = TodayType.serif(0.42f * diameter.value, bold = true),
            color = style.tint,
        )
    }
}

/** Bouton sceau : rectangle continu, fond vermillon (plein ou doux),
 *  hairline blanc en haut. Contenu toujours centré. */
@Composable
fun BiographySealButton(
    title: String,
    modifier: Modifier = Modifier,
    symbol: String? = null,
    filled: Boolean = true,
    onClick: () -> Unit,
) {
    val shape = ContinuousRoundedRectShape(13.dp)
    // Filled and soft variants swap roles: filled puts light text on strong vermilion, while soft
    // puts vermilion text on vermilionSoft.
    val fg = if (filled) hex("FFF3E6") else BiographyStyle.vermilion
    val bg =
        if (filled) BiographyStyle.vermilion.copy(alpha = 0.94f)
        else BiographyStyle.vermilionSoft
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .iosShadow(
                BiographyStyle.vermilion.copy(alpha = if (filled) 0.16f else 0f),
                5.dp, 0.dp, 2.dp, shape,
            )
            .clip(shape)
            .background(bg)
            .border(
                0.8.dp,
                Brush.verticalGradient(
                    colorStops = arrayOf(
                        0f to white(if (filled) 0.22f else 0f),
                        0.5f to white(0f),
                        1f to white(0f),
                    )
                ),
                shape,
            )
            .pressable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is emitted only when symbol is non-null. The 7 dp gap then separates it
            // from the title; with no icon, the title stands alone.
            if (symbol != null) {
                SFSymbolIcon(symbol, 12.dp, fg, weight = FontWeight.Bold)
            }
            // minScale = 0.8f is the lower bound handed to ShrinkText for long titles on narrow
            // buttons.
            ShrinkText(
                title,
                TodayType.serif(15f, true)
                    .copy(letterSpacing = 1.5.sp), fg,
                minScale = 0.8f
            )
        }
    }
}

/** Sous-titre : titre vermillon suivi d'un filet qui remplit la ligne. */
@Composable
fun BiographySubhead(title: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = title,
            font = TodayType.serifFixed(11f, true),
            color = BiographyStyle.vermilion.copy(alpha = 0.85f),
        )
        // weight(1f) gives this 0.6 dp hairline whatever width remains after the title and the 8
        // dp gap.
        Box(
            Modifier
                .weight(1f)
                .height(0.6.dp)
                .background(BiographyStyle.hair)
        )
    }
}

package com.belnorel.app.feature.biography.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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

// 术语注释卡：标题行（「注」+ 词条 + 关闭），释义，以及可选的「在画里」说明。
@Composable
internal fun BiographyGlossCard(
    gloss: BiographyGloss,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = ContinuousRoundedRectShape(16.dp)
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        modifier = modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .iosShadow(hex("2B2A52", 0.18f), 18.dp, 0.dp, 8.dp, shape)
            .clip(shape)
            .background(BiographyStyle.paper)
            .border(0.6.dp, BiographyStyle.hair, shape)
            .padding(16.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier.size(16.dp).background(BiographyStyle.vermilion, ContinuousRoundedRectShape(2.dp)),
            ) {
                Text("注", style = TodayType.serifFixed(10f, bold = true), color = hex("FFF3E6"))
            }
            Text(gloss.term, style = TodayType.serif(16f, bold = true), color = BiographyStyle.ink)
            // Takes all leftover width, pushing the close button to the trailing edge however
            // short the term is.
            Box(Modifier.weight(1f))
            // A 28dp touch area around a 10dp glyph keeps the close target easy to hit.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier.size(28.dp).plainClickable {
                    // Logged before onClose so the click is still recorded if closing removes this
                    // card.
                    Analytics.click("biography_gloss_card_close")
                    onClose()
                },
            ) {
                InkGlyph(InkGlyphKind.Close, size = 10.dp, weight = InkGlyphWeight.Bold, color = BiographyStyle.ink3)
            }
        }
        Box(Modifier.fillMaxWidth()) {
            BiographyGentle {
                Text(
                    text = gloss.plain, style = TodayType.serif(14f).withLineSpacing(4f),
                    color = BiographyStyle.ink,
                )
            }
        }
        // When inPicture is null the whole "在画里" row is left out.
        gloss.inPicture?.let { aside ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text("在画里", style = TodayType.serif(11f), color = BiographyStyle.vermilion)
                Text(aside, style = TodayType.serif(12f).withLineSpacing(3f), color = BiographyStyle.ink2)
            }
        }
    }
}

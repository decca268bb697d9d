/*
 * Two stateless Compose pieces for the season lifestyle screens: a dismissible card that explains
 * a term, and a full-width tappable link row. Both take their colours and fonts from
 * BiographyStyle and TodayType, and pass their accessibility labels through ChineseScript.display.
 * The card logs its close tap to Analytics and then calls the caller's onClose. The link row only
 * forwards onClick, so any logging is up to the caller. Whether the card is shown at all is also
 * decided by the caller.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.feature.season.support.SeasonSymbolWeight
import com.belnorel.app.feature.season.support.SeasonSymbol
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight
import com.belnorel.app.shared.SFSymbolIcon

/** 生活术语注释卡:术语 + 白话释义 + 在画面里的体现。 */
@Composable
fun SeasonGlossCard(gloss: SeasonGloss, onClose: () -> Unit, modifier: Modifier = Modifier) {
    val shape = ContinuousRoundedRectShape(16.dp)
    // Compose applies modifiers in order. The outer 16dp horizontal padding insets the whole card,
    // so the shadow, fill and border are drawn inside that inset. The final padding(16.dp) is the
    // inner spacing around the content.
    Column(
        modifier = modifier.padding(horizontal = 16.dp).fillMaxWidth()
            .iosShadow(hex("2B2A52").op(0.18f), 18.dp, 0.dp, 8.dp, shape)
            .background(BiographyStyle.paper, shape)
            .border(0.6.dp, BiographyStyle.hair, shape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(
                Modifier.size(16.dp).background(BiographyStyle.vermilion, RoundedCornerShape(2.dp)),
                contentAlignment = Alignment.Center
            ) { Text("注", color = hex("FFF3E6"), style = TodayType.serifFixed(10f, true)) }
            Text(gloss.term, color = BiographyStyle.ink, style = TodayType.serif(16f, true))
            // The weighted spacer takes the leftover width and pushes the close button to the
            // trailing edge, whatever the length of the term.
            Spacer(Modifier.weight(1f))
            // The 28dp box gives the 10dp glyph a larger hit area. The analytics event fires
            // before onClose, so the tap is still logged if onClose removes the card.
            Box(
                Modifier.size(28.dp).plainClickable { Analytics.click("biography_gloss_card_close"); onClose() }.semantics(false) { contentDescription = ChineseScript.display("关闭") },
                contentAlignment = Alignment.Center
            ) { InkGlyph(InkGlyphKind.Close, iconSize = 10.dp, weight = InkGlyphWeight.Bold, color = BiographyStyle.ink3) }
        }
        BiographyGentle {
            Text(gloss.plain, color = BiographyStyle.ink, style = TodayType.serif(14f).withLineSpacing(4f))
        }
        // When inPicture is null, this row is left out and the card shows only the header and the
        // gloss.
        gloss.inPicture?.let {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("在画里", color = BiographyStyle.vermilion, style = TodayType.serif(11f))
                Text(it, color = BiographyStyle.ink2, style = TodayType.serif(12f).withLineSpacing(3f))
            }
        }
    }
}

/** 朱砂色链接行:图标 + 标题/副标题 + 右箭头。 */
@Composable
fun SeasonCinnabarLink(title: String, subtitle: String, systemImage: String, destination: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // pressable comes before background and padding, so the whole 56dp row reacts to presses.
    // semantics(true) merges the children, so a screen reader reads one label built from title,
    // subtitle and destination. Destination is used only in that label and is never drawn.
    Row(
        modifier = modifier.fillMaxWidth().height(56.dp)
            .pressable(onClick = onClick)
            .background(BiographyStyle.vermilionSoft, ContinuousRoundedRectShape(14.dp))
            .padding(horizontal = 14.dp)
            .semantics(true) { contentDescription = ChineseScript.display("$title，$subtitle，$destination") },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 30dp slot keeps the text column starting at the same x position in every row,
        // whatever width each symbol has.
        Box(Modifier.width(30.dp), contentAlignment = Alignment.Center) {
            SFSymbolIcon(systemImage, size = 17.dp, color = BiographyStyle.vermilion, weight = FontWeight.SemiBold)
        }
        // weight(1f) gives the text column all the width left between the icon slot and the
        // chevron.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            ShrinkText(title, TodayType.serif(15f, true), BiographyStyle.vermilion)
            ShrinkText(subtitle, TodayType.serifFixed(11f), BiographyStyle.ink3)
        }
        SeasonSymbol("chevron.right", BiographyStyle.vermilion.op(0.7f), size = 11.dp, weight = SeasonSymbolWeight.Semibold)
    }
}

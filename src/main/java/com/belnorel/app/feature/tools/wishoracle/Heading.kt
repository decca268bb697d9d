/*
 * Renders the header of a wish oracle reading: a top row with the eyebrow text and a tone badge,
 * then the title and plain text stacked below. Heading takes all of its text from the reading and
 * passes the reading's tone and the shared state to ToneMark. Tapping the badge logs an analytics
 * click and then asks the state to show the tone's word and gloss.
 */
package com.belnorel.app.feature.tools.wishoracle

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.util.graphemeCount
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyBalanced

@Composable
internal fun Heading(state: WishOracleState, reading: WishOracleReading, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(reading.eyebrow, color = BiographyStyle.ink2, style = TodayType.serif(14f, bold = true))
            // The weighted spacer takes all leftover width, so the row spans the column and the
            // tone badge sits at its right end.
            Spacer(Modifier.weight(1f))
            ToneMark(state, reading.tone)
        }
        // The 18dp top padding separates the eyebrow row from the text block, and items inside the
        // block are 12dp apart.
        Column(Modifier.padding(top = 18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            BiographyBalanced {
                // Titles longer than seven graphemes use the smaller size.
                Text(
                    reading.title,
                    color = BiographyStyle.ink,
                    style = TodayType.serif(if (reading.title.graphemeCount() > 7) 22f else 26f, bold = true).withLineSpacing(8f)
                )
            }
            Text(reading.plain, color = BiographyStyle.ink, style = TodayType.serif(15f).withLineSpacing(5f))
        }
    }
}

@Composable
private fun ToneMark(state: WishOracleState, tone: WishOracleTone) {
    // Background and border come before the padding modifier, so the circle outline encloses the
    // padded text, and the whole padded badge can be tapped.
    Row(
        modifier = Modifier
            .background(BiographyStyle.paper, CircleShape)
            .border(0.6.dp, BiographyStyle.hair, CircleShape)
            .plainClickable {
                // The click is logged before the gloss request, so each tap is counted once.
                Analytics.click("tone_mark_gloss")
                state.showGloss(tone.word, tone.gloss)
            }
            .padding(horizontal = 9.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A small dot colored from the tone comes before the tone's word.
        Box(Modifier.size(6.dp).background(toneLineColor(tone), CircleShape))
        // Only the Look tone uses the secondary ink color; every other tone uses the main ink
        // color.
        Text(
            tone.word,
            color = if (tone == WishOracleTone.Look) BiographyStyle.ink2 else BiographyStyle.ink,
            style = TodayType.serif(12f, bold = true)
        )
    }
}

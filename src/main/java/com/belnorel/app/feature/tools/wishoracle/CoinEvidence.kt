/*
 * Renders a coin-type wish oracle reading as two equal-width cards, labelled A and B, one for each
 * option. The card whose letter equals evidence.selected is raised, tinted and shown in bold, and
 * the other is drawn muted. Tapping a card logs an analytics click and asks the state to show a
 * gloss built from the reading and that card's tag. Nothing is drawn when the reading's evidence
 * is not a Coin.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing

@Composable
internal fun CoinEvidence(state: WishOracleState, reading: WishOracleReading) {
    // The safe cast with an early return makes this composable emit nothing for any other evidence
    // kind.
    val evidence = reading.evidence as? WishOracleReading.Evidence.Coin ?: return
    // These letters are both the badge labels and the values compared with evidence.selected, so a
    // selected value other than "A" or "B" leaves neither card highlighted.
    val columns = arrayOf("A", "B")

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The loop is fixed at two, and i indexes evidence.options, so options needs at least two
        // entries or options[i] throws.
        for (i in 0 until 2) {
            val col = columns[i]
            val isLuo = col == evidence.selected
            // The gloss depends on this tag and not on the letter, so if neither card is selected,
            // both cards open the same gloss.
            val tag = if (isLuo) "落点" else "对照"
            Row(
                modifier = Modifier
                    .weight(1f)
                    .offset(y = if (isLuo) (-4).dp else 0.dp)
                    .background(
                        if (isLuo) BiographyStyle.vermilionSoft else BiographyStyle.paperDeep.copy(alpha = 0.60f),
                        ContinuousRoundedRectShape(12.dp),
                    )
                    .plainClickable {
                        Analytics.click("coin_evidence_show_gloss")
                        state.showGloss(tag, state.glossText(reading, tag))
                    }
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .background(
                            if (isLuo) BiographyStyle.vermilion.copy(alpha = 0.92f) else BiographyStyle.paperDeep,
                            ContinuousRoundedRectShape(4.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        col,
                        style = TodayType.serifFixed(size = 12f, bold = true),
                        color = if (isLuo) hex("FFF3E6") else BiographyStyle.ink3,
                    )
                }
                Text(
                    evidence.options[i],
                    style = TodayType.serif(size = 14f, bold = isLuo).withLineSpacing(3f),
                    color = if (isLuo) BiographyStyle.ink else BiographyStyle.ink2,
                )
            }
        }
    }
}

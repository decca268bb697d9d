/*
 * Draws the tappable "one thing" card for a pentad named by a "hou-pentad" id, with a heading, the
 * suggested action and its reason. A tap logs a click and opens the season lifestyle view at its
 * Doing anchor for the shown phase's start date. The spoken accessibility text joins the same
 * three parts.
 */
package com.belnorel.app.feature.season

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.androidSemantics

internal class PentadSheetItem(
    private val ctx: SeasonPageContext,
    private val d: SeasonDerived,
    private val isRealPentad: Boolean,
) {
    @Composable
    operator fun invoke(id: String) {
        // The id must split into at least two integer parts. With fewer parts the destructuring
        // throws, a non-number part throws, and any parts after the second are ignored.
        val (hi, pi) = id.split("-").map { it.toInt() }
        // Flatten to a running pentad index, then split back into hou and pentad position.
        val index = hi * 3 + pi
        // For a pentad part of 0 to 2 this gives back the same pair, so "4-2" becomes 14 and then
        // (4, 2). A larger part carries into the next hou, so "1-4" becomes 7 and then (2, 1).
        val p = SeasonAlmanac.pentad(index / 3, index % 3)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .pressable(onClick = {
                    SeasonRuntime.clickSink("pentad_sheet_open_season_lifestyle_2")
                    ctx.openSeasonLifestyle(
                        d.shownPhaseStartDate,
                        SeasonLifestyleAnchor.Doing,
                    )
                })
                .androidSemantics(
                    if (isRealPentad) {
                        "这五天一件事，${p.doText}，${p.why}"
                    } else {
                        "${p.houLabel}的一件事，${p.doText}，${p.why}"
                    }
                ),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // A real pentad gets the fixed heading, and any other gets the hou label followed by
            // the same suffix, matching the accessibility text above.
            Text(
                text = if (isRealPentad) "这五天一件事" else "${p.houLabel}的一件事",
                style = TodayType.serifFixed(12f),
                color = BiographyStyle.ink3,
            )
            Text(
                text = p.doText,
                style = TodayType.serif(18f, true).withLineSpacing(5f),
                color = BiographyStyle.ink,
            )
            Text(
                text = p.why,
                style = TodayType.serif(13.5f).withLineSpacing(4f),
                color = BiographyStyle.ink2,
            )
        }
    }
}

/*
 * Draws two small tiles: a tappable number tile and a cup tile. NumberTile stacks a dotted label
 * above a value and a hint, and a tap records a click before handing the key and its gloss text to
 * the state. CupTile uses one filled flag for both the cup drawing and a status character.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable

@Composable
internal fun NumberTile(
    state: WishOracleState,
    reading: WishOracleReading,
    key: String,
    label: String,
    value: String,
    hint: String,
    modifier: Modifier = Modifier,
) {
    // Background and click come before padding, so the tinted area and the tap target both include
    // the 10dp vertical padding.
    Column(
        modifier =
            modifier
                .background(BiographyStyle.paperDeep.copy(alpha = 0.7f), ContinuousRoundedRectShape(10.dp))
                .plainClickable {
                    // The click is logged first, then showGloss runs, in that order on every tap.
                    Analytics.click("number_tile_show_gloss")
                    // The gloss text is looked up at click time from the current reading and key,
                    // not when the tile is composed.
                    state.showGloss(key, state.glossText(reading, key))
                }
                .padding(vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        WishOracleDottedText(label, TodayType.serifFixed(10f, bold = true), BiographyStyle.ink3)
        // Both texts align by baseline, so Top applies only as a fallback. This keeps the 18sp
        // value and the 11sp hint on one shared baseline despite their different sizes.
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                value,
                style = TodayType.serif(18f, bold = true),
                color = BiographyStyle.ink,
                modifier = Modifier.alignByBaseline(),
            )
            Text(
                hint,
                style = TodayType.serifFixed(11f),
                color = BiographyStyle.ink3,
                modifier = Modifier.alignByBaseline(),
            )
        }
    }
}

@Composable
internal fun CupTile(
    filled: Boolean,
    label: String,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The same filled flag drives both the cup's half state and the status character below it.
        WishOracleCupShape(
            size = 46.dp,
            showsInterior = filled,
            modifier = Modifier.height(30.dp),
        )
        // Filled gives 平 and unfilled gives 凸. For example, label "A" with filled true renders "A
        // · 平".
        val status = if (filled) "平" else "凸"
        Text("$label · $status", style = TodayType.serifFixed(11f), color = BiographyStyle.ink2)
    }
}

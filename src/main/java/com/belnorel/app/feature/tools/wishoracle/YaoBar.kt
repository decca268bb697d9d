/*
 * Draws two pieces of a hexagram reading: a tappable label block and a single yao line bar.
 * HexagramLabel stacks a dotted name above a serif label, and a tap logs an analytics click, then
 * asks the state to show a gloss for that name. YaoBar renders one line as a full bar for yang or
 * two short bars for yin.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.plainClickable

@Composable
internal fun HexagramLabel(
    state: WishOracleState,
    reading: WishOracleReading,
    name: String,
    label: String,
) {
    Column(
        modifier =
            Modifier.plainClickable {
                Analytics.click("hexagram_label_show_gloss")
                // The gloss text is built when the tap happens, not during composition, from the
                // reading and name this label was given.
                state.showGloss(name, state.glossText(reading, name))
            },
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        WishOracleDottedText(name, TodayType.serifFixed(11f), BiographyStyle.ink3)
        Text(label, style = TodayType.serif(15f, true), color = BiographyStyle.ink)
    }
}

@Composable
internal fun YaoBar(line: WishOracleReading.YaoLine) {
    // Changing lines are drawn in gold, stable ones in muted ink.
    val color = if (line.isChanging) hex("C9A05A") else BiographyStyle.ink.copy(alpha = 0.80f)
    // The fixed 64dp width keeps every line the same length whatever the parent's width.
    Row(
        modifier = Modifier.width(64.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A yin line is two 28dp bars plus the 8dp gap, and 28 + 8 + 28 = 64dp, so it spans
        // exactly the width of a yang bar.
        if (line.isYang) {
            Box(
                Modifier
                    .size(width = 64.dp, height = 5.dp)
                    .background(color, CircleShape),
            )
        } else {
            Box(
                Modifier
                    .size(width = 28.dp, height = 5.dp)
                    .background(color, CircleShape),
            )
            Box(
                Modifier
                    .size(width = 28.dp, height = 5.dp)
                    .background(color, CircleShape),
            )
        }
    }
}

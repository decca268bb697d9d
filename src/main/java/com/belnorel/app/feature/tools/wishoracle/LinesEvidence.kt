/*
 * Draws a hexagram's line figure beside its primary and changed hexagram labels. LinesEvidence
 * orders the lines and renders each through YaoRow, which shows the line's name and YaoBar.
 * Changing lines also get a "动" mark and open the moving-line gloss when tapped.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.belnorel.app.feature.tools.wishoracle.WishOracleReading.YaoLine

/**
 * ben is always shown under "本卦". bian may be null. EvidenceView passes the primary and
 * transformed names for line evidence, and the reading title and changed name for plum evidence.
 */
@Composable
internal fun LinesEvidence(state: WishOracleState, reading: WishOracleReading, lines: List<YaoLine>, ben: String, bian: String?) {
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(18.dp),
    verticalAlignment = Alignment.Top,
  ) {
    Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
      // Highest position first, so the first line sits at the bottom of the column and the figure
      // reads upward as a hexagram is drawn.
      lines.sortedByDescending { it.position }.forEach { line -> YaoRow(state, reading, line) }
    }
    Column(
      modifier = Modifier.padding(top = 2.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      HexagramLabel(state, reading, "本卦", ben)
      // A null bian means no changing hexagram, so a fixed label is shown instead of an empty
      // slot.
      HexagramLabel(state, reading, "变卦", bian ?: "无 · 六爻皆静")
    }
  }
}

@Composable
private fun YaoRow(state: WishOracleState, reading: WishOracleReading, line: YaoLine) {
  // Only changing lines get a click handler. Static lines use a plain Modifier, so tapping them
  // does nothing.
  Row(
    modifier = if (line.isChanging) Modifier.plainClickable {
      Analytics.click("yao_row_show_gloss")
      // The same "动爻" string is both the gloss title and the key for glossText.
      state.showGloss("动爻", state.glossText(reading, "动爻"))
    } else Modifier,
    horizontalArrangement = Arrangement.spacedBy(10.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The fixed 28dp name width starts every bar at the same x, whatever the name's length.
    Text(
      line.name,
      modifier = Modifier.width(28.dp),
      color = BiographyStyle.ink3,
      style = TodayType.serifFixed(11f),
    )
    YaoBar(line = line)
    if (line.isChanging) {
      Text("动", color = hex("B48A3C"), style = TodayType.serifFixed(10f, bold = true))
    }
  }
}

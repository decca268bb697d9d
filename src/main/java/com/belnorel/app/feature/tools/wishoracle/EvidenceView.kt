package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Draws the evidence section of a reading, choosing a layout for each kind of evidence. The members it
// relies on are declared elsewhere in the file:
//   private fun LinesEvidence(state: WishOracleState, reading: WishOracleReading, lines: List<WishOracleReading.YaoLine>, primary: String, secondary: String)
//   private fun NumberTile(state: WishOracleState, reading: WishOracleReading, title: String, subtitle: String, value: String, number: String, modifier: Modifier)
//   private fun CupTile(flat: Boolean, label: String)
@Composable
internal fun EvidenceView(state: WishOracleState, reading: WishOracleReading) {
    when (val evidence = reading.evidence) {
        is WishOracleReading.Evidence.Lines -> LinesEvidence(state, reading, evidence.lines, evidence.primary, evidence.transformed)
        is WishOracleReading.Evidence.Plum -> Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each tile has weight 1, so the three tiles split the row's width equally.
                NumberTile(state, reading, "上卦", "上卦", evidence.upper, evidence.upperNumber.toString(), Modifier.weight(1f))
                NumberTile(state, reading, "下卦", "下卦", evidence.lower, evidence.lowerNumber.toString(), Modifier.weight(1f))
                // The moving line is shown as an ordinal, so "第" goes in front of the number in
                // the value slot and "爻" fills the number slot.
                NumberTile(state, reading, "动爻", "动爻", "第${evidence.moving}", "爻", Modifier.weight(1f))
            }
            // The reading's own title is the primary label here, and the changed hexagram is the
            // secondary one.
            LinesEvidence(state, reading, evidence.lines, reading.title, evidence.changed)
        }
        is WishOracleReading.Evidence.Cups -> Row(horizontalArrangement = Arrangement.spacedBy(22.dp)) {
            // Each cup's flat flag is passed straight through.
            CupTile(evidence.leftFlat, "左杯")
            CupTile(evidence.rightFlat, "右杯")
        }
        // Lot and coin readings show no extra evidence here.
        is WishOracleReading.Evidence.Lot, is WishOracleReading.Evidence.Coin -> {}
    }
}

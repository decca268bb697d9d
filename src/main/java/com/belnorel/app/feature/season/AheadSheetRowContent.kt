/*
 * Draws one row of a list of season nodes through RoadRow, starting its day span where the
 * previous shown node ends.
 */
package com.belnorel.app.feature.season

import androidx.compose.runtime.Composable

internal class AheadSheetRowContent(
    private val ctx: SeasonPageContext,
    private val node: SeasonNode,
    private val index: Int,
    private val shown: List<SeasonNode>,
    private val spokenID: String,
) {
    @Composable
    operator fun invoke() {
        val ctx = ctx
        val node = node
        // The first row starts at day 0, and row 2 starts at shown[1].daysUntil; the speak control
        // is hidden on the node whose id equals spokenID.
        RoadRow(
            ctx = ctx,
            node = node,
            fromDays = if (index == 0) 0 else shown[index - 1].daysUntil,
            showSpeak = node.id != spokenID,
        )
    }
}

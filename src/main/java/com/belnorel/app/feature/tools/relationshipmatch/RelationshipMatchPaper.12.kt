package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppProfileEnvironment
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.hex

/** A small seal tinted by the element, with the element's character centered on it. */
@Composable
private fun ElementSeal(element: String) {
    Box(
        modifier = Modifier
            .size(18.dp)
            .background(AppProfileEnvironment.tint(element).copy(alpha = 0.92f), ContinuousRoundedRectShape(4.dp)),
        contentAlignment = Alignment.Center,
    ) {
        PairText(element, 11f, hex("FFF3E6"), Modifier, true, true)
    }
}

/** The "snags" section: a title with its note toggle, then one row per snag separated by hair rules. */
@Composable
private fun SnagSheet(env: PairPaperEnv) {
    val book = env.book
    val logic = RelationshipMatchLogic
    // Only the hidden count from these stats reaches the toggle.
    val stats = logic.noteStats(book.snags.map { it.pro })
    // Checked across all snags so every row gets the same flag and lays out alike.
    val multiForm = book.snags.any { env.objectKind(it.term) != null }
    val expanded = env.showsAllNotes("snags", RelationshipMatchLogic.Section.Snags)
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        SectionTitle(env, cp(env, "secSnag", "容易卡住的地方")) {
            // Same "snags" key and section as the expanded check, so toggle and rows share one
            // state.
            NoteToggle(this, env, "snags", RelationshipMatchLogic.Section.Snags, stats.hidden)
        }
        Column(modifier = Modifier.fillMaxWidth()) {
            book.snags.forEachIndexed { index, item ->
                SnagRow(env, item, multiForm, expanded)
                // Rules go only between rows, never after the last; an empty list draws neither.
                if (index < book.snags.size - 1) HairRule(14.dp)
            }
        }
    }
}

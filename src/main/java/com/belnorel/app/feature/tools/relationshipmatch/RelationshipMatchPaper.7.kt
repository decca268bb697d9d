package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.plainClickable

@Composable
private fun RowScope.NoteToggle(
    env: PairPaperEnv,
    cardId: String,
    section: RelationshipMatchLogic.Section,
    noteCount: Int,
) {
    // Only shown from the second section on, and only when the card has notes.
    if (env.sectionIndex(section) < 1 || noteCount <= 0) return
    // Open state is membership of cardId in env.openNotes, so each card toggles independently and
    // the tap handler only flips that membership.
    val isOpen = cardId in env.openNotes
    Row(
        modifier = Modifier
            .heightIn(min = 32.dp)
            .plainClickable(
                onClick = {
                    Analytics.click("note_toggle_open_notes_remove")
                    env.onToggleNotes(cardId)
                },
            )
            .semantics {
                // The spoken label names the action a tap performs: collapse when open, or expand
                // with the note count when closed.
                contentDescription = ChineseScript.display(
                    if (isOpen) "收起这张卡的批语" else "展开这张卡的" + noteCount + "条批语"
                )
                role = Role.Button
            },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProMarkSeal(env, isOpen)
        // When closed, the label shows the note count in italic vermilion; when open, it shows the
        // "proLess" text in ink3.
        PairText(
            text = if (isOpen) env.cp("proLess", "收") else noteCount.toString(),
            size = 11.5f,
            color = if (isOpen) BiographyStyle.ink3 else BiographyStyle.vermilion,
            italic = !isOpen,
            singleLine = true,
        )
    }
}

@Composable
private fun ProMarkSeal(env: PairPaperEnv, emphasized: Boolean = false) {
    // A border alpha of 0.9 when emphasized, against 0.6 otherwise, marks the open toggle.
    Box(
        Modifier
            .size(18.dp)
            .border(0.8f.dp, BiographyStyle.vermilion.copy(if (emphasized) 0.9f else 0.6f), ContinuousRoundedRectShape(4.dp)),
        contentAlignment = Alignment.Center,
    ) { PairText(env.cp("proMark", "批"), 10.5f, BiographyStyle.vermilion, italic = true, singleLine = true) }
}

@Composable
private fun ProNote(env: PairPaperEnv, note: String?, modifier: Modifier = Modifier) {
    // A null or empty note draws nothing, not even the seal.
    if (note.isNullOrEmpty()) return
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        ProMarkSeal(env)
        // weight with fill = false lets short notes stay narrow while long ones wrap within the
        // remaining width.
        PairBalancedLines(Modifier.weight(1f, fill = false)) { PairText(note, 12.5f, BiographyStyle.ink3, lineHeightExtra = 3.5f) }
    }
}

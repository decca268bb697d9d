package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.api.TodayCopy

@Composable
private fun SceneCaption(
    book: RelationshipPairBook,
    copy: TodayCopy,
    enabled: Boolean,
    showSwap: Boolean,
    onPersonClick: (Int) -> Unit,
    onSwap: () -> Unit,
    modifier: Modifier,
) {
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
            PersonTag(
                book.a.name,
                "一" + book.a.measure + book.a.objectName,
                trailing = false,
                enabled = enabled,
                { onPersonClick(0) },
            )
            Spacer(Modifier.weight(1f))
            // The start padding keeps at least 84dp between the two tags even when the spacer
            // shrinks to nothing.
            Box(modifier = Modifier.padding(start = 84.dp), contentAlignment = Alignment.TopStart) {
                PersonTag(
                    book.b.name,
                    "一" + book.b.measure + book.b.objectName,
                    trailing = true,
                    enabled = enabled,
                    { onPersonClick(1) },
                )
            }
        }
        // The chip is drawn after the row in the same Box, so it sits bottom-centred on top of the
        // tags, not beside them.
        if (showSwap) {
            Box(modifier = Modifier.padding(bottom = 2.dp), contentAlignment = Alignment.TopStart) {
                SwapChip(copy, onSwap)
            }
        }
    }
}

/**
 * A non-null runoffLetter selects the runoff template, which ignores node and uses the two names
 * instead of the pair.
 */
private fun localImprint(book: RelationshipPairBook, node: RelationshipMatchNode, runoffLetter: String?): String {
    // Used as an expression, this when must cover every node, so adding a node requires a new
    // term.
    val nodeName = when (node) {
        RelationshipMatchNode.Contest -> book.terms.contest
        RelationshipMatchNode.SemiFinal -> book.terms.semiFinal
        RelationshipMatchNode.Final -> book.terms.final
        RelationshipMatchNode.ThirdPlace -> book.terms.thirdPlace
    }
    return if (runoffLetter == null) {
        // Replacements run in order, so a "{node}" inside the pair text is also replaced.
        book.terms.imprintTemplate
            .replace("{pair}", book.pair)
            .replace("{node}", nodeName)
    } else {
        book.terms.runoffImprintTemplate
            .replace("{first}", book.a.name)
            .replace("{second}", book.b.name)
            .replace("{letter}", runoffLetter)
    }
}

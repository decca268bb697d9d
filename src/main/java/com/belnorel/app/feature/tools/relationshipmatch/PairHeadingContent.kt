/*
 * Renders the book's heading as plain text through PairText at size 15 in the ink color with line
 * spacing 5.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.runtime.Composable
import com.belnorel.app.design.BiographyStyle

private class PairHeadingContent(
    private val book: RelationshipPairBook,
) {
    @Composable
    operator fun invoke() {
        PairText(
            text = book.head.plain,
            fontSize = 15f,
            colorKey = BiographyStyle.ink,
            lineSpacing = 5f,
        )
    }
}

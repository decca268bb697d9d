package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.season.support.androidSemantics

/**
 * The size parameter is only the base passed to clauseLayout.
 */
@Composable
internal fun CompassHeadlineText(
    text: String,
    size: Float
) {
    val layout = CompassPageText.clauseLayout(
        text = text,
        baseSize = size,
        availableSizes = listOf(24f, 23f, 22f, 21f, 20f, 19f, 18f, 17f),
        maxLines = 2
    )
    // The semantics carry the whole text, so the split lines are read out as one headline.
    Box(
        modifier = Modifier.fillMaxWidth().androidSemantics(text),
        contentAlignment = Alignment.TopStart
    ) {
        // A null layout drops to plain wrapped text at 17, the smallest size in the list, so the
        // headline still shows when no clause split is returned.
        if (layout != null) {
            // One line per clause, spaced relative to the chosen font size.
            Column(verticalArrangement = Arrangement.spacedBy(Dp(layout.size * 0.4f))) {
                for (line in layout.lines) {
                    // Each line may shrink to 85% of the chosen size; at 20 that is 17.
                    ShrinkText(
                        line,
                        TodayType.serif(layout.size, true),
                        BiographyStyle.ink,
                        minScale = 0.85f
                    )
                }
            }
        } else {
            BiographyBalanced {
                Text(
                    text = text,
                    color = BiographyStyle.ink,
                    style = TodayType.serif(17f, true).withLineSpacing(7f)
                )
            }
        }
    }
}

@Composable
internal fun CompassParagraph(
    text: String,
    size: Float,
    color: Color,
    spacing: Float,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        BiographyGentle {
            Text(
                text = text,
                color = color,
                style = TodayType.serif(size).withLineSpacing(spacing)
            )
        }
    }
}

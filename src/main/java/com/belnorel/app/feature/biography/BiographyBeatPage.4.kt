package com.belnorel.app.feature.biography

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyBalanced
import kotlin.text.indexOf
import kotlin.text.substring

@Composable
private fun SoftLine(text: String) {
    BiographyBalanced {
        Text(
            text = text,
            style = TodayType.serif(15f).withLineSpacing(7f),
            color = BiographyStyle.ink3,
        )
    }
}

@Composable
private fun HeroView(ctx: BeatCtx, text: String, modifier: Modifier) {
    // Split at the first fullwidth comma into a lead-in and a headline.
    val idx = text.indexOf('\uff0c')
    // The comma itself is dropped from both parts, so "X，Y" yields ["X", "Y"]. A trailing comma
    // still gives two parts, the second one empty.
    val parts = if (idx >= 0) listOf(text.substring(0, idx), text.substring(idx + 1)) else listOf(text)
    // Only figure beats that contain a comma get the two-line layout. Every other beat shows the
    // full text, comma included, at 27sp.
    if (ctx.beat.kind == BiographyBeat.Kind.figure && parts.size == 2) {
        // The caller's modifier goes on the Column here, so the balanced headline inside takes
        // none.
        Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                parts[0],
                style = TodayType.serif(15f),
                color = BiographyStyle.ink3,
            )
            BiographyBalanced {
                Text(
                    text = parts[1],
                    style = TodayType.serif(36f, true)
                        .withLineSpacing(8f),
                    color = BiographyStyle.ink,
                )
            }
        }
    } else {
        BiographyBalanced(modifier) {
            Text(
                text = text,
                style = TodayType.serif(27f, true)
                    .withLineSpacing(10f),
                color = BiographyStyle.ink,
            )
        }
    }
}

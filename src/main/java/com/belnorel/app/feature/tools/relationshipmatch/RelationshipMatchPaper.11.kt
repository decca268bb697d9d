package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.shared.SFSymbolIcon

// Shows who gives to whom in a pair, with the element seal when one is set.
@Composable
private fun GiveDirection(env: PairPaperEnv, line: RelationshipPairBook.GiveLine) {
    val element = line.element
    val b = env.book
    // Any direction other than "both", "a→b" or "b→a", including an empty string, falls to the
    // last branch and shows the "giveNone" text in the lighter ink2.
    when (line.direction) {
        "both" -> Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            PairText(cp(env, "giveBoth", "两个人"), 13f, BiographyStyle.ink, bold = true)
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SFSymbolIcon(
                    "arrow.left.arrow.right",
                    size = 10.dp,
                    tint = BiographyStyle.ink3,
                    weight = FontWeight.SemiBold,
                )
                if (element.isNotEmpty()) ElementSeal(element)
            }
        }

        "a→b", "b→a" -> {
            // Only "a→b" and "b→a" reach here, so false means "b→a" and the two names swap places.
            val isAToB = line.direction == "a→b"
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The giver goes on top and the receiver below the down arrow, so for "b→a" b is
                // shown first.
                PairText(
                    (if (isAToB) b.a else b.b).name,
                    13f, BiographyStyle.ink, bold = true, maxLines = 1,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SFSymbolIcon(
                        "arrow.down",
                        size = 10.dp,
                        tint = BiographyStyle.ink3,
                        weight = FontWeight.SemiBold,
                    )
                    // An empty element draws no seal, leaving the arrow alone.
                    if (element.isNotEmpty()) ElementSeal(element)
                }
                PairText(
                    (if (isAToB) b.b else b.a).name,
                    13f, BiographyStyle.ink, bold = true, maxLines = 1,
                )
            }
        }

        else -> PairText(cp(env, "giveNone", "都缺"), 13f, BiographyStyle.ink2, bold = true)
    }
}

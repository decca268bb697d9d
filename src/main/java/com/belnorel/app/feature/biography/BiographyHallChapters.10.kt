package com.belnorel.app.feature.biography

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.ui.BiographyGlossary
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.feature.season.support.BiographyChip
import com.belnorel.app.feature.season.support.BiographyChipStyle
import com.belnorel.app.feature.season.support.BiographyFlow

@Composable
private fun PlainLabeled(label: String, value: String) {
    Column(verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start) {
        Text(label, color = BiographyStyle.vermilion.copy(alpha = 0.9f),
            style = TodayType.serif(12f, true))
        BiographyBalanced {
            Text(value, color = BiographyStyle.ink2,
                style = TodayType.serif(15f).withLineSpacing(6f))
        }
    }
}

@Composable
private fun ChipLabeled(label: String, items: List<String>, style: BiographyChipStyle) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start) {
        Text(label, color = BiographyStyle.vermilion.copy(alpha = 0.9f),
            style = TodayType.serif(12f, true))
        BiographyFlow(horizontalSpacing = 8.dp,
            verticalSpacing = 8.dp) {
            // With an empty list the label is still drawn above an empty flow.
            items.forEach { BiographyChip(it, style) }
        }
    }
}

/**
 * A term chip: when the term has a glossary entry, tapping the chip logs a click
 * and shows the gloss; otherwise it is a plain chip.
 */
@Composable
internal fun TermChip(
    text: String, style: BiographyChipStyle, term: String, env: HallChapterEnv,
    analyticsName: String? = "term_chip_show_gloss",
) {
    // A term without a gloss gets no click handling and is drawn as a plain chip.
    val gloss = BiographyGlossary.gloss(term)
    // The remembered values below exist only in this branch, so if the gloss becomes null and
    // comes back, they are created anew.
    if (gloss != null) {
        val interactionSource = remember { MutableInteractionSource() }
        // Keyed on analyticsName, env and gloss so the click never logs under a stale name or
        // shows an old gloss after any of them changes.
        val onClick = remember(analyticsName, env, gloss) {
            {
                // The click is logged before the gloss is shown.
                Analytics.click(analyticsName)
                env.showGloss(gloss)
            }
        }
        Box(
            // No ripple on the chip tap.
            Modifier.clickable(interactionSource = interactionSource, indication = null,
                onClick = onClick),
            contentAlignment = Alignment.TopStart,
        ) {
            BiographyChip(text, style)
        }
    } else {
        BiographyChip(text, style)
    }
}

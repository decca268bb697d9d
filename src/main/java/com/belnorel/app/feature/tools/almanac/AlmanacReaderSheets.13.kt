package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import com.belnorel.app.feature.season.support.ShrinkText

@Composable
private fun AlmanacOriginNote(
    page: String,
    name: String,
    note: String,
    gloss: BiographyGloss?,
    onGloss: (BiographyGloss) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            Modifier
                .width(56.dp)
                .plainClickable {
                    // The click is logged before onGloss runs.
                    Analytics.click("origin_note_show")
                    // With no gloss passed in, the name is looked up in the lexicon, so a tap
                    // always hands onGloss a gloss.
                    onGloss(gloss ?: AlmanacLexicon.gloss(name))
                },
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            ShrinkText(name, TodayType.serif(17f, italic = true), BiographyStyle.ink, maxScale = 0.8f)
            Text(page, color = BiographyStyle.ink3, style = TodayType.serifFixed(10.5f).copy(letterSpacing = 1.sp))
        }
        // The note takes whatever width is left after the fixed 56 dp name column and the 14 dp
        // gap.
        AlmanacProse(note, Modifier.weight(1f), size = 14f, color = BiographyStyle.ink)
    }
}

@Composable
private fun AlmanacFactCell(
    label: String,
    value: String,
    factGloss: BiographyGloss?,
    onGloss: (BiographyGloss) -> Unit,
) {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            label,
            color = BiographyStyle.ink3,
            style = TodayType.serifFixed(11f).copy(letterSpacing = 1.sp),
        )
        // An empty value shows an em dash, so the cell never renders blank under its label.
        val shown = value.ifEmpty { "\u2014" }
        // The underline appears only when there is a gloss to open, so it marks exactly the cells
        // that respond to taps.
        if (factGloss != null) {
            Text(
                shown,
                color = BiographyStyle.ink,
                style = TodayType.serif(14f).copy(textDecoration = TextDecoration.Underline),
                modifier = Modifier.plainClickable {
                    Analytics.click("fact_cell_show")
                    onGloss(factGloss)
                },
            )
        } else {
            Text(shown, color = BiographyStyle.ink, style = TodayType.serif(14f))
        }
    }
}

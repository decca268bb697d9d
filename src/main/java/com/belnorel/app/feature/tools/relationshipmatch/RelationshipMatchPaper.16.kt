package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.support.ShrinkText

// Section with the pillar blocks of both people, separated by a hair rule.
@Composable
private fun PillarsSheet(env: PairPaperEnv) = Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
    SectionTitle(env, cp(env, "secPillars", "两张命盘"))
    PillarsBlock(env.book.a)
    HairRule()
    PillarsBlock(env.book.b)
}

// One person's header line, then either the pillar columns or the plain bazi text when no pillars exist.
@Composable
private fun PillarsBlock(person: RelationshipPairBook.Person) = Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        PairText(person.name, 15f, BiographyStyle.ink, bold = true, maxLines = 1)
        // The detail line takes only the width left after the name and shrinks to 80% before
        // giving up, so the name is never pushed out. The gé-jú part and its separator are dropped
        // when geJuName is null or empty.
        ShrinkText(
            "${person.dayMaster}${person.element}日主 · ${person.level}${if (person.geJuName.isNullOrEmpty()) "" else " · ${person.geJuName}"}",
            TodayType.serifFixed(12f),
            BiographyStyle.ink2,
            modifier = Modifier.weight(1f, fill = false),
            minScale = 0.8f,
        )
    }
    val pillars = person.pillars
    // A null list and an empty list both fall back to the plain bazi line.
    if (!pillars.isNullOrEmpty()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            // Every pillar gets an equal share of the width, whatever the count.
            pillars.forEach { pillar -> PillarColumn(pillar, Modifier.weight(1f)) }
        }
    } else {
        PairText("八字 ${person.bazi}", 12f, BiographyStyle.ink3, singleLine = true)
    }
}

package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.SeasonHuangliHourRecord
import com.belnorel.app.feature.season.almanac.AlmanacLexicon

@Composable
internal fun AlmanacHourDetail(
    record: SeasonHuangliHourRecord,
    onGloss: (BiographyGloss) -> Unit,
) {
    // A placeholder record (luck "--") shows a single "still syncing" line.
    if (record.luck == "--") {
        AlmanacProse(
            "这一段的逐时宜慎还在同步。",
            color = BiographyStyle.ink3,
            size = 13f,
        )
        return
    }
    // "无" entries are dropped so a none marker never becomes a term row.
    val yi = splitTerms(record.yiText).filterNot { it == "无" }
    val ji = splitTerms(record.jiText).filterNot { it == "无" }
    // The first verdict term among 宜/忌 is surfaced as an opener before the term rows.
    val verdict = (yi + ji).firstOrNull { AlmanacLexicon.isVerdict(it) }
    // Every verdict term is stripped from both lists, so only the first appears, and only as the
    // opener; any later verdicts are dropped entirely.
    val yiTerms = yi.filterNot(AlmanacLexicon::isVerdict)
    val jiTerms = ji.filterNot(AlmanacLexicon::isVerdict)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        verdict?.let {
            AlmanacProse(
                "老历书在这一段写着「$it」：别把大事放这一段。",
                size = 13f,
            )
        }
        // Empty groups are skipped; with no terms and no verdict the column renders nothing.
        if (yiTerms.isNotEmpty()) AlmanacHourTermGroup("合适", yiTerms, avoid = false, onGloss)
        if (jiTerms.isNotEmpty()) AlmanacHourTermGroup("缓缓", jiTerms, avoid = true, onGloss)
    }
}

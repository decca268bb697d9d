package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.support.BiographyCinnabarPill
import com.belnorel.app.feature.season.support.ShrinkText

@Composable
private fun FamilySheet(env: PairPaperEnv) {
    val book = env.book
    // In a demo book partnerId is null, so no chip shows as selected and every candidate counts as
    // other.
    val partnerId = if (!book.isDemo()) env.partner?.id else null
    // Chips only make sense when at least one candidate differs from the current partner.
    val other = env.candidates.filter { it.id != partnerId }
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        SectionTitle(env, cp(env, "secFamily", "换一个人看")) {
            if (!env.profile.isPreview()) BiographyCinnabarPill(cp(env, "btnCreate", "加一个人"), "plus", env.onCreateProfile, contentDescription = "加一个人的档案")
        }
        if (env.candidates.isEmpty()) {
            PairText(
                text = cp(env, "pickEmpty", "加一个人，就能看你们两个。"),
                size = 13f,
                color = BiographyStyle.ink2,
            )
            // Early return keeps the chips and the hint off an empty list.
            return@Column
        }
        if (other.isNotEmpty()) {
            FlowChips(
                env.candidates.map { FlowChip(it.id, it.name, it.id == partnerId) },
                env.onChoosePartner,
            )
            // Once chips show, the hint is skipped.
            return@Column
        }
        // Reached only when every candidate is the current partner; the hint stays hidden in
        // preview and demo.
        if (!env.profile.isPreview() && !book.isDemo()) {
            ShrinkText(
                text = cp(env, "pickOnlyTwo", "只有你们两位档案，再加一个人就能换着看。"),
                style = TodayType.serif(13f),
                color = BiographyStyle.ink2,
                minScale = 0.85f,
            )
        }
    }
}

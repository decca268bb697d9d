package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppContentIsActive
import com.belnorel.app.feature.biography.ink.BiographyInkDeerView
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.SeasonHuangliDayRecord
import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import com.belnorel.app.feature.season.support.BiographyCinnabarLink

@Composable
fun AlmanacFamilySheet(
    record: SeasonHuangliDayRecord,
    profile: HomeProfile,
    dayOfYear: Int,
    onShow: (BiographyGloss) -> Unit,
    onCreateProfile: () -> Unit,
    modifier: Modifier = Modifier
) {
    val chongShaTerm = AlmanacLexicon.chongSha(record.chongSha)
    val taiShenTerm = AlmanacLexicon.taiShen(record.todayTaiShen)
    // Falls back to an empty branch rather than null, so the lookup below and the hero still run
    // when the ganZhi yields no branch.
    val dayBranch = AlmanacLexicon.dayBranch(record.ganZhi) ?: ""
    val clashBranchAnimal = AlmanacLexicon.ChongSha.branchToAnimal[dayBranch] ?: ""

    val session = LocalAppSession.current
    val profiles by session.profiles.collectAsState()

    // Non-preview family members whose zodiac contains the day's clashing animal.
    val clashingPeople = profiles.filter { other ->
        chongShaTerm != null && !other.isPreview && other.zodiac.contains(chongShaTerm.animal)
    }
    // Preview profiles are excluded, so a list holding only previews counts as no family and leads
    // to the create-profile link.
    val hasFamily = profiles.any { !it.isPreview }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        AlmanacKicker("家里谁要留神", 2)
        // A null term means the day's clash data is not available yet; only then is the syncing
        // note shown instead of any family rows.
        if (chongShaTerm != null) {
            AlmanacChongHero(
                chongShaTerm,
                dayBranch,
                clashBranchAnimal,
                onShow,
            )
            // Checked in order: named clashes first, then the all-clear for an existing family,
            // and only with no real profiles the invitation to create one.
            if (clashingPeople.isNotEmpty()) {
                AlmanacFamilyPeople(
                    clashingPeople,
                    chongShaTerm.animal,
                    profile,
                )
            } else if (hasFamily) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    BiographyInkDeerView(
                        true,
                        34f,
                        0.5,
                        dayOfYear,
                        Modifier.alpha(0.9f),
                        LocalAppContentIsActive.current,
                    )
                    AlmanacProse(
                        text = "家里的档案没有属${chongShaTerm.animal}的，这一条可以放心翻过。",
                        fontSize = 13f,
                    )
                }
            } else {
                BiographyCinnabarLink(
                    "建一份家人档案",
                    "冲到他们的日子，这里会点名",
                    "person.badge.plus",
                    onCreateProfile,
                )
            }
        } else {
            AlmanacProse(
                text = "这一天的冲煞还在同步。",
                fontSize = 13f,
                color = BiographyStyle.Ink3,
            )
        }
        // Rendered independently of the clash state, so it appears even while the clash data is
        // still syncing.
        if (taiShenTerm != null) {
            AlmanacTaiShenBlock(taiShenTerm, onShow)
        }
    }
}

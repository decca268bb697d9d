package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.i18n.VerbatimText
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.almanac.AlmanacLexicon

private fun almanacChongHeroSemantics(
    chongLabel: String,
    selectedLabel: String,
    sha: AlmanacLexicon.ChongSha,
    receiver: SemanticsPropertyReceiver
) {
    // The parts are joined with no separators: label, selected animal, "冲", then the branch and
    // animal from sha.
    receiver.contentDescription = ChineseScript.display(
        buildString {
            append(chongLabel)
            append(selectedLabel)
            append("冲")
            append(sha.branch)
            append(sha.animal)
        }
    )
    receiver.role = Role.Button
}

@Composable
internal fun AlmanacReaderSheets(
    profile: HomeProfile,
    members: List<HomeProfile>,
    selectedAnimal: String,
    peopleSheet: Boolean,
    shaSheet: Boolean,
    onDismissPeople: () -> Unit,
    onDismissSha: () -> Unit
) {
    // Recomputed only when the animal, profile or member list changes. An empty result means
    // nobody in the family has this sign.
    val animalMembers = remember(selectedAnimal, profile, members) {
        members.filter { zodiacOf(it.birthYear) == selectedAnimal }
    }
    // Only computed when no family member has the selected animal, so the clash sheet never opens
    // while someone in the family shares the sign, even if shaSheet is true.
    val chongSha = if (animalMembers.isEmpty()) AlmanacLexicon.chongOppositeShaByAnimal(selectedAnimal) else null

    if (peopleSheet) {
        ModalBottomSheet(onDismissRequest = onDismissPeople, containerColor = BiographyStyle.parchment) {
            AlmanacFamilyPeople(animalMembers, selectedAnimal, profile)
        }
    }
    // Both flags are checked independently, so both sheets can be requested at once.
    if (shaSheet && chongSha != null) {
        ModalBottomSheet(onDismissRequest = onDismissSha, containerColor = BiographyStyle.parchment) {
            AlmanacChongSha(selectedAnimal, chongSha)
        }
    }
}

@Composable
private fun AlmanacFamilyPeople(
    members: List<HomeProfile>,
    selectedAnimal: String,
    profile: HomeProfile
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        AlmanacSubhead("家里属${selectedAnimal}的")
        members.forEachIndexed { index, member ->
            if (index > 0) AlmanacHairRule(0.5f)
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .background(BiographyStyle.vermilion.copy(alpha = 0.9f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    VerbatimText(
                        member.avatarText,
                        color = sealCream,
                        maxLines = 1,
                        style = TodayType.serifFixed(14f, bold = true)
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(member.name, color = BiographyStyle.ink, style = TodayType.serif(15f, bold = true))
                    // A null label or "自己" falls through to run. There, "你" appears only for the
                    // viewer's own profile, and other members get no tag. Text returns Unit, so
                    // run never fires after a shown label.
                    member.roleLabel?.takeIf { it != "自己" }?.let {
                        Text(it, color = BiographyStyle.ink3, style = TodayType.serifFixed(11f))
                    } ?: run {
                        if (member.id == profile.id) {
                            Text("你", color = BiographyStyle.ink3, style = TodayType.serifFixed(11f))
                        }
                    }
                }
            }
        }
    }
}

package com.belnorel.app.feature.profile.createprofile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.ProfileRole
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.today.model.TodayTone

private val CreateProfileSeal = TodayPalette.seal

/** The role grid: all roles in rows of four, short rows padded with empty cells. */
@Composable
private fun RoleField(
    tone: TodayTone,
    locked: Boolean,
    selected: ProfileRole?,
    hasSelf: Boolean,
    onSelect: (ProfileRole) -> Unit,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FieldTitle("这份档案是谁的", tone)
        ProfileRole.entries.chunked(4).forEach { rowOfRoles ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                rowOfRoles.forEach { role ->
                    RoleButton(role, selected, hasSelf, tone, locked, onSelect, Modifier.weight(1f))
                }
                // Pads a short last row with empty weighted cells so every button keeps a quarter
                // of the width; a row of 2 roles gets 2 empty boxes.
                repeat(4 - rowOfRoles.size) { Box(Modifier.weight(1f)) }
            }
        }
        // With nothing selected the hint is in seal color, prompting a choice; once a role is
        // picked it drops to the plain ink tone.
        if (hasSelf) {
            Text(
                if (selected == null) "你已经有「自己」的档案了，这一份请选一个别的角色。"
                else "「自己」的档案已经有了，这里只能为别人建档。",
                color = if (selected == null) CreateProfileSeal else tone.ink2,
                style = TodayType.sans(11f),
            )
        }
    }
}

/**
 * One role button, 40.dp tall. The「自己」button stays in the grid when that profile already
 * exists, but dims and carries the reason in its content description.
 */
@Composable
private fun RoleButton(role: ProfileRole, selected: ProfileRole?, hasSelf: Boolean, tone: TodayTone, locked: Boolean, onSelect: (ProfileRole) -> Unit, modifier: Modifier) {
    val isOn = selected == role
    // Only the「自己」role is ever blocked, and only once that profile exists.
    val disabledSelf = role == ProfileRole.me && hasSelf
    // The「自己」button is disabled, not just dimmed.
    val enabled = !locked && !disabledSelf
    Box(
        modifier
            .height(40.dp)
            .alpha(if (disabledSelf) 0.38f else 1f)
            .then(if (isOn) Modifier.createProfileSealSelected() else Modifier.createProfileGroove())
            .pressable(enabled) { onSelect(role) }
            .semantics {
                // Dimming is not announced, so the description itself says why「自己」cannot be
                // picked.
                contentDescription = ChineseScript.display(
                    if (disabledSelf) "角色${role.label}，已有，不可再选" else "角色${role.label}",
                )
                // The this. qualifier is required because the parameters selected and role shadow
                // these semantics properties, and assigning without it would not compile.
                this.selected = isOn
                this.role = Role.Button
            },
        contentAlignment = Alignment.Center,
    ) {
        // A long label shrinks (down to 75%) instead of being cut off.
        ShrinkText(
            role.label,
            TodayType.serif(14f, isOn),
            // Seal color marks the selected role
            if (isOn) CreateProfileSeal else tone.ink2,
            minScale = 0.75f,
            textAlign = TextAlign.Center,
        )
    }
}

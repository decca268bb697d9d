package com.belnorel.app.feature.profile.createprofile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.shared.SFSymbolIcon

private val CreateProfileSeal = TodayPalette.seal

// Gender selector: a title above two radio-style buttons, 1 for male and 0 for female.
@Composable
private fun GenderField(
    tone: TodayTone,
    disabled: Boolean,
    selected: Int,
    onSelect: (Int) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FieldTitle("性别", tone)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Equal weights split the row evenly after the 8dp gap.
            GenderButton("男", 1, selected, tone, disabled, onSelect, Modifier.weight(1f))
            GenderButton("女", 0, selected, tone, disabled, onSelect, Modifier.weight(1f))
        }
    }
}

/**
 * One option of the gender field. A press reports `value` and is ignored while `disabled` is true.
 */
@Composable
private fun GenderButton(
    s: String,
    value: Int,
    selected: Int,
    tone: TodayTone,
    disabled: Boolean,
    onSelect: (Int) -> Unit,
    modifier: Modifier
) {
    // Selection is plain equality, so a `selected` value other than 1 or 0 leaves both buttons
    // unselected.
    val isSelected = selected == value
    Row(
        modifier = modifier
            .height(44.dp)
            .then(
                if (isSelected) {
                    Modifier.createProfileSealSelected()
                } else {
                    Modifier.createProfileGroove()
                }
            )
            .pressable(enabled = !disabled) { onSelect(value) }
            .semantics {
                // The spoken label joins the field title and the option, so a screen reader
                // announces which field the button belongs to.
                contentDescription = ChineseScript.display("性别$s")
                stateDescription = ChineseScript.display(if (isSelected) "已选择" else "未选择")
                // `this.` is required because the `selected: Int` parameter shadows the semantics
                // property, and assigning to the parameter would not compile.
                this.selected = isSelected
                role = Role.RadioButton
            },
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = s,
            color = if (isSelected) CreateProfileSeal else tone.ink2,
            style = TodayType.serif(15f, isSelected)
        )
        // The checkmark appears only on the selected button, so selection is shown by more than
        // colour alone.
        if (isSelected) {
            SFSymbolIcon(
                name = "checkmark",
                size = 9.dp,
                tint = CreateProfileSeal,
                weight = FontWeight.ExtraBold
            )
        }
    }
}

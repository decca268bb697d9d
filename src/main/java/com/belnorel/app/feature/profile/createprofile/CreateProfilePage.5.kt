package com.belnorel.app.feature.profile.createprofile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.model.ProfileRole
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.todayPaperBackground

/**
 * Every field gets the same `editable` value, so one flag switches the whole section between
 * editable and read-only.
 */
@Composable
private fun BasicSection(
  tone: TodayTone,
  editable: Boolean,
  name: String,
  onNameChange: (String) -> Unit,
  nameFlag: Boolean,
  onNameFlagChange: (Boolean) -> Unit,
  gender: Int,
  onGenderChange: (Int) -> Unit,
  role: ProfileRole?,
  roleFlag: Boolean,
  onRoleChange: (ProfileRole) -> Unit,
  onNameCheck: () -> Unit,
  onNameFlag: (Boolean) -> Unit,
  onGenderFlag: (Int) -> Unit,
  onNameClear: () -> Unit,
) {
  Column(
    modifier = Modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.spacedBy(14.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    SectionHeading("基本资料", "档案名称与性别", tone)
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .todayPaperBackground(16.dp, true, false)
        .padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      // Top alignment keeps the tops of both fields level when their heights differ.
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
      ) {
        // The name field gets all the width left after the fixed 112dp gender column and the 12dp
        // gap.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
          // Each name-flag change goes to both onNameFlagChange and onNameFlag, in that order, so
          // both listeners see every toggle.
          NameField(
            tone = tone,
            editable = editable,
            name = name,
            onNameChange = onNameChange,
            nameFlag = nameFlag,
            onNameFlagChange = {
              onNameFlagChange(it)
              onNameFlag(it)
            },
            onNameCheck = onNameCheck,
            onNameClear = onNameClear,
          )
        }
        Box(Modifier.width(112.dp), contentAlignment = Alignment.TopStart) {
          GenderField(
            tone = tone,
            editable = editable,
            gender = gender,
            onGenderChange = onGenderFlag,
          )
        }
      }
      // The role picker sits below the name and gender row at full card width.
      RoleField(
        tone = tone,
        editable = editable,
        role = role,
        roleFlag = roleFlag,
        onRoleChange = onRoleChange,
      )
    }
  }
}

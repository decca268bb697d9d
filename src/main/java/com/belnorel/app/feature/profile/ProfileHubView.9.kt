package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.support.BiographyKicker

// Draws the people sheet: its kicker, the empty-state intro with the create button, or the
// list of people with the add-member button and the family archive link.
@Composable
internal fun PeopleSheet(
  number: Int,
  total: Int,
  people: List<HomeProfile>,
  selectedId: String,
  activeBoard: ProfileHubBoard,
  onSelect: (HomeProfile) -> Unit,
  onFamilyArchive: () -> Unit,
  onCreateProfile: () -> Unit,
  onAddFamilyMember: () -> Unit,
  onEdit: (HomeProfile) -> Unit,
  onRemove: (HomeProfile) -> Unit,
) {
  BiographyKicker(number, total, if (people.isEmpty()) "建一份你的档案" else "家里的人", false)
  if (people.isEmpty()) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
      Text(
        "填一次生日，下面这些就都按你自己的情况来：",
        color = BiographyStyle.ink2,
        style = TodayType.serif(14f).withLineSpacing(4f),
      )
      Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        BenefitLine("每天一份参考", "今天适合做什么、要留意什么")
        BenefitLine("你的小传", "一页专门讲你自己")
        BenefitLine("和家人合一合", "放在一起看，相处起来合不合")
      }
      BiographySealButton(
        label = "建我的档案",
        icon = "plus",
        onClick = { Analytics.click("people_sheet_create_profile"); onCreateProfile() },
      )
      Text("只问几个问题，不用注册登录。", color = BiographyStyle.ink3, style = TodayType.serif(12f))
    }
    // Returning here keeps the people list and the add-member row out of the empty state, so an
    // empty list shows only the intro and the create button.
    return
  }

  Column(verticalArrangement = Arrangement.Top) {
    people.forEachIndexed { index, profile ->
      PersonRow(profile, profile.id == selectedId, activeBoard, onSelect, onEdit, onRemove)
      // Dividers go only between rows, never after the last. Three people give two dividers, and
      // one person gives none.
      if (index < people.size - 1) {
        Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
      }
    }
  }

  Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
    BiographySealButton(
      label = "加一位家人",
      modifier = Modifier.weight(1f),
      icon = "plus",
      false,
      onClick = { Analytics.click("people_sheet_add_family_member"); onAddFamilyMember() },
    )
    // The archive link appears only when there are at least two people, so one profile alone gets
    // the add button by itself.
    if (people.size >= 2) {
      Box(
        modifier = Modifier
          .semantics(mergeDescendants = false) { contentDescription = ChineseScript.display("看一家人的图谱") }
          .pressable { Analytics.click("people_sheet_open_family_archive"); onFamilyArchive() }
          .height(44.dp)
          .padding(horizontal = 6.dp),
        contentAlignment = Alignment.Center,
      ) {
        Text("看图谱 ›", color = BiographyStyle.ink2, maxLines = 1, style = TodayType.serif(15f, bold = true))
      }
    }
  }
}

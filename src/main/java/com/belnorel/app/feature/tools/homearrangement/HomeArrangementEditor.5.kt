package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.ui.MtText

// Archive form fields: name, residence type, location, floors, area and resident count.
@Composable
private fun ArchiveFields(
    model: HomeArrangementViewModel,
    showPanel: (HomeArrangementFormPanel) -> Unit,
    update: ((HomeArrangementDraft) -> HomeArrangementDraft) -> Unit
) {
    val draft = model.draft
    // Null parts are dropped, so a province alone shows as "广东" with no separator, and with
    // neither set the value is an empty string.
    val location = listOfNotNull(draft.provinceName.nonEmptyTrimmed(), draft.cityName.nonEmptyTrimmed())
        .joinToString(" · ")
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        HomeArrangementTextField(
            label = "宅档名称",
            placeholder = "如：清宁居、父母家",
            value = draft.name,
            onValueChange = { update { current -> current.copy(name = it) } }
        )
        Column {
            SelectionRow("住宅类型", draft.residenceType.title, "请选择") { showPanel(HomeArrangementFormPanel.ResidenceType) }
            Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
            SelectionRow("所在城市", location, "不选也行") { showPanel(HomeArrangementFormPanel.Location) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // KeyboardType only hints the on-screen keyboard and does not filter input, so the
            // draft can still hold any text.
            HomeArrangementTextField("所在楼层", "8", draft.floorNumberText, { update { current -> current.copy(floorNumberText = it) } }, Modifier.weight(1f), keyboardType = KeyboardType.Number)
            HomeArrangementTextField("总楼层", "18", draft.totalFloorsText, { update { current -> current.copy(totalFloorsText = it) } }, Modifier.weight(1f), keyboardType = KeyboardType.Number)
        }
        HomeArrangementTextField("房屋面积 ㎡", "如 96.5", draft.areaM2Text, { update { current -> current.copy(areaM2Text = it) } }, keyboardType = KeyboardType.Decimal)
        // The note appears only when the current plan has geometry, an area summary and a
        // recommended area.
        model.currentPlan?.geometry?.areaSummary?.let { area ->
            area.recommendedAreaM2?.let {
                MtText(
                    "${area.sourceTitle} ${it.formatOneDecimal()} ㎡；区域合计不等同于含公摊的产权建筑面积。",
                    TodayType.serif(12f),
                    BiographyStyle.ink3
                )
            }
        }
        HomeArrangementTextField("常住人数", "如 2", draft.residentCountText, { update { current -> current.copy(residentCountText = it) } }, keyboardType = KeyboardType.Number)
    }
}

package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.runtime.Composable
import com.belnorel.app.design.AppTheme
import com.belnorel.app.shared.AppLocationSelectionPanel
import com.belnorel.app.shared.AppOptionSelectionPanel

// The form panel of the home arrangement editor that picks a residence type, layout kind,
// sector or location, and the option panel it uses.

@Composable
private fun FormPanel(
    panel: HomeArrangementFormPanel,
    draft: HomeArrangementDraft,
    updateDraft: ((HomeArrangementDraft) -> HomeArrangementDraft) -> Unit,
    updateLayoutItem: (String, (HomeLayoutItemDraft) -> HomeLayoutItemDraft) -> Unit,
    onPicked: () -> Unit
) {
    when (panel) {
        // Picks come back as titles and are mapped back by title, so titles within each list must
        // be unique.
        HomeArrangementFormPanel.ResidenceType -> OptionPanel("住宅类型", "默认普通住宅，如不符合可直接修改", HomeResidenceType.selectableCases.map { it.title }, draft.residenceType.title, onPicked) { value ->
            HomeResidenceType.selectableCases.firstOrNull { it.title == value }?.let { selected -> updateDraft { item -> item.copy(residenceType = selected) } }
        }
        // This panel skips OptionPanel, so its onChange must call onPicked itself to close.
        HomeArrangementFormPanel.Location -> AppLocationSelectionPanel(
            provinceName = draft.provinceName,
            cityName = draft.cityName,
            provinces = HomeLocationData.provinces,
            citiesFor = { HomeLocationData.cities(it) },
            color = AppTheme.interactionAccent,
            onBack = onPicked,
            onChange = { province, city ->
                updateDraft { it.copy(provinceName = province, cityName = city) }
                onPicked()
            },
            title = "住宅资料",
            subtitle = "选择房屋所在城市"
        )
        is HomeArrangementFormPanel.LayoutKind -> OptionPanel("空间类型", "选择最接近的生活节点", HomeLayoutKind.entries.map { it.title }, draft.layoutItems.firstOrNull { it.id == panel.id }?.kind?.title.orEmpty(), onPicked) { title ->
            HomeLayoutKind.entries.firstOrNull { it.title == title }?.let { kind ->
                updateLayoutItem(panel.id) {
                    // Keep a name the user already typed. Only an empty name takes the kind's
                    // title, so changing the kind never overwrites a custom name.
                    it.copy(
                        kind = kind,
                        name = if (it.name.isEmpty()) kind.title else it.name
                    )
                }
            }
        }
        is HomeArrangementFormPanel.LayoutSector -> OptionPanel("空间方位", "选择这处空间在户型中的大致位置", HomeDirection.entries.map { it.title }, (draft.layoutItems.firstOrNull { it.id == panel.id }?.sector ?: HomeDirection.unknown).title, onPicked) { title ->
            HomeDirection.entries.firstOrNull { it.title == title }?.let { sector ->
                updateLayoutItem(panel.id) { it.copy(sector = sector) }
            }
        }
    }
}

@Composable
private fun OptionPanel(title: String, subtitle: String, options: List<String>, selected: String, onPicked: () -> Unit, onValueChange: (String) -> Unit) {
    AppOptionSelectionPanel(title, subtitle, options, selected, AppTheme.interactionAccent, onPicked) { value ->
        onValueChange(value)
        // The draft is updated before the panel closes, so every pick closes the panel, even when
        // the title matched no case and nothing changed.
        onPicked()
    }
}

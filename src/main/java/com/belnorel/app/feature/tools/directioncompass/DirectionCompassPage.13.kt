package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.season.support.BiographyFlow
import com.belnorel.app.feature.season.support.androidSemantics

private val CompassCapsule = RoundedCornerShape(50)

@Composable
internal fun CompassHouseSwitcher(viewModel: DirectionCompassViewModel) {
    BiographyFlow(
        horizontalSpacing = 8.dp,
        verticalSpacing = 8.dp
    ) {
        viewModel.houses.forEach { house ->
            val selected = house.id == viewModel.archiveHouse?.id
            val selectedDescription = "已选中"
            // Keyed on viewModel and house, so the same click lambda is reused across
            // recompositions and rebuilt only when either changes.
            val selectAction = remember(viewModel, house) {
                {
                    Analytics.click("house_switcher_selected_house_id")
                    viewModel.selectedHouseID = house.id
                }
            }
            Box(Modifier
                .pressable(onClick = selectAction)
                .background(
                    if (selected) BiographyStyle.vermilion.copy(alpha = 0.08f) else BiographyStyle.paper,
                    CompassCapsule
                )
                .border(
                    0.8.dp,
                    if (selected) BiographyStyle.vermilion.copy(alpha = 0.7f) else BiographyStyle.hair,
                    CompassCapsule
                )
                .padding(horizontal = 12.dp, vertical = 7.dp)
                .androidSemantics(if (selected) "${house.name}，${selectedDescription}" else house.name)
            ) {
                Text(
                    house.name,
                    color = if (selected) BiographyStyle.vermilion else BiographyStyle.ink,
                    softWrap = false,
                    maxLines = 1,
                    style = TodayType.serifFixed(13f, selected)
                )
            }
        }
    }
}

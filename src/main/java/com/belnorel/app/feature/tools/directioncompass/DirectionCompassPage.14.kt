package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.support.ShrinkText

/**
 * One archived house: a ring of the model's readings with the house's facing (宅) and main door (门)
 * marked, beside its name, city and residence type, and one row each for the house and entrance facings.
 */
@Composable
internal fun CompassArchivedHome(
    house: CompassArchiveHouse,
    model: DirectionCompassViewModel,
    activeKey: String,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // A house with no recorded facing or main-door degree gets no mark for it, so the ring may
    // show one, two or no anchors. 宅 is always added before 门.
    val anchors = buildList {
        house.facingDegrees?.let { add(CompassHomeAnchor("宅", it)) }
        house.mainDoorDegrees?.let { add(CompassHomeAnchor("门", it)) }
    }
    // Empty city or type names are dropped first so no stray " · " appears. If both are empty the
    // subtitle is empty and its line is skipped below.
    val subtitle = listOf(house.cityName, house.residenceType.title)
        .filter { it.isNotEmpty() }
        .joinToString(" · ")
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        CompassHomeRing(model.records, 124.dp, anchors = anchors, activeKey = activeKey)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                ShrinkText(house.name, TodayType.serif(18f, true), BiographyStyle.ink, minScale = 0.8f)
                if (subtitle.isNotEmpty()) {
                    Text(
                        subtitle,
                        color = BiographyStyle.ink3,
                        maxLines = 1,
                        style = TodayType.serif(12f)
                    )
                }
            }
            // The two rows share the same house, model and callbacks and differ only in their
            // label and key.
            CompassArchiveFacingRow("宅向", "house", house, model, onSelect, onDismiss)
            CompassArchiveFacingRow("门向", "entrance", house, model, onSelect, onDismiss)
        }
    }
}

package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.season.support.androidSemantics

/**
 * A percent corner size of 50 turns each end into a full half-circle, so the chip stays a capsule
 * at any height.
 */
private val CompassCapsule = RoundedCornerShape(50)

@Composable
internal fun CompassGlossChip(text: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .pressable(onClick = onClick)
            .background(BiographyStyle.paperDeep, CompassCapsule)
            .border(0.8.dp, BiographyStyle.hair, CompassCapsule)
            .padding(horizontal = 9.dp, vertical = 6.dp)
            .androidSemantics(text + "，展开这个词的注"),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            com.belnorel.app.core.i18n.Text(
                text,
                color = BiographyStyle.ink,
                softWrap = false,
                maxLines = 1,
                style = TodayType.serifFixed(13f),
            )
            com.belnorel.app.core.i18n.Text(
                "注",
                modifier = Modifier.offset(y = (-3).dp),
                color = BiographyStyle.ink3,
                style = TodayType.serifFixed(9f, true),
            )
        }
    }
}

@Composable
internal fun CompassHomeSheet(
    model: DirectionCompassViewModel,
    name: String,
    formatName: (String) -> String,
    onNameChange: (String) -> Unit,
    onRecordClick: (CompassLocalMeasurementRecord) -> Unit,
    onHouseSelected: (String) -> Unit,
    onEnter: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        CompassSectionTitle(title = "家里的朝向")
        val archive = model.archiveHouse
        if (archive != null) {
            // The switcher appears only when there is more than one house to choose between.
            if (model.houses.size > 1) {
                CompassHouseSwitcher(model)
            }
            CompassArchivedHome(
                house = archive,
                model = model,
                name = name,
                onHouseSelected = onHouseSelected,
                onEnter = onEnter,
            )
        } else {
            CompassUnarchivedHome(model = model, name = name)
        }

        // With no records, no list section is drawn at all.
        if (model.records.isNotEmpty()) {
            CompassRecordList(
                model = model,
                name = name,
                formatName = formatName,
                onNameChange = onNameChange,
                onRecordClick = onRecordClick,
            )
        }
        // This entry is shown whether or not an archived house exists.
        CompassHomeEntry(model, onEnter)
    }
}

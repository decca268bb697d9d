package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.season.support.androidSemantics

/**
 * targetCode "entrance" reads the main-door fields of the house; any other code reads the facing
 * fields.
 */
@Composable
internal fun CompassArchiveFacingRow(
    title: String,
    targetCode: String,
    house: CompassArchiveHouse,
    model: DirectionCompassViewModel,
    onMeasure: (String) -> Unit,
    onRecord: () -> Unit,
) {
    val degrees = if (targetCode == "entrance") {
        house.mainDoorDegrees
    } else {
        house.facingDegrees
    }
    val sector = if (targetCode == "entrance") house.mainDoorSector else house.facingSector
    val reference = if (targetCode == "entrance") {
        house.mainDoorNorthReference
    } else {
        house.northReference
    }
    val comparison = CompassArchiveComparison.make(house, targetCode, model.records)
    // Only the first record with this targetCode is shown, so the order of model.records decides
    // which one counts.
    val record = model.records.firstOrNull { it.targetCode == targetCode }
    val mountain = if (degrees != null) model.reference.mountain(degrees) else null
    val opposite = if (degrees != null) model.reference.oppositeMountain(degrees) else null

    val detail: String
    val action: String?
    val actionRequired: Boolean
    // Mountain wording needs degrees and both lookups to succeed. Otherwise it falls back to the
    // sector, and with Unknown to "还没定".
    val directionText = if (degrees != null && mountain != null && opposite != null) {
        "向${mountain.name}坐${opposite.name}"
    } else if (sector != CompassArchiveDirection.Unknown) {
        "朝${sector.shortTitle}"
    } else {
        "还没定"
    }

    // Precedence: a comparison against a recorded heading wins over stored degrees, stored degrees
    // win over a loose record, and only with none of these does the row prompt a measurement.
    if (comparison != null) {
        when (comparison.verdict) {
            CompassArchiveComparison.Verdict.Matched -> {
                detail = "刚量的一笔，已写进档案"
                action = null
                actionRequired = false
            }
            CompassArchiveComparison.Verdict.Close -> {
                detail = "刚量 ${CompassPageText.fixed(comparison.record.heading, 0)}°，差 ${CompassPageText.fixed(comparison.delta, 0)}°，对得上"
                action = null
                actionRequired = false
            }
            CompassArchiveComparison.Verdict.Drifted -> {
                detail = "刚量 ${CompassPageText.fixed(comparison.record.heading, 0)}°，差 ${CompassPageText.fixed(comparison.delta, 0)}°"
                action = "去采用"
                actionRequired = true
            }
            CompassArchiveComparison.Verdict.Conflict -> {
                detail = "刚量 ${CompassPageText.fixed(comparison.record.heading, 0)}°，差了 ${CompassPageText.fixed(comparison.delta, 0)}°"
                action = "去核对"
                actionRequired = true
            }
        }
    } else if (degrees != null) {
        detail = when (reference) {
            CompassArchiveHeadingReference.Magnetic,
            CompassArchiveHeadingReference.TrueNorth -> "罗盘实测 · ${reference.title}"
            CompassArchiveHeadingReference.Plan -> "按户型图推定"
            CompassArchiveHeadingReference.Estimated -> "人工估测"
        }
        action = null
        actionRequired = false
    } else if (record != null) {
        detail = "量过 ${CompassPageText.fixed(record.heading, 0)}°，还没写进档案"
        action = "去采用"
        actionRequired = true
    } else {
        detail = if (targetCode == "entrance") {
            "站在门内量一次"
        } else {
            "站在窗前量一次"
        }
        action = "去量"
        actionRequired = false
    }
    // The layout is built once so the tappable and plain branches render the same row.
    val content: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                Text(title, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = FengShuiColors.Ink)
                Text(directionText, fontSize = 21.sp, fontWeight = FontWeight.SemiBold, color = FengShuiColors.Vermilion)
                Text(detail, fontSize = 13.sp, color = FengShuiColors.Muted, maxLines = 2)
            }
            if (action != null) {
                Text(
                    text = action,
                    modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(FengShuiColors.Vermilion.copy(alpha = 0.10f)).padding(horizontal = 14.dp, vertical = 9.dp),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = FengShuiColors.Vermilion,
                )
            }
        }
    }
    // The action is appended to the spoken summary only when present, so a row without an action
    // ends at its detail text.
    val actionText = if (action == null) "" else "，$action"
    val summary = "$title，$directionText，$detail$actionText"
    // Rows without an action get no pressable, so Matched, Close and stored-degree rows cannot be
    // tapped.
    if (action == null) {
        Box(modifier = Modifier.androidSemantics(summary)) {
            content()
        }
    } else {
        // Tapping is routed by actionRequired, not by the label. Drifted, Conflict and an
        // unadopted record go to onRecord. Only the "去量" prompt goes to onMeasure with this row's
        // targetCode.
        Box(
            modifier = Modifier
                .pressable {
                    Analytics.click("kind_select_target")
                    if (actionRequired) {
                        onRecord()
                    } else {
                        onMeasure(targetCode)
                    }
                }
                .androidSemantics(summary),
        ) {
            content()
        }
    }
}

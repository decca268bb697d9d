package com.belnorel.app.feature.tools.directioncompass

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
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.support.ShrinkText

@Composable
internal fun CompassUnarchivedHome(
    model: DirectionCompassViewModel,
    selectedId: String?,
) {
    val (title, body) = when (model.houseState) {
        CompassHouseArchiveState.Loading ->
            "正在读取住宅档案" to ""
        CompassHouseArchiveState.Failed ->
            "住宅档案暂时读不到" to "网络通了再来看，量过的记录都还在这台手机上。"
        CompassHouseArchiveState.Loaded ->
            "给家立个档" to "户型图一传，坐向、九宫、缺角都排好；罗盘量过的宅向门向，也有了去处。"
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The ring receives every record, not just the six listed, so records past the list are
        // still passed to it.
        CompassHomeRing(records = model.records, size = 112.dp, selectedId = selectedId)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The title uses the dimmer ink unless the archive has loaded.
            ShrinkText(
                title,
                TodayType.serif(18f, bold = true),
                if (model.houseState == CompassHouseArchiveState.Loaded) BiographyStyle.ink else BiographyStyle.ink3,
                minScale = 0.8f,
            )
            // Loading has an empty body, so no paragraph is drawn.
            if (body.isNotEmpty()) CompassParagraph(body, 14f, BiographyStyle.ink2, spacing = 4f)
        }
    }
}

@Composable
internal fun CompassRecordList(
    model: DirectionCompassViewModel,
    selectedId: String?,
    formatTime: (String) -> String,
    onSelect: (String) -> Unit,
    onRename: (CompassLocalMeasurementRecord) -> Unit,
) {
    val all = model.records
    // Only the first six records get rows; the footer counts the rest, so this 6 and both 6s below
    // must change together. With 9 records, 6 rows show and the footer reports 3 more.
    val shown = all.take(6)
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Box(Modifier.fillMaxWidth().height(0.6f.dp).background(BiographyStyle.hair))
        shown.forEachIndexed { index, r ->
            CompassRecordRow(
                r,
                selectedId == r.id,
                formatTime,
                onSelect,
                onRename,
            )
            // Dividers go only between rows; the top divider above the loop covers the first edge.
            // With no records, only that divider and the footer appear.
            if (index < shown.size - 1) {
                Box(Modifier.fillMaxWidth().height(0.6f.dp).background(BiographyStyle.hair))
            }
        }
        val tail = if (all.size > 6) "还有 ${all.size - 6} 笔，都在盘上。" else ""
        Text(
            text = tail + "罗盘记录只存在这台手机上。",
            color = BiographyStyle.ink3,
            style = TodayType.serif(12f),
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

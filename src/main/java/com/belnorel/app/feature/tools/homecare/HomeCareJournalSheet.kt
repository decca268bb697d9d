/*
 * Shows recent home-care records as a titled journal with thin dividers between rows. Each row
 * decodes the record's stored value as a completion payload and builds a header line of relative
 * day, time segment and area. When decoding or the area lookup fails, the row falls back to parts
 * of the record title. Records whose subject starts with "term|" use their title directly.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.shared.AppLightInteractionRecord
import java.time.Instant

@Composable
internal fun HomeCareJournalSheet(lastEntries: List<AppLightInteractionRecord>, now: Instant) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        HomeCareSectionTitle("这个家的近记")
        Column(Modifier.fillMaxWidth()) {
            lastEntries.forEachIndexed { i, record ->
                HomeCareJournalRow(record, now)
                // Dividers go only between rows. With three entries, indices 0 and 1 get one and
                // index 2 does not. An empty list draws no rows.
                if (i < lastEntries.size - 1) {
                    Box(Modifier.padding(vertical = 11.dp).fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
                }
            }
        }
    }
}

@Composable
private fun HomeCareJournalRow(record: AppLightInteractionRecord, now: Instant) {
    val payload = HomeCareCompletionPayload.decode(record.value)
    val isRenewal = record.subjectID.startsWith("term|")
    // This is null when the payload fails to decode or when no HomeCareArea rawValue matches its
    // areaID.
    val areaTitle = payload?.let { p -> HomeCareArea.entries.firstOrNull { it.rawValue == p.areaID }?.title }
    // Term records show their own title; other records fall back to the parts of the stored title.
    val line = if (isRenewal) {
        HomeCareLogic.relativeDayText(record.occurredAt, now) + " · " + record.title
    } else {
        // With no payload, a title "A · B · C" gives "C". A title without the separator yields the
        // whole title here and again for area.
        val time = payload?.timeSegment ?: record.title.split(" · ").last()
        // "家里一处" is used only when the first title part is empty.
        val area = areaTitle ?: record.title.split(" · ").first().ifEmpty { "家里一处" }
        HomeCareLogic.relativeDayText(record.occurredAt, now) + " · " + time + " · " + area
    }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(line, color = BiographyStyle.ink3, style = TodayType.serif(12f))
        Text(record.detail, color = BiographyStyle.ink, style = TodayType.serif(14.5f).withLineSpacing(3f))
    }
}

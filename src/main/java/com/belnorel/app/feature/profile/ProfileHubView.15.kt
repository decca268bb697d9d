package com.belnorel.app.feature.profile

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.pressable
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.mindtrace.data.MoodJournalInsight
import com.belnorel.app.feature.season.support.BiographyWaitingLine

// The shelf sheet lists shelf entries, kind tabs and the actions under them.
@Composable
private fun ShelfSheet(
    items: List<ShelfItem>,
    selectedKind: ShelfKind?,
    visibleCount: Int,
    isLoading: Boolean,
    isIncomplete: Boolean,
    onKindSelected: (ShelfKind?) -> Unit,
    onShowMore: (Int) -> Unit,
    onClearReads: () -> Unit,
) {
    // Returning early means an empty shelf shows neither the show-more nor the clear action.
    if (items.isEmpty()) {
        ShelfTabs(emptyList(), null, onKindSelected)
        if (isLoading) BiographyWaitingLine("元气在翻你的记录") else {
            Text("还没有记录。你记的心情、起过的名字、看过的合卷、听过的节目，都会收在这里。", color = BiographyStyle.ink2, style = TodayType.serif(14f).withLineSpacing(4f))
        }
        return
    }
    val counts = items.groupingBy { it.kind }.eachCount()
    val kinds = ProfileHubShelf.kinds(items)
    // A selected kind with no items left falls back to null (all kinds), so a stale tab never
    // filters the list down to nothing.
    val selected = selectedKind?.takeIf { counts[it] != null }
    val entries = ProfileHubShelf.entries(items, selected)
    val rows = entries.take(visibleCount)
    // Tabs are hidden when only one kind is present, unless that kind is Read or Favorite. Keeping
    // the Read tab matters because the clear action below appears only while Read is selected.
    ShelfTabs(if (kinds.size > 1 || kinds.contains(ShelfKind.Read) || kinds.contains(ShelfKind.Favorite)) kinds else emptyList(), selected, onKindSelected)
    Column(Modifier.animateContentSize(tween(250, easing = easeInOut))) {
        rows.forEachIndexed { index, entry ->
            ShelfEntryRow(entry, selected == null, onKindSelected)
            // The divider goes only between rows, never after the last one.
            if (index < rows.lastIndex) Box(Modifier.fillMaxWidth().height(0.6f.dp).background(BiographyStyle.hair))
        }
    }
    // onShowMore gets the full step, but the label shows no more than what remains. With a step of
    // 20 and 7 hidden entries, the label counts 7.
    if (entries.size > rows.size) Box(Modifier.fillMaxWidth().heightIn(min = 36.dp).pressable(onClick = { Analytics.click("shelf_sheet_shelf_limit"); onShowMore(ProfileHubShelf.step(selected)) }), contentAlignment = Alignment.Center) {
        Text(
            "再看${MoodJournalInsight.cn(minOf(ProfileHubShelf.step(selected), entries.size - rows.size))}条 ›",
            color = BiographyStyle.ink2,
            style = TodayType.serif(13f, true)
        )
    }
    if (selected == ShelfKind.Read) {
        Box(
            Modifier.fillMaxWidth().heightIn(min = 36.dp).plainClickable(onClick = onClearReads),
            contentAlignment = Alignment.Center,
        ) { Text("清空看过", color = BiographyStyle.ink3, style = TodayType.serif(12f)) }
    }
    if (isIncomplete) Text("有些记录这次没取到，下次进来再看。", color = BiographyStyle.ink3, style = TodayType.serif(12f))
}

package com.belnorel.app.feature.profile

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
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.ink.InkGlyphWeight
import com.belnorel.app.ink.InkIconKind
import com.belnorel.app.ink.InkIconTile

// Joins the figure's measure word, today's tone (or the birth summary) into one line.
fun personMeta(p: HomeProfile, style: BiographyFigureStyle?, board: ProfileHubBoard): String {
    // Each part is optional, so the result can be a single part or an empty string when there is
    // no style, no day book and an empty birth summary.
    val parts = mutableListOf<String>()
    if (style != null) {
        parts.add("一" + FamilyArchiveWords.measure(style.objectName) + style.objectName)
    }
    // A day book, when present, takes precedence: the birth summary then never appears, even if
    // non-empty.
    val book: TodayDayBook? = board.dayBook(p)
    if (book != null) {
        parts.add("今天「" + book.day.toneWord + "」")
    } else if (p.birthSummary.isNotEmpty()) {
        parts.add(p.birthSummary)
    }
    return parts.joinToString(" · ")
}

@Composable
private fun EntriesRow(
    onRoute: (HomeToolRoute) -> Unit,
    onFamily: () -> Unit,
    onAll: () -> Unit,
) {
    fun entry(route: HomeToolRoute, ink: InkIconKind) = EntryItem(route.rawValue, route.title, ink,
        action = { onRoute(route) })
    // Family and "all" are not tool routes, so they carry fixed ids and their own callbacks.
    val items = listOf(
        EntryItem("family", "家庭图谱", InkIconKind.Family, onFamily),
        entry(HomeToolRoute.HomeArrangement, InkIconKind.Home),
        entry(HomeToolRoute.NamingInspiration, InkIconKind.Naming),
        entry(HomeToolRoute.DreamJournal, InkIconKind.Dream),
        EntryItem("all", "全部功能", null, onAll),
    )
    // Every entry gets weight 1, so the five columns share the row width equally whatever their
    // title lengths.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        items.forEach { item ->
            Column(
                Modifier.weight(1f).semantics { contentDescription = ChineseScript.display(item.title) }
                    .pressable { Analytics.click("entries_row_item_action"); item.action() }.padding(vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                // The fixed 30 dp box keeps every title on the same baseline, whether the slot
                // holds a 30 dp tile or the smaller 22 dp More glyph.
                Box(Modifier.height(30.dp), contentAlignment = Alignment.Center) {
                    // Only the trailing "all" entry has no ink kind, so it alone falls back to the
                    // More glyph.
                    item.ink?.let { InkIconTile(it, Modifier, 30.dp, true) }
                        ?: com.belnorel.app.ink.InkGlyph(com.belnorel.app.ink.InkGlyphKind.More, size = 22.dp, weight = InkGlyphWeight.Regular, color = BiographyStyle.ink)
                }
                // Titles may shrink to 80% to fit a fifth of the row width.
                ShrinkText(item.title, TodayType.serif(12.5f), BiographyStyle.ink2, minScale = 0.8f)
            }
        }
    }
}

val allToolItems: List<ToolListItem> = run {
    fun tool(route: HomeToolRoute, kind: InkIconKind) =
        ToolListItem(route.rawValue, route.title, route.subtitle, kind, route)
    listOf(
        tool(HomeToolRoute.DividerCards, InkIconKind.Today),
        tool(HomeToolRoute.LifeStates, InkIconKind.Life),
        tool(HomeToolRoute.AuspiciousDays, InkIconKind.Today),
        tool(HomeToolRoute.NumerologyTools, InkIconKind.Number),
        tool(HomeToolRoute.Context, InkIconKind.Lunar),
        tool(HomeToolRoute.DreamJournal, InkIconKind.Dream),
        tool(HomeToolRoute.HomeArrangement, InkIconKind.Home),
        tool(HomeToolRoute.NamingInspiration, InkIconKind.Naming),
    )
}

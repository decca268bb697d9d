/*
 * Draws a two-tab sheet that lists the view model's past naming requests and its saved names. It
 * triggers one record load when it appears. The history tab reopens a request on tap and deletes
 * only after an inline confirmation. The favorites tab lets one saved name at a time expand into a
 * detail panel. The internal helper functions build the joined text lines those rows display, and
 * they drop any empty or placeholder parts.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.pressable
import com.belnorel.app.shared.MinimumScaleText

@Composable
fun NamingBookSheet(viewModel: NamingComposeViewModel, onReopen: (ToolNamingHistory) -> Unit) {
    TrackScreen(AnalyticsScreen.namingBook)
    val copy = viewModel.copy
    // Selected tab: 0 shows history, and any other value falls to the else branch and shows
    // favorites. It lives in remember, so it resets to history whenever the sheet leaves
    // composition.
    var tab by remember { mutableIntStateOf(0) }
    // Id of the one history row now showing its delete confirmation. Because it is a single value,
    // asking to delete another row cancels the earlier confirmation.
    var pendingDeleteId by remember { mutableStateOf<String?>(null) }
    // One id instead of a set, so expanding a favorite collapses whichever favorite was open
    // before.
    var expandedFavoriteId by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so the load runs once when the sheet enters composition and not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadRecords() }
    Column(Modifier.fillMaxSize().background(BiographyStyle.paperDeep)) {
        Row(
            Modifier
                .padding(horizontal = 24.dp)
                .padding(top = 22.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.Top,
        ) {
            TabButton(copy.t("tabHistory", "问过的"), tab == 0) { Analytics.click("tab_button_tab"); tab = 0 }
            TabButton(copy.t("tabFavorite", "收下的"), tab == 1) { Analytics.click("tab_button_tab"); tab = 1 }
        }
        Column(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .padding(bottom = 40.dp),
        ) {
            if (tab == 0) {
                // An empty list shows the loading text while isLoadingRecords is true and the
                // empty message otherwise. A list that already has items is drawn even during a
                // reload. Every row, the last included, is followed by a 0.6dp hairline.
                if (viewModel.history.isEmpty()) EmptyText(if (viewModel.isLoadingRecords) "元气在翻簿子" else copy.t("emptyHistory", "还没问过名字。")) else viewModel.history.forEach { record ->
                    HistoryRow(record, pendingDeleteId, { pendingDeleteId = it }, viewModel, onReopen)
                    Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
                }
            } else {
                if (viewModel.favorites.isEmpty()) EmptyText(if (viewModel.isLoadingRecords) "元气在翻簿子" else copy.t("emptyFavorite", "还没收下名字。")) else viewModel.favorites.forEach { record ->
                    FavoriteRow(record, expandedFavoriteId == record.id, { expandedFavoriteId = if (expandedFavoriteId == record.id) null else record.id }, viewModel)
                    Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
                }
            }
        }
    }
}

@Composable
private fun TabButton(text: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .plainClickable(onClick = onClick)
            .padding(bottom = 6.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        NText(text, TodayType.serif(17f, selected), color = if (selected) BiographyStyle.ink else BiographyStyle.ink3)
        // The underline is always laid out and only faded to alpha 0 when unselected, so both tabs
        // keep the same height and the text does not shift when switching.
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .size(width = 22.dp, height = 2.dp)
                .alpha(if (selected) 1f else 0f)
                .background(BiographyStyle.vermilion, CircleShape),
        )
    }
}

@Composable
private fun EmptyText(text: String) {
    NText(text, TodayType.serif(14f), color = BiographyStyle.ink3, modifier = Modifier.padding(top = 24.dp))
}

@Composable
private fun HistoryRow(
    record: ToolNamingHistory,
    pendingId: String?,
    onPendingChange: (String?) -> Unit,
    model: NamingComposeViewModel,
    onReopen: (ToolNamingHistory) -> Unit,
) {
    // A null surname becomes an empty string. A gender of 0 picks the first word, and any other
    // value picks the second.
    val title = "${record.surname.orEmpty()}家的${if (record.gender == 0) "女孩" else "男孩"}"
    // While this row is pending, the confirmation bar replaces the whole normal row, including the
    // reopen area.
    if (pendingId == record.id) {
        Row(
            Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 84.dp)
                .padding(vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The prompt may shrink to 75% of its size so that a long title still fits beside the
            // two buttons.
            MinimumScaleText("删除「${title}」这次问名？", TodayType.serif(14f), BiographyStyle.ink, 0.75f, Modifier.weight(1f))
            Spacer(Modifier.width(4.dp))
            Box(Modifier.height(32.dp).pressable(onClick = { Analytics.click("history_row_pending_delete_id"); onPendingChange(null) }).background(BiographyStyle.paper, CircleShape).padding(horizontal = 14.dp), contentAlignment = Alignment.Center) { NText("取消", TodayType.serif(13f, true), color = BiographyStyle.ink2) }
            // The pending state is cleared before deleteHistory runs, so no confirmation bar stays
            // keyed to a record that is about to leave the list.
            Box(Modifier.height(32.dp).pressable(onClick = { Analytics.click("history_row_pending_delete_id_2"); onPendingChange(null); model.deleteHistory(record) }).background(BiographyStyle.vermilion, CircleShape).padding(horizontal = 14.dp), contentAlignment = Alignment.Center) { NText("删除", TodayType.serif(13f, true), color = NamingCream) }
        }
    } else {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only this weighted area reopens the record. The trash button sits outside it, so
            // tapping trash never triggers onReopen.
            Row(
                Modifier
                    .weight(1f)
                    .plainClickable { Analytics.click("history_row_reopen"); onReopen(record) }
                    .padding(vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    NText(title, TodayType.serif(16f, true), color = BiographyStyle.ink)
                    NText(historyLine(record), TodayType.serif(12f), color = BiographyStyle.ink3, maxLines = 1)
                    // Shows at most the first six result names joined by two spaces. For example,
                    // eight results show only names one to six, and a null name becomes an empty
                    // gap.
                    if (!record.results.isNullOrEmpty()) NText(record.results.take(6).joinToString("  ") { it.name.orEmpty() }, TodayType.serif(13f), color = BiographyStyle.ink2, maxLines = 1)
                }
                NamingSymbol("arrow.uturn.backward", 12.dp, BiographyStyle.ink3, Modifier, true)
            }
            // Sets this row as pending, which replaces any other pending id and turns this row
            // into its confirmation bar on the next composition.
            Box(Modifier.size(32.dp).pressable(onClick = { Analytics.click("history_row_pending_delete_id_3"); onPendingChange(record.id) }).background(BiographyStyle.paper, CircleShape), contentAlignment = Alignment.Center) { NamingSymbol("trash", 13.dp, BiographyStyle.ink3, Modifier, true) }
        }
    }
}

@Composable
private fun FavoriteRow(record: ToolNamingFavorite, expanded: Boolean, onToggle: () -> Unit, model: NamingComposeViewModel) {
    // Height changes from opening or closing the detail animate over 250ms, so the rows below
    // slide instead of jumping.
    Column(Modifier.fillMaxWidth().animateContentSize(animationSpec = tween(250, easing = easeInOut))) {
        Row(Modifier.fillMaxWidth().padding(vertical = 14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Row(Modifier.weight(1f).plainClickable { Analytics.click("favorite_row_expanded_favorite_id"); onToggle() }, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Bottom) {
                        NText(record.result?.name.orEmpty(), TodayType.serif(20f, true), color = BiographyStyle.ink)
                        NText(record.result?.pinyin.orEmpty(), TodayType.sans(11f), color = BiographyStyle.ink3)
                    }
                    // The two-line quote preview appears only while collapsed and non-empty,
                    // because the expanded detail shows the full formatted quote.
                    record.result?.sourceQuote?.takeIf { !expanded && it.isNotEmpty() }?.let { NText(it, TodayType.serif(12f), color = BiographyStyle.ink2, maxLines = 2) }
                }
                // The chevron turns 180 degrees to point up while the row is expanded.
                NamingSymbol("chevron.down", 10.dp, BiographyStyle.ink3, Modifier.rotate(if (expanded) 180f else 0f), true)
            }
            // Unlike history rows, tapping the bookmark removes the favorite at once, with no
            // confirmation step.
            Box(Modifier.size(32.dp).pressable(onClick = { Analytics.click("favorite_row_delete_favorite"); model.deleteFavorite(record) }).background(BiographyStyle.vermilionSoft, CircleShape), contentAlignment = Alignment.Center) { NamingSymbol("bookmark.fill", 13.dp, BiographyStyle.vermilion, Modifier, true) }
        }
        // The detail needs a non-null result, so a favorite without one only toggles the chevron
        // when tapped.
        if (expanded && record.result != null) Box(Modifier.padding(bottom = 16.dp), contentAlignment = Alignment.TopStart) { FavoriteDetail(record, record.result) }
    }
}

@Composable
private fun FavoriteDetail(favorite: ToolNamingFavorite, detail: ToolNameDetail) {
    val surname = favorite.surname.orEmpty()
    // Strips a leading surname to get the given name. With surname 王 and name 王子涵 the given name
    // is 子涵. A name that does not start with the surname, or an empty surname, keeps the whole
    // name.
    val given = if (surname.isNotEmpty() && detail.name.startsWith(surname)) detail.name.drop(surname.length) else detail.name
    val meanings = listOf(detail.details?.char1Meaning, detail.details?.char2Meaning)
    // Pairs given-name characters by position with char1Meaning and char2Meaning. From a third
    // character on, getOrNull returns null and the character is dropped. A character whose meaning
    // is null or empty is skipped. For 子涵 with an empty char1Meaning, only 涵 gets a row.
    val chars = given.mapIndexedNotNull { index, c -> meanings.getOrNull(index)?.takeIf { it.isNotEmpty() }?.let { c.toString() to it } }
    val tags = detail.tags.orEmpty().filter { it.isNotEmpty() }
    Column(Modifier.fillMaxWidth()) {
        // Empty tag strings are removed first, so the wrap layout is skipped entirely when nothing
        // remains.
        if (tags.isNotEmpty()) NamingWrapLayout(spacing = 6.dp) { tags.forEach { tag -> Box(Modifier.background(BiographyStyle.paper, CircleShape).padding(horizontal = 9.dp, vertical = 4.dp), contentAlignment = Alignment.TopStart) { NText(tag, TodayType.serifFixed(11.5f), color = BiographyStyle.ink2) } } }
        // The raw quote goes through favoriteQuoteLine, so a source-and-text string shows the text
        // first and the source on the next line.
        detail.sourceQuote?.takeIf { it.isNotEmpty() }?.let { q -> BookLabel("出处", Modifier.padding(top = 14.dp)); NText(favoriteQuoteLine(q), TodayType.serif(14f), color = BiographyStyle.ink, lineSpacing = 5f, modifier = Modifier.padding(top = 6.dp)) }
        detail.meaning?.takeIf { it.isNotEmpty() }?.let { NText(it, TodayType.serif(13f), color = BiographyStyle.ink2, lineSpacing = 4f, modifier = Modifier.padding(top = 6.dp)) }
        if (chars.isNotEmpty()) { BookLabel("字义", Modifier.padding(top = 14.dp)); Column(Modifier.padding(top = 6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) { chars.forEach { (ch, m) -> Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Bottom) { NText(ch, TodayType.serif(18f, true), color = BiographyStyle.vermilion); NText(m, TodayType.serif(13f), color = BiographyStyle.ink2, modifier = Modifier.weight(1f)) } } } }
        // The summary box uses vermilionSoft at 70% of that color's own alpha, which makes it
        // lighter than the delete-button background.
        detail.details?.summary?.takeIf { it.isNotEmpty() }?.let { Column(Modifier.padding(top = 14.dp).fillMaxWidth().background(BiographyStyle.vermilionSoft.copy(alpha = BiographyStyle.vermilionSoft.alpha * 0.7f), ContinuousRoundedRectShape(12.dp)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) { NText("合这孩子", TodayType.serifFixed(11f, true), color = BiographyStyle.vermilion, letterSpacing = 2f); NText(it, TodayType.serif(13f), color = BiographyStyle.ink, lineSpacing = 4f) } }
        // The reference and child lines are hidden whenever their helper returns an empty string.
        favoriteReferenceLine(detail.advice).takeIf { it.isNotEmpty() }?.let { NText(it, TodayType.serif(12f), color = BiographyStyle.ink3, lineSpacing = 3f, modifier = Modifier.padding(top = 10.dp)) }
        favoriteChildLine(favorite).takeIf { it.isNotEmpty() }?.let { NText(it, TodayType.serif(12f), color = BiographyStyle.ink3, modifier = Modifier.padding(top = 10.dp)) }
    }
}

@Composable
private fun BookLabel(text: String, modifier: Modifier = Modifier) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) { Box(Modifier.size(width = 2.5.dp, height = 11.dp).background(BiographyStyle.vermilion.copy(alpha = 0.75f), CircleShape)); NText(text, TodayType.serifFixed(11.5f, true), color = BiographyStyle.ink3, letterSpacing = 3f) }
}

/**
 * Splits at the first full-width or ASCII colon. For 诗经：桃之夭夭 it returns 桃之夭夭, a line break, then
 * —— 诗经. With no colon, or nothing after the colon, the raw string comes back unchanged. A leading
 * colon leaves an empty source after the dash.
 */
internal fun favoriteQuoteLine(raw: String): String {
    val index = raw.indexOfFirst { it == '：' || it == ':' }; if (index < 0) return raw
    val source = raw.substring(0, index)
    val text = raw.substring(index + 1).takeIf { it.isNotEmpty() } ?: return raw
    return "$text\n—— $source"
}

/**
 * Adds each advice field only when it is non-empty and joins the parts with a middle dot. A null
 * advice or all-empty fields give an empty string, which the caller uses to hide the line.
 */
internal fun favoriteReferenceLine(advice: ToolNamingAdvice?): String {
    if (advice == null) return ""
    val parts = mutableListOf<String>()
    advice.bazi.takeIf { !it.isNullOrEmpty() }?.let { parts.add("八字 $it") }
    advice.dayMasterStrength.takeIf { !it.isNullOrEmpty() }?.let { parts.add("日主$it") }
    advice.joyfulGod.takeIf { !it.isNullOrEmpty() }?.let { parts.add("宜补 $it") }
    return parts.joinToString(" · ")
}

/**
 * Swaps the first and any later T for a space and keeps 16 characters, which cuts an ISO-style
 * timestamp with seconds down to date, hours and minutes. Shorter input is kept whole.
 */
private fun dateText16(date: String): String = date.replace("T", " ").take(16)

internal fun favoriteChildLine(record: ToolNamingFavorite): String {
    val parts = mutableListOf<String>()
    // The surname-and-gender part needs a non-empty surname, with the same gender rule as the
    // history title. The birth date is added on its own even when there is no surname.
    record.surname?.takeIf { it.isNotEmpty() }?.let { parts.add("${it}家的${if (record.gender == 0) "女孩" else "男孩"}") }
    record.birthDate?.let { parts.add(dateText16(it)) }
    return parts.joinToString(" · ")
}

internal fun historyLine(r: ToolNamingHistory): String {
    val parts = mutableListOf<String>()
    r.birthDate?.let { parts.add(dateText16(it)) }
    // The province is skipped when it is null, empty or the literal 未填写. The city is appended
    // after a space only when it also passes those checks and the province was shown. For example,
    // province 浙江 with city 未填写 gives just 浙江.
    if (!r.province.isNullOrEmpty() && r.province != "未填写") parts.add(r.province + if (!r.city.isNullOrEmpty() && r.city != "未填写") " ${r.city}" else "")
    // The generation character is listed only when it is non-empty and not the literal 无.
    if (!r.generationChar.isNullOrEmpty() && r.generationChar != "无") parts.add("辈字 ${r.generationChar}")
    return parts.joinToString(" · ")
}

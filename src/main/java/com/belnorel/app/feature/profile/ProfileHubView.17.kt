package com.belnorel.app.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.mindtrace.data.MoodJournalInsight
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.shared.AppActionItem
import com.belnorel.app.shared.AppActionRole
import com.belnorel.app.shared.appTapOrLongPressMenu

/**
 * Renders one shelf entry: either a single item row or an overflow row that counts the remaining
 * entries of one kind.
 */
@Composable
private fun ShelfEntryRow(
    entry: ShelfEntry,
    compact: Boolean,
    onSelect: (ShelfKind) -> Unit,
) {
    when (entry) {
        is ShelfEntry.Item -> {
            val item = entry.item
            val label = item.kind.title + "，" + item.text
            // Only items with a remove callback get a long-press menu. Its single destructive
            // entry reads as unfavoriting for Favorite and as removal from the watched list for
            // every other kind. Tapping behaves the same on both branches.
            val actionModifier = if (item.remove != null) {
                Modifier.appTapOrLongPressMenu(
                    label = item.kind.title,
                    valueText = item.text,
                    onTap = {
                        Analytics.click("shelf_entry_row_item_action")
                        item.action()
                    },
                    items = {
                        listOf(
                            AppActionItem(
                                title = if (item.kind == ShelfKind.Favorite) "取消收藏" else "从看过里移除",
                                role = AppActionRole.Destructive,
                                systemImage = if (item.kind == ShelfKind.Favorite) "bookmark.slash" else "trash",
                                onClick = { item.remove() },
                            ),
                        )
                    },
                )
            } else {
                Modifier.pressable {
                    Analytics.click("shelf_entry_row_item_action")
                    item.action()
                }
            }
            // Semantics come before the action modifier and padding comes after it, so the whole
            // padded row responds to presses. The row announces the kind title and the text,
            // joined by a full-width comma.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics(mergeDescendants = false) {
                        contentDescription = ChineseScript.display(label)
                    }
                    .then(actionModifier)
                    .padding(vertical = if (compact) 11.dp else 13.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Long text is cut to two lines here, but contentDescription still carries the
                    // full text.
                    Text(
                        text = item.text,
                        style = TodayType.serif(15f).withLineSpacing(3f),
                        color = BiographyStyle.Ink,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The kind title appears under the text only in compact mode.
                    if (compact) {
                        Text(
                            text = item.kind.title,
                            style = TodayType.serif(12f),
                            color = BiographyStyle.Ink3,
                        )
                    }
                }
                Box(modifier = Modifier.padding(top = 5.dp)) {
                    InkGlyph(
                        kind = InkGlyphKind.Forward,
                        size = 11.dp,
                        color = BiographyStyle.Ink3,
                    )
                }
            }
        }

        is ShelfEntry.Overflow -> {
            // The spoken label keeps entry.count as plain digits and adds a hint about opening the
            // whole category. The visible text formats the count through MoodJournalInsight.cn
            // instead.
            val overflowLabel = "${entry.kind.title}还有${entry.count}条，点开看这一类的全部"
            // Pressing an overflow row calls onSelect with its kind and logs no analytics click,
            // unlike item rows.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics(mergeDescendants = false) {
                        contentDescription = ChineseScript.display(overflowLabel)
                    }
                    .pressable { onSelect(entry.kind) }
                    .padding(vertical = 11.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "${entry.kind.title}还有${MoodJournalInsight.cn(entry.count)}条",
                    modifier = Modifier.weight(1f),
                    style = TodayType.serif(13f, true),
                    color = BiographyStyle.Ink2,
                )
                Text(
                    text = "看这一类",
                    style = TodayType.serif(12f),
                    color = BiographyStyle.Ink3,
                )
                InkGlyph(
                    kind = InkGlyphKind.Forward,
                    size = 11.dp,
                    color = BiographyStyle.Ink3,
                )
            }
        }
    }
}

package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType

/** 五行归类一行：每个元素名后跟至多四个圆点，超过四个再加“+”；与 dayMasterElement 相同的元素高亮。 */
@Composable
private fun ElementTally(list: List<DreamComposeBook.ElementShare>, dayMasterElement: String?) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 2.dp)
            .semantics(mergeDescendants = false) {
                // The spoken description carries the exact counts, because the dots stop at four.
                // A count of 7 is read aloud as 7 but drawn as four dots and "+".
                contentDescription = ChineseScript.display(
                    "五行归类：${list.joinToString("，") { "${it.name}${it.count}" }}",
                )
            },
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        list.forEach { share ->
            val highlight =
                dayMasterElement != null && share.name == dayMasterElement
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    share.name,
                    color = if (highlight) BiographyStyle.ink else BiographyStyle.ink3,
                    softWrap = false,
                    maxLines = 1,
                    style = TodayType.serifFixed(12f, highlight),
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val barCol = dreamElementColor(share.name)
                    // The fade multiplies the color's own alpha rather than replacing it. An
                    // opaque color ends at 0.95 when highlighted and 0.6 otherwise.
                    val fade = if (highlight) 0.95f else 0.6f
                    // At most four dots are drawn. A zero or negative count draws none and no "+".
                    repeat(share.count.coerceAtMost(4)) {
                        Box(
                            Modifier
                                .size(5.dp)
                                .background(
                                    barCol.copy(alpha = barCol.alpha * fade),
                                    CircleShape,
                                ),
                        )
                    }
                    if (share.count > 4) {
                        Text("+", color = BiographyStyle.ink3, style = TodayType.serifFixed(9f))
                    }
                }
            }
        }
    }
}

@Composable
private fun ColumnScope.NoteSheet(model: DreamJournalViewModel, book: DreamComposeBook) {
    DreamCardTitle(model.t("secNotes", "批"), lines = 1)
    Text(
        model.t("notesIntro", "几句旁批，都是文化参考，不是判断。"),
        style = TodayType.serif(13f),
        color = BiographyStyle.ink3,
    )
    // Null notes render an empty list, while the title and intro still show.
    val notes = book.notes.orEmpty()
    Column(
        Modifier.fillMaxWidth(),
    ) {
        notes.forEachIndexed { i, n ->
            DreamNoteRow(n)
            // Dividers go only between rows, so n notes get n-1 dividers and none trail the last.
            if (i < notes.size - 1) DreamRowDivider()
        }
    }
}

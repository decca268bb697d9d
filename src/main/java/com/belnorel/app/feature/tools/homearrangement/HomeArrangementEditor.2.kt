package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind

/**
 * Reassigns the whole draft so every edit goes through the same single write.
 */
private fun updateDraft(
    model: HomeArrangementViewModel,
    transform: (HomeArrangementDraft) -> HomeArrangementDraft,
) {
    model.draft = transform(model.draft)
}

/**
 * Replaces only the first item whose id matches; an unknown id returns early and leaves the draft
 * untouched. Edits a copied list, so the old draft's list is never changed.
 */
private fun updateLayoutItem(
    model: HomeArrangementViewModel,
    itemId: String,
    transform: (HomeLayoutItemDraft) -> HomeLayoutItemDraft,
) {
    val index = model.draft.layoutItems.indexOfFirst { it.id == itemId }
    if (index < 0) return
    val next = model.draft.layoutItems.toMutableList()
    // The transform receives the current item and its result takes the same position, so list
    // order is kept.
    next[index] = transform(next[index])
    model.draft = model.draft.copy(layoutItems = next)
}

@Composable
private fun EditorHeader(
    modalWorking: Boolean,
    close: () -> Unit,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp, top = 18.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The weight gives the title column only the width left after the fixed 44dp close target,
        // so long text wraps instead of pushing the button out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            MtText("补全这座宅", TodayType.serif(22f, bold = true), color = BiographyStyle.ink)
            BiographyGentle { "只落到你能确认的地方；不懂的留待以后。" }
        }
        // Arrangement.spacedBy also puts 12dp on each side of this spacer, so the title and close
        // button end up 12 + 8 + 12 = 32dp apart.
        Spacer(Modifier.width(8.dp))
        // 44dp touch target around a 36dp close dot; disabled while the modal is working.
        Box(
            modifier =
                Modifier
                    .size(44.dp)
                    .semantics { contentDescription = ChineseScript.display("关闭") }
                    .plainClickable(enabled = !modalWorking, onClick = close),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier =
                    Modifier
                        .size(36.dp)
                        .background(BiographyStyle.paperDeep, CircleShape)
                        .border(0.6.dp, BiographyStyle.hair, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                InkGlyph(
                    kind = InkGlyphKind.Close,
                    size = 12.dp,
                    color = BiographyStyle.ink2,
                )
            }
        }
    }
}

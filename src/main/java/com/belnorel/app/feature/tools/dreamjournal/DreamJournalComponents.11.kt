package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.getNonEmpty

@Composable
fun DreamNoteRow(note: DreamComposeBook.Note, modifier: Modifier = Modifier) {
    var det by remember { mutableStateOf(false) }
    // 由 DreamFoldText 回调置位; 置位后右侧显示折叠标记, 点击整行可展开/收起.
    var touched by remember { mutableStateOf(false) }
    // Terms containing either phrase get vermilion text and a vermilion border at 60% alpha. All
    // other terms use ink2 text with an ink3 border at 55%.
    val dm = note.term.contains("对着看") || note.term.contains("睡前")
    val dcol = if (dm) BiographyStyle.vermilion else BiographyStyle.ink2
    val h6Col = if (dm) BiographyStyle.vermilion.dreamOpacity(0.6f)
                        else BiographyStyle.ink3.dreamOpacity(0.55f)
    // Analytics logs every tap, but det flips only once touched is set. A row whose text never
    // reports touched cannot open.
    Column(
        modifier.fillMaxWidth().animateContentSize(tween(250, easing = easeInOut)).plainClickable { Analytics.click("dream_note_row_is_open_toggle"); if (touched) det = !det }.semantics(mergeDescendants = true) { },
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                note.term,
                style = TodayType.serifFixed(11f, true),
                color = dcol,
                modifier = Modifier.border(0.8.dp, h6Col, RoundedCornerShape(3.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                softWrap = false,
                maxLines = 1,
            )
            // A non-filling weight lets a long title shrink to one line but leaves the spare width
            // to the spacer, keeping the mark at the right edge.
            Text(note.title ?: "", style = TodayType.serif(14f, true), color = BiographyStyle.ink, modifier = Modifier.weight(1f, false), maxLines = 1)
            Box(Modifier.weight(1f))                                               // flex spacer pushes ▾ right
            // det also keeps the mark visible if touched is later cleared, so an open row can
            // still be closed.
            if (touched || det) { DreamFoldMark(det) }
        }
        // A null or empty text renders no DreamFoldText, so touched stays false and the row shows
        // no fold mark.
        note.text?.getNonEmpty()?.let {
            DreamFoldText(it, det, touched, { touched = it })
        }
    }
}

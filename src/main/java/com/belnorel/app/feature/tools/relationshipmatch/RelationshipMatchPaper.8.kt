package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.biography.ui.BiographyGlossary

@Composable
private fun TermChip(env: PairPaperEnv, term: String, modifier: Modifier = Modifier, fallbackGloss: String? = null) {
    val underlineColor = BiographyStyle.ink3.copy(alpha = 0.6f)
    Text(
        text = term,
        color = BiographyStyle.ink2,
        maxLines = 1,
        style = TodayType.serifFixed(12f, true),
        // 点开术语解释
        modifier = modifier
            .plainClickable {
                // Fires on every tap, before any lookup, whether or not a gloss is found.
                Analytics.click("term_chip_note")
                // 优先用本书里的条目（含 inPicture），否则退回通用词典，再退回传入的 fallbackGloss
                val note = env.book.notes.firstOrNull { it.term == term }
                val gloss = if (note != null) {
                    BiographyGloss(note.term, note.text, inPicture = RelationshipMatchLogic.inPicture(term))
                } else {
                    BiographyGlossary.gloss(term)
                        ?: BiographyGloss(term, fallbackGloss ?: "")
                }
                env.onShowGloss(gloss)
            }
            .padding(vertical = 5.dp)
            // 文字下方的虚线下划线
            .drawBehind {
                // drawBehind comes after padding, so size excludes the 5dp padding. A 20dp-tall
                // text puts the line at y = 16dp.
                val y = size.height - 4.dp.toPx()
                drawLine(
                    color = underlineColor,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = 1.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(1.dp.toPx(), 2.dp.toPx())),
                )
            }
            .semantics { contentDescription = ChineseScript.display("术语 $term，点开解释"); role = Role.Button },
    )
}

// ─────────────── 设置 / 说明 ───────────────

@Composable
private fun FrameSheet(env: PairPaperEnv, frame: RelationshipPairBook.Frame) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        SectionTitle(env, frame.title)
        Gentle { PairText(frame.text, 15.5f, BiographyStyle.ink, lineHeight = 5f, nonBlocking = true) }
        if (frame.doText.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                PairText(cp(env, "snagDo", "可以这样"), 11f, BiographyStyle.ink2, Modifier.padding(top = 2.dp), true, true)
                // fill = false lets short advice keep its own width, while long advice wraps
                // beside the fixed label.
                Gentle(Modifier.weight(1f, fill = false)) { PairText(frame.doText, 14f, BiographyStyle.ink2, lineHeight = 4f) }
            }
        }
        ProNote(env, frame.pro)
    }
}

package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.mindtrace.ui.FoldReveal
import com.belnorel.app.shared.SFSymbolIcon

// The "why" sheet: a toggle header row, then either the notes with the closing text
// or a one-line hint that opens them.
@Composable
private fun WhySheet(env: PairPaperEnv) {
    val book = env.book
    // A null `why` is treated as an empty list, so the stats, the row loop and the hint fallback
    // all still work.
    val why = book.why ?: emptyList()
    val stats = RelationshipMatchLogic.noteStats(why.map { it.pro })
    val showNotes = env.showsAllNotes("why", RelationshipMatchLogic.Section.Why)
    // The chevron turns 180 degrees when open.
    val chevron by animateFloatAsState(
        targetValue = if (env.showsWhy) 180f else 0f,
        animationSpec = spring(dampingRatio = 0.86f, stiffness = 305f),
        label = "whyChevron",
    )
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 28.dp)
                    .plainClickable {
                        Analytics.click("why_sheet_toggle_why")
                        env.onToggleWhy()
                    }
                    .semantics {
                        // The spoken label changes with the open state, so screen readers announce
                        // what the tap will do next.
                        heading()
                        contentDescription = ChineseScript.display(
                            if (env.showsWhy) "\u6536\u8d77\u8fd9\u5e45\u753b\u7684\u6765\u7531"
                            else "\u5c55\u5f00\u8fd9\u5e45\u753b\u7684\u6765\u7531"
                        )
                    },
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PairText(
                    cp(env, "secWhy", "\u4e3a\u4ec0\u4e48\u662f\u8fd9\u6837"),
                    15f,
                    BiographyStyle.ink,
                    bold = true,
                    maxLines = 1,
                )
                // The weighted hairline takes all the space left between the title and the
                // chevron, pushing the chevron to the end.
                Box(
                    Modifier
                        .weight(1f)
                        .height(0.6.dp)
                        .background(BiographyStyle.hair)
                )
                SFSymbolIcon(
                    "chevron.down",
                    11.dp,
                    BiographyStyle.ink3,
                    Modifier.rotate(chevron),
                    FontWeight.SemiBold,
                )
            }
            // The note toggle appears only while the sheet is open, because the notes are not
            // shown when it is folded.
            if (env.showsWhy) {
                NoteToggle(env, "why", RelationshipMatchLogic.Section.Why, stats.hidden)
            }
        }
        if (env.showsWhy) {
            FoldReveal {
                Column(Modifier.fillMaxWidth()) {
                    why.forEachIndexed { index, w ->
                        WhyRow(env, w, showNotes)
                        // Rules go only between rows, never after the last one. Three rows get two
                        // rules, and an empty list draws none.
                        if (index < why.size - 1) {
                            HairRule(11.dp)
                        }
                    }
                    val closing = book.closing
                    // The closing block, including its top padding, is left out when the closing
                    // text is null or empty.
                    if (!closing.isNullOrEmpty()) {
                        Gentle(Modifier.padding(top = 14.dp)) {
                            Box(contentAlignment = Alignment.TopStart) {
                                PairText(
                                    closing,
                                    13.5f,
                                    BiographyStyle.ink3,
                                    bold = true,
                                    lineSpacing = 5.5f,
                                )
                            }
                        }
                    }
                }
            }
        } else {
            Box(
                Modifier
                    .fillMaxWidth()
                    .plainClickable {
                        // This uses a different event name from the header tap, so analytics can
                        // tell the hint from the header even though both toggle the same state.
                        Analytics.click("why_sheet_toggle_why_2")
                        env.onToggleWhy()
                    }
            ) {
                // The collapsed hint previews the first row's text. The fixed copy is used only
                // when there is no first row, including when `why` was null.
                val text = why.firstOrNull()?.text ?: cp(
                    env,
                    "whyHint",
                    "\u4e24\u4eba\u76d8\u91cc\u54ea\u51e0\u4e2a\u5b57\u78b0\u5728\u4e00\u8d77\uff0c\u753b\u91cc\u7684\u6865\u3001\u6c9f\u3001\u96fe\u3001\u77f3\u3001\u706f\u5404\u4ece\u54ea\u6765\u3002",
                )
                PairText(
                    text,
                    14f,
                    BiographyStyle.ink2,
                    lineSpacing = 4f,
                    maxLines = 2,
                )
            }
        }
    }
}

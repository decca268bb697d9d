package com.belnorel.app.feature.tools.poetry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import kotlinx.coroutines.launch

/**
 * Lists up to five copied records from other chapters, each row opening its chapter; renders
 * nothing when there are none.
 */
@Composable
private fun CopiedSection(entry: PoetryEntry, context: PaperContext) {
    // Records copied from other chapters (the first part of subjectID is the chapter), at most five.
    val existing = context.copiedRecords
        .filter { it.subjectID.split("|").firstOrNull() != entry.chapter.toString() }
        .take(5)
    // Return before the hairline and label so an empty list leaves no stray header.
    if (existing.isEmpty()) return
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Hairline(modifier = Modifier.padding(bottom = 14.dp))
        SectionLabel(
            text = "抄过的句子",
            modifier = Modifier.padding(bottom = 10.dp)
        )
        existing.forEachIndexed { index, record ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .plainClickable {
                        Analytics.click("copied_section_chapter")
                        // The chapter comes from record.value, not subjectID; a null or
                        // non-numeric value makes the tap log analytics and do nothing else.
                        record.value?.toIntOrNull()?.let { chapter ->
                            context.onDismissGloss()
                            context.scope.launch { openCopiedChapter(context, chapter) }
                        }
                    }
                    .padding(vertical = 6.dp)
                    .semantics(mergeDescendants = false) {
                        // This description is what screen readers announce for the whole row.
                        contentDescription = ChineseScript.display("再读 ${record.detail}")
                        role = Role.Button
                    },
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(record.title, color = BiographyStyle.ink, maxLines = 2, style = TodayType.serif(14f))
                    Text(record.detail, color = BiographyStyle.ink2, maxLines = 1, style = TodayType.serif(12f))
                }
                InkGlyph(InkGlyphKind.Forward, size = 10.dp, color = BiographyStyle.ink3)
            }
            // Separators go only between rows, never after the last one.
            if (index < existing.lastIndex) Hairline(modifier = Modifier.padding(vertical = 4.dp))
        }
    }
}

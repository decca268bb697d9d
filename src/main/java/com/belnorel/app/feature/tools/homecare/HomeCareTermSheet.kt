/*
 * Renders one solar term's household task as a stateless composable. The caller owns the done flag
 * and note, and learns of taps only through the two callbacks.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyCinnabarPill

// The term sheet: a titled section holding the task text, its reason,
// a note, a seal button and a pill that opens the how-to sheet.
@Composable
internal fun HomeCareTermSheet(
    termName: String,
    task: HomeCareTermTask,
    done: Boolean,
    note: String,
    onToggleDone: () -> Unit,
    onOpenHowTo: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The heading is built by joining termName to a fixed suffix with a full-width comma, so
        // it changes with each term.
        HomeCareSectionTitle(termName + "，家里一件事")
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                text = task.text,
                color = BiographyStyle.ink,
                style = TodayType.serif(20f, true).withLineSpacing(5f),
            )
            Text(
                text = task.why,
                color = BiographyStyle.ink2,
                style = TodayType.serif(14f).withLineSpacing(4f),
            )
            // The note is always composed, so an empty note still leaves a blank line and its 10dp
            // gap.
            Text(
                text = note,
                color = BiographyStyle.ink3,
                style = TodayType.serif(12.5f),
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label and the accessibility hint both follow done, so screen readers hear what
            // the next tap does. The caller must flip done inside onToggleDone, or the button
            // never changes.
            HomeCareSealButton(
                if (done) "已做到" else "做到了",
                done,
                if (done) "这个节气的一件事已记下，再点取消" else "记下这个节气的一件事做到了",
                onToggleDone,
            )
            // This weighted empty Box takes the leftover width and pushes the pill to the row's
            // right edge.
            Box(Modifier.weight(1f))
            // The accessibility label adds termName, so the spoken text names the term while the
            // visible text stays short.
            BiographyCinnabarPill(
                "怎么过",
                "leaf",
                onOpenHowTo,
                accessibilityLabel = termName + "怎么过，进节气生活",
            )
        }
    }
}

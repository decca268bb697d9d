package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.nonEmpty

// Psychology section of a dream reading: intro, view, feeling tip, numbered steps and a care note.
@Composable
private fun ColumnScope.PsychSheet(model: DreamJournalViewModel, psych: DreamComposeBook.Psych) {
    DreamCardTitle(model.t("secPsych", "心理学怎么看"), 2)
    DreamGentleText(
        model.t(
            "psychIntro",
            "这是心理学界较常见的看法，一般性的科普，不是对你的判断，也不能替代医生或心理咨询师的意见。",
        ),
        size = 13f,
        color = BiographyStyle.ink3,
        lineSpacingDp = 4f,
    )
    // A null view, or one that nonEmpty turns into null, draws nothing.
    psych.view?.nonEmpty?.let { DreamGentleText(it, size = 15.5f, color = BiographyStyle.ink, lineSpacingDp = 7f) }
    psych.feelingTip?.nonEmpty?.let { tip ->
        Row(
            Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The Row's IntrinsicSize.Min height lets fillMaxHeight stretch this bar to the tip
            // text's height. Without it the bar would have no bounded height to match.
            Box(Modifier.width(2.5.dp).fillMaxHeight().background(BiographyStyle.ink3.dreamOpacity(0.35f), CircleShape))
            DreamGentleText(tip, modifier = Modifier.weight(1f), size = 13.5f, color = BiographyStyle.ink2, lineSpacingDp = 5f)
        }
    }
    // Blank steps are dropped before numbering, so the shown numbers stay contiguous. If every
    // step is blank, the label is hidden too.
    val steps = psych.steps.orEmpty().filter { it.isNotEmpty() }
    if (steps.isNotEmpty()) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            DreamAskLabel(model.t("psychStepsLabel", "可以试试"))
            // i is zero-based, so the first step shows as "1".
            steps.forEachIndexed { i, s ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    Box(
                        Modifier.padding(top = 2.dp).size(18.dp).border(0.8.dp, BiographyStyle.ink3.dreamOpacity(0.6f), CircleShape),
                        contentAlignment = Alignment.Center,
                    ) { Text("${i + 1}", color = BiographyStyle.ink2, style = TodayType.serifFixed(11f, true)) }
                    // weight(1f) gives the step text the width left beside the 18dp badge, so long
                    // steps wrap instead of pushing the row wider.
                    DreamGentleText(s, Modifier.weight(1f), 15f, true, BiographyStyle.ink, lineSpacingDp = 5f)
                }
            }
        }
    }
    // One shape is shared by the background and the border so both follow the same outline.
    psych.care?.nonEmpty?.let { care ->
        val cardShape = ContinuousRoundedRectShape(10.dp)
        DreamGentleText(
            care,
            modifier = Modifier
                .background(BiographyStyle.paper.copy(alpha = 0.9f), cardShape)
                .border(0.7.dp, BiographyStyle.hair, cardShape)
                .padding(12.dp),
            size = 12.5f,
            color = BiographyStyle.ink2,
            lineSpacingDp = 4f,
        )
    }
}

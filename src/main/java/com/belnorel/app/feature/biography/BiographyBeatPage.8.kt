package com.belnorel.app.feature.biography

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyBalanced

// Shows the beat's first line of text inside a balanced block, then three benefit rows
// that unlock one after another as the stage advances.
@Composable
private fun RestContent(ctx: BeatCtx, index: Int) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The headline rises from stage 2, one step before the first row needs stage 3, so it is
        // always in place before any row appears.
        BiographyBalanced(Modifier.biographyRise(ctx.stage >= 2)) {
            // A beat with no lines shows empty text here rather than throwing.
            Text(
                ctx.beat.lines.firstOrNull().orEmpty(),
                color = BiographyStyle.ink,
                style = TodayType.serif(25f, true).withLineSpacing(10f),
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The rows need stages 3, 4 and 5 in order, so changing one threshold changes the
            // order in which they appear.
            BenefitRow("person.crop.circle", "更了解自己", "性格线索、与人相处的方式、压力下的反应，一页讲清，想看就看。", ctx.stage >= 3, index)
            BenefitRow("map", "看清接下来的路", "大运、流年：你现在走到哪一段，往后几年的重点是什么。", ctx.stage >= 4, index)
            BenefitRow("sun.max", "每天的建议更贴你", "今天页会写明为什么对你说这些，每条说法背后的依据也能查。", ctx.stage >= 5, index)
        }
    }
}

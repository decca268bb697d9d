package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.almanac.AlmanacDayDigest
import com.belnorel.app.feature.season.almanac.AlmanacLexicon
import com.belnorel.app.feature.season.almanac.AlmanacClashLink
import com.belnorel.app.feature.season.almanac.AlmanacClashSeal

/**
 * 冲煞主卡：人与日支的对冲章、今日所冲生肖、煞方，以及对冲的建议。
 */
@Composable
private fun AlmanacChongHero(
    sha: AlmanacLexicon.ChongSha,
    stem: String,
    stemLabel: String,
    onTerm: (BiographyGloss) -> Unit,
) {
    // 任一为空时退化为只显示生肖印。
    val grounded = stem.isNotEmpty() && sha.branch.isNotEmpty() && stemLabel.isNotEmpty()
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // 上：对冲章，人 vs 日支；点开看「冲」的释义。
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The pair is drawn only when stem, stemLabel and sha.branch are all non-empty, so the
            // gloss and seals never have blank slots; otherwise a single animal seal is shown and
            // nothing here is clickable.
            if (grounded) {
                // mergeDescendants makes the two seals and the link one accessibility node,
                // described by chongHeroSemantics.
                Row(
                    modifier = Modifier.plainClickable {
                        Analytics.click("chong_hero_show")
                        onTerm(BiographyGloss("冲",
                            "$stem$stemLabel\u548c${sha.branch}${sha.animal}在十二地支里正对着，老历书叫「冲」。" +
                                    "属${sha.animal}的人今天办大事多留一步。"))
                    }.semantics(mergeDescendants = true) { chongHeroSemantics(stem, stemLabel, sha, this) },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The person's side uses branch = false; the day side below reuses the stem
                    // and stemLabel slots for branch and animal with branch = true.
                    AlmanacClashSeal(
                        stem = stem,
                        stemLabel = stemLabel,
                        branch = false,
                    )
                    AlmanacClashLink()
                    AlmanacClashSeal(
                        stem = sha.branch,
                        stemLabel = sha.animal,
                        branch = true,
                    )
                }
            } else {
                // The animal goes in the stem slot with an empty label.
                AlmanacClashSeal(
                    stem = sha.animal,
                    stemLabel = "",
                    branch = true,
                )
            }

            // 标题：今天冲哪个生肖。
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "今天冲${sha.animal}",
                    color = BiographyStyle.ink,
                    style = TodayType.serif(20f, bold = true),
                )
                // 煞方：方位禁忌作可点词。
                if (sha.direction.isNotEmpty()) {
                    // This sits behind the empty check, so neither the word nor its gloss is built
                    // with an empty direction.
                    AlmanacTermWord(
                        word = "煞${sha.direction}",
                        strong = true,
                        onTerm = onTerm,
                        size = 14f,
                        gloss = BiographyGloss("煞${sha.direction}",
                            "煞方是老历书说这一天「气不顺」的方向。老讲究是这天别朝${sha.direction}边动土、安床、出远门；" +
                                    "只是提醒，不是禁令。"))
                }
            }
        }
        // The advice depends only on sha.animal, so it appears in both layouts.
        AlmanacProse(AlmanacDayDigest.chongAdvice(sha.animal), size = 14f)

    }
}

package com.belnorel.app.feature.tools.almanac

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.support.BiographyFlow

/** 出处行：10.5 号方体单行标签、顶对齐、宽 52，右侧内容占满余宽。 */
@Composable
private fun AlmanacOriginRow(label: String, content: @Composable () -> Unit) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            color = BiographyStyle.ink3,
            style = TodayType.serifFixed(10.5f).copy(letterSpacing = 0.6.sp),
            modifier = Modifier.width(52.dp).padding(top = 6.dp),
            softWrap = false,
            maxLines = 1,
        )
        // Weight 1 gives the content all the width left after the 52 dp label and the 10 dp gap.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) { content() }
    }
}

/** 星名行：流式排列，横向间距 14、纵向间距 2，吉星 / 凶星 词条。 */
@Composable
internal fun AlmanacStarRow(label: String, items: List<String>, lucky: Boolean, onShow: (BiographyGloss) -> Unit) =
    AlmanacOriginRow(label) {
        // 流式自动换行，走 BiographyFlow
        BiographyFlow(spacing = 14.dp, lineSpacing = 2.dp) {
            items.forEach { n ->
                val clause = n.trim()
                // Only the glory lookup below uses the trimmed text; the prefix tests and the
                // fallback use the raw entry.
                if (clause.isBlank()) return@forEach
                // 吉星近义（拆字）（做过的在内）/ 凶星 的 (释义) 注亦解
                @Composable
                fun termWithGloss(src: String, hasGloss: Boolean) {
                    val g = AlmanacLib.resolveGloss(src)
                    // If no gloss resolves, the source text is shown as is, with a null gloss.
                    val body = if (g != null) g.abNotExplicit else src
                    AlmanacTermWord(body, lucky, onShow, gloss = g, italic = true)
                    // 泛吉星（近义）末尾同注
                    if (hasGloss && (src.startsWith(GloryMark) || src.startsWith(RepairMark)
                            || src.startsWith(OpenMark) || src.startsWith(MarrowMark))
                    ) AlmanacTermWord("（做过的在内）", lucky, onShow, italic = true)
                }
                // 泛吉星近义（拆字）
                val glory = AlmanacLib.gloryFor(clause)
                // Order matters: a glory match wins even if the entry also starts with the harm or
                // nayin mark.
                when {
                    glory != null -> termWithGloss(glory, hasGloss = true)
                    // 泛凶星近义：泛名附 (释义) 注
                    n.startsWith(HarmMark) -> {
                        // removePrefix strips the mark once, so a doubled mark leaves one in
                        // place.
                        val att = n.removePrefix(HarmMark)
                        termWithGloss(att, hasGloss = true)
                        // 泛凶星末字连做（无所不克）
                        if (att.startsWith(OpenMark) || n.startsWith(LongevityMark)) {
                            // This is always drawn as unlucky, whatever the row's lucky flag says.
                            AlmanacTermWord("（无所不克）", lucky = false, onShow = onShow, italic = true)
                        }
                    }
                    n.startsWith(NayinMark) -> {
                        val nn = n.removePrefix(NayinMark)
                        // If the name is missing from nayinDefs, the stripped name is shown. No
                        // gloss is passed here.
                        AlmanacTermWord(AlmanacLib.nayinDefs[nn]?.prose ?: nn, lucky, onShow, italic = true)
                    }
                    else -> termWithGloss(n, hasGloss = false)
                }
            }
        }
    }

/** 彭祖百忌：14 号字，每句独立成行的词条。 */
@Composable
internal fun AlmanacBaiJiBlock(
    clauses: List<Pair<String, BiographyGloss>>,
    onShow: (BiographyGloss) -> Unit,
) = AlmanacOriginRow("彭祖百忌") {
    // 每条一短句成行——逐一展开，每句独立词条
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // An empty list leaves only the label.
        clauses.forEach { (clause, gloss) ->
            AlmanacTermWord(clause, lucky = false, onShow = onShow, fontSize = 14f, gloss = gloss)
        }
    }
}

package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.support.ShrinkText

@Composable
fun SampleTag(
    copy: TodayCopy,
) {
    Box(
        modifier = Modifier
            .border(0.8.dp, BiographyStyle.ink3.copy(alpha = 0.7f), RoundedCornerShape(3.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
    ) {
        // The "sampleTag" key falls back to "示例" when the copy has no entry for it.
        PairText(
            copy.t("sampleTag", "示例"),
            10f,
            BiographyStyle.ink2,
            bold = true,
            singleLine = true,
        )
    }
}

@Composable
private fun PairHeading(
    env: PairPaperEnv,
    bottomInset: Float,
) {
    val book = env.book
    val tone = RelationshipPairTone(book.scene.tone)
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ShrinkText(
                text = "${book.a.name} × ${book.b.name}",
                style = TodayType.serif(size = 14f, weight = true),
                color = BiographyStyle.ink2,
                modifier = Modifier.weight(1f, fill = false),
                minScale = 0.8f,
            )
            val relation = book.relation
            // The chip appears only when a relation exists and the partner can be switched.
            // Otherwise only a demo book with a non-general relation gets a tag, so a "general"
            // relation or a null relation shows nothing here.
            if (relation != null && env.canSwitchPartner) {
                RelationChip(env = env, relation = relation)
            } else if (book.isDemo && relation != null && relation.id != "general") {
                // Demo books show a non-general relation as a fixed tag instead of a switchable chip.
                Box(
                    modifier = Modifier
                        .border(0.8.dp, BiographyStyle.hair, CircleShape)
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                ) {
                    PairText(
                        "关系 · ${relation.label}",
                        11.5f,
                        BiographyStyle.ink,
                        bold = true,
                    )
                }
            }
            // This spacer absorbs the leftover width so the tone mark stays at the row's right
            // edge, however short the names are.
            Spacer(Modifier.weight(1f))
            ToneMark(tone = tone, word = book.head.toneWord)
        }
        Column(
            modifier = Modifier.padding(top = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The bottom inset is passed through unchanged so the headline can keep clear of
            // content drawn below it.
            HeadlineText(text = book.head.headline, bottomInset = bottomInset)
            Gentle {
                Text(
                    text = "这三个结果承接前一页，是一组读法。",
                    color = BiographyStyle.ink3,
                    style = TodayType.body(size = 13f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            ProNote(env = env, text = book.head.pro)
        }
    }
}

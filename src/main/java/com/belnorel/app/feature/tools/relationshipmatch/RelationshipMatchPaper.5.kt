package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.shared.SFSymbolIcon

@Composable
private fun HeadlineText(text: String, width: Float) {
    // Break the headline at a clause about every width / 17 characters, then size it to fit.
    val nudged = RelationshipMatchLogic.breakAtClause(
        text, (width.toDouble() / 17).toInt()
    )
    // Size is computed from the already broken text, so the line lengths it fits are the ones
    // actually drawn. For example, width 340 gives a break about every 20 characters.
    val scaledFont = RelationshipMatchLogic.headlineSize(nudged, width)
    BiographyBalanced {
        PairText(
            nudged, scaledFont, BiographyStyle.ink,
            bold = true,
            lineHeight = scaledFont * 0.4f,
        )
    }
}

@Composable
private fun ToneMark(tone: RelationshipPairTone, label: String) {
    Row(
        modifier = Modifier
            .background(BiographyStyle.paper, CircleShape)
            .border(0.6.dp, BiographyStyle.hair, CircleShape)
            .padding(horizontal = 9.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Close fills the dot, mid draws a faint ring, and any other tone draws a full-strength
        // empty ring.
        ToneDot(
            filled = tone == RelationshipPairTone.close,
            faint = tone == RelationshipPairTone.mid,
            size = 7.dp,
        )
        // Only the mid tone dims the label to ink2, matching its faint dot.
        PairText(
            label, 12f,
            if (tone == RelationshipPairTone.mid) BiographyStyle.ink2 else BiographyStyle.ink,
            bold = true,
        )
    }
}

@Composable
private fun ToneDot(filled: Boolean, faint: Boolean, size: Dp) {
    // Clipping first keeps the fill inside the circle, and the border draws on top. When not
    // filled, the fill is transparent so only the ring shows.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(if (filled) BiographyStyle.ink else Color.Transparent)
            .border(
                1.2.dp,
                BiographyStyle.ink.copy(alpha = if (faint) 0.45f else 0.9f),
                CircleShape,
            ),
    )
}

@Composable
private fun RelationChip(env: PairPaperEnv, relation: RelationshipPairBook.Relation) {
    // The "general" id means no specific relation is chosen, so the chip shows a prompt in
    // vermilion instead of a label.
    val isGeneral = relation.id == "general"
    Row(
        modifier = Modifier
            .pressable { Analytics.click("relation_chip_open_swap_sheet"); env.onOpenSwap() }
            .border(
                0.8.dp,
                if (isGeneral) BiographyStyle.vermilion.copy(alpha = 0.6f) else BiographyStyle.hair,
                CircleShape,
            )
            .padding(horizontal = 8.dp, vertical = 3.dp)
            .semantics {
                // The spoken description always includes relation.label and the swap hint, even
                // for "general", whose visible text is the prompt.
                contentDescription = ChineseScript.display(
                    "关系：${relation.label}，点开可换"
                )
                role = Role.Button
            },
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // maxLines = 1 keeps the chip one line high next to the chevron.
        PairText(
            if (isGeneral) "选关系" else "关系 · ${relation.label}", size = 11.5f,
            color = if (isGeneral) BiographyStyle.vermilion else BiographyStyle.ink,
            bold = true,
            maxLines = 1,
        )
        SFSymbolIcon(
            "chevron.down", size = 8.dp,
            color = if (isGeneral) BiographyStyle.vermilion else BiographyStyle.ink,
            weight = FontWeight.Bold,
        )
    }
}

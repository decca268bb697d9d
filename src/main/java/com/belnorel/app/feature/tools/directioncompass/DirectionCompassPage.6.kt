package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.season.support.androidSemantics

/**
 * A 50 percent corner radius turns each chip into a capsule with fully rounded ends.
 */
private val CompassCapsule = RoundedCornerShape(50)

@Composable
internal fun CompassSentence(contentWidth: Dp, model: DirectionCompassViewModel) {
    val target = model.selectedTarget
    val selected = "量${target.name}，${CompassLexicon.howTo(target.code)}。"
    // Asks for at most two lines, passing sizes from 22 down to 20; a null result means no split
    // was returned, and the else branch then draws the sentence whole.
    val layout = CompassPageText.clauseLayout(
        text = selected,
        usableWidth = contentWidth.value,
        sizes = listOf(22f, 21f, 20f),
        maxLines = 2,
    )
    // Semantics carry the full sentence, so separately drawn lines are read aloud as one.
    Box(
        androidSemantics(Modifier.fillMaxWidth(), selected),
        contentAlignment = Alignment.TopStart,
    ) {
        if (layout != null) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                layout.lines.forEach { line ->
                    ShrinkText(
                        line,
                        TodayType.serif(layout.size, true),
                        color = BiographyStyle.ink,
                        minScale = 0.85f,
                    )
                }
            }
        } else {
            // Fallback lets the text wrap freely at 20, with 8 line spacing to match the 8.dp gap
            // between split lines.
            Text(selected, color = BiographyStyle.ink, style = TodayType.serif(20f, true).withLineSpacing(8f))
        }
    }
}

@Composable
internal fun CompassTargetChips(viewModel: DirectionCompassViewModel) {
    CompassJustifiedFlow(horizontalSpacing = 8.dp, verticalSpacing = 8.dp) {
        // Selection matches on code, not on the displayed name.
        viewModel.reference.measurementTargets.forEach { target ->
            CompassOptionChip(
                text = target.name,
                selected = viewModel.selectedTargetCode == target.code,
            ) { viewModel.selectTarget(target.code) }
        }
    }
}

@Composable
private fun CompassOptionChip(text: String, selected: Boolean, onClick: () -> Unit) {
    // Appending 已选中 makes screen readers announce selection, which otherwise shows only by colour.
    Box(
        androidSemantics(
            Modifier
                .fillMaxWidth()
                .pressable(onClick = onClick)
                .background(if (selected) BiographyStyle.vermilion.copy(alpha = 0.08f) else BiographyStyle.paper, CompassCapsule)
                .border(
                    0.8.dp,
                    if (selected) BiographyStyle.vermilion.copy(alpha = 0.7f) else BiographyStyle.hair,
                    CompassCapsule,
                )
                .padding(horizontal = 8.dp, vertical = 7.dp),
            if (selected) "$text，已选中" else text,
        ),
        contentAlignment = Alignment.Center,
    ) {
        ShrinkText(
            text,
            TodayType.serifFixed(13f, selected),
            color = if (selected) BiographyStyle.vermilion else BiographyStyle.ink,
            minScale = 0.85f,
        )
    }
}

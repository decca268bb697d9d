package com.belnorel.app.feature.profile.createprofile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.shared.SFSymbolIcon

// A tappable, collapsible row with a title, a value, a chevron, and an expandable area.
@Composable
private fun ExpandRow(
    title: String, value: String, active: Boolean, expanded: Boolean, tone: TodayTone,
    disabled: Boolean, onClick: () -> Unit, wheel: @Composable () -> Unit,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FieldTitle(title, tone)
        // Taps are ignored while disabled. The groove style follows the expanded state, so the row
        // and the wheel below it change together.
        Row(
            Modifier.fillMaxWidth().height(44.dp).createProfileGroove(expanded = expanded)
                .pressable(!disabled, 1f, 1f, onClick)
                .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight makes the text take the width left after the chevron and the 10dp gap.
            Box(Modifier.weight(1f)) {
                // The value shrinks to at most 82% of its size before it is cut, so long values
                // still fit beside the chevron. While active it is drawn in tone.ink3, the
                // chevron's colour, instead of tone.ink.
                ShrinkText(
                    value, TodayType.serif(15f),
                    if (active) tone.ink3 else tone.ink,
                    minScale = 0.82f,
                )
            }
            SFSymbolIcon(
                if (expanded) "chevron.up" else "chevron.down", 10.5.dp, tone.ink3,
                weight = FontWeight.SemiBold,
            )
        }
        // Wheel fades in and scales slightly from the top edge.
        AnimatedVisibility(
            expanded,
            enter = fadeIn(tween(200)) + scaleIn(tween(200), 0.98f, TransformOrigin(0.5f, 0f)),
            exit = fadeOut(tween(200)) + scaleOut(tween(200), 0.98f, TransformOrigin(0.5f, 0f)),
        ) {
            // Together with the column's 8dp spacing, this puts 10dp between the row and the
            // wheel.
            Box(Modifier.padding(top = 2.dp)) { wheel() }
        }
    }
}

/*
 * Provides the building blocks of form rows and selection panels. Each element is made tappable
 * through appFormPressable, which forwards to the design layer's pressable. AppFormToggle owns no
 * state: it draws the checked value it is given and reports the flipped value. AppFormPanelFrame
 * lays out a header, a summary line, caller content and an optional confirm button, top to bottom.
 */
package com.belnorel.app.shared

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.black
import com.belnorel.app.design.pressable
import com.belnorel.app.design.sansStyle

/** Press feedback plus tap, as the form rows use it. */
fun Modifier.appFormPressable(enabled: Boolean = true, onClick: () -> Unit): Modifier =
    pressable(enabled = enabled, onClick = onClick)

/** A titled row with a switch. */
@Composable
fun AppFormToggle(
    title: String,
    subtitle: String?,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    checkedColor: Color = AppTheme.interactionAccent,
    modifier: Modifier = Modifier,
) {
    // The knob's travel matches the track. The track is 44dp wide with 3dp padding per side,
    // leaving 38dp; minus the 20dp knob, that is 18dp, so the checked knob touches the far edge.
    val knobOffset by animateDpAsState(if (checked) 18.dp else 0.dp, label = "appFormToggleKnob")
    // The whole row is the tap target and reports !checked. If the caller does not feed the new
    // value back, the switch stays where it was.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .appFormPressable { onCheckedChange(!checked) }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            AppText(title, sansStyle(15f, FontWeight.Medium), AppTheme.textPrimary)
            // A null or empty subtitle is left out, so the title stands alone.
            if (!subtitle.isNullOrEmpty()) AppText(subtitle, sansStyle(12f), AppTheme.textSecondary)
        }
        // The track fill switches at once between checkedColor and a faint grey; only the knob
        // position is animated.
        Box(
            Modifier
                .size(width = 44.dp, height = 26.dp)
                .clip(CircleShape)
                .background(if (checked) checkedColor else black(0.12f))
                .padding(3.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            Box(Modifier.offset(x = knobOffset).size(20.dp).clip(CircleShape).background(Color.White))
        }
    }
}

/**
 * Frame of the selection panels: a header with cancel, [title] and [subtitle], the current
 * [summary], the [content], and a confirm button when [onConfirm] is given.
 */
@Composable
fun AppFormPanelFrame(
    title: String,
    subtitle: String,
    accent: Color,
    onCancel: () -> Unit,
    summary: String,
    confirmLabel: String = "确认",
    onConfirm: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 18.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                AppText(subtitle, sansStyle(12f), AppTheme.textSecondary, maxLines = 1)
                AppText(title, sansStyle(18f, FontWeight.SemiBold), AppTheme.textPrimary, maxLines = 1)
            }
            // Cancel is pressable text with its own padding, which enlarges the tap area around
            // the label.
            AppText(
                "取消",
                sansStyle(15f, FontWeight.Medium),
                AppTheme.textSecondary,
                Modifier.appFormPressable(onClick = onCancel).padding(8.dp),
            )
        }
        // The summary is drawn in the accent colour and cut to one line.
        AppText(
            summary,
            sansStyle(14f, FontWeight.Medium),
            accent,
            Modifier.padding(start = 20.dp, top = 8.dp, end = 20.dp),
            maxLines = 1,
        )
        // Caller content sits between the summary and the optional confirm button and gets no
        // padding from the frame.
        content()
        // Without onConfirm there is no confirm button, so the only action the frame itself offers
        // is cancel.
        if (onConfirm != null) {
            Box(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .continuousPaper(AppTheme.interactionPrimary, radius = 14.dp)
                    .appFormPressable(onClick = onConfirm),
                contentAlignment = Alignment.Center,
            ) {
                AppText(confirmLabel, sansStyle(16f, FontWeight.SemiBold), Color.White, maxLines = 1)
            }
        }
    }
}


package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.support.ShrinkText

@Composable
fun CompassStatusColumn(
    measurement: CompassLockedMeasurement?,
    isSettling: Boolean,
    isReady: Boolean,
    isAligned: Boolean,
    alignedText: String,
    isLevel: Boolean,
    isPrecise: Boolean,
    preciseLabel: String,
    accuracy: Double?,
    modifier: Modifier = Modifier,
) {
    // Branch order matters. A locked measurement is shown even while the reading settles or before
    // it is ready, and settling is tested before readiness.
    when {
        measurement != null -> Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The locked view shows a single, always-on line with the lock time in place of the
            // live checks.
            CompassStatusLine(isOn = true, text = "已锁定 · ${CompassPageText.clockText(measurement.createdAt)}")
        }
        // Nothing is shown while the reading settles or before it is ready.
        isSettling -> Unit
        !isReady -> Unit
        else -> Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            CompassStatusLine(isOn = isAligned, text = alignedText)
            CompassStatusLine(isOn = isLevel, text = if (isLevel) "盘稳了" else "盘还在动")
            // Accuracy is formatted only in the precise branch. Low precision shows a calibration
            // prompt instead.
            CompassStatusLine(
                isOn = isPrecise,
                text = if (isPrecise) "$preciseLabel · ${CompassPageText.accuracyText(accuracy)}" else "精度低 · 需校准",
            )
        }
    }
}

@Composable
private fun CompassStatusLine(isOn: Boolean, text: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The outline is always drawn, so an off state still shows a hollow ring rather than
        // nothing.
        Box(
            modifier = Modifier
                .size(6.dp)
                .background(if (isOn) BiographyStyle.ink else Color.Transparent, CircleShape)
                .border(0.8.dp, BiographyStyle.ink.copy(alpha = 0.70f), CircleShape),
        )
        // Off lines use the dimmer ink3 colour.
        ShrinkText(text, TodayType.serif(12f), if (isOn) BiographyStyle.ink2 else BiographyStyle.ink3, minScale = 0.80f)
    }
}

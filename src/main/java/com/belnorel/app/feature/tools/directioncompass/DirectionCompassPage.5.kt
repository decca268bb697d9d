package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.easeInOut
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.support.androidSemantics

// The measurement block: switches between the locked paper, a no-sensor note and the lock control.
@Composable
internal fun CompassMeasureBlock(
    size: Dp,
    viewModel: DirectionCompassViewModel,
    locked: CompassLockedMeasurement?,
    sensorUnavailable: Boolean,
    lockTipText: String?,
    format: (String) -> String,
    onLock: () -> Unit,
    onRemoveLocked: () -> Unit,
    onShareLocked: () -> Unit,
    onSave: (CompassLockedMeasurement) -> Unit,
    onToggleLockTip: (Boolean) -> Unit,
    lockTipHighlighted: Boolean,
    onCloseLocked: () -> Unit,
) {
    // Order matters: a locked measurement is shown even when the sensor is unavailable, so a
    // reading taken earlier stays visible.
    when {
        // onSave is bound to this same locked measurement.
        locked != null -> CompassLockedPaper(
            locked,
            viewModel,
            format,
            lockTipHighlighted,
            onToggleLockTip,
            onRemoveLocked,
            onShareLocked,
            { onSave(locked) },
            onCloseLocked,
        )
        sensorUnavailable -> CompassParagraph(
            "这台设备读不到方向，量不了朝向。下面的记录和说明照常能看。",
            15f,
            BiographyStyle.ink2,
            5f,
        )
        else -> {
            // Read once per composition. Both the button's onClick and the tap-swallowing overlay
            // rely on this value, so onLock never runs while locking is disabled.
            val canLock = viewModel.canLockMeasurement
            // The control dims to 45% rather than hiding, fading over 250 ms when the state flips.
            val lockAlpha by animateFloatAsState(
                targetValue = if (canLock) 1f else 0.45f,
                animationSpec = tween(durationMillis = 250, easing = easeInOut),
                label = "lockAlpha",
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                CompassSentence(size, viewModel)
                CompassTargetChips(viewModel)
                // The spoken label always carries a tip, falling back to a default when
                // lockTipText is null. The visible tip paragraph below appears only when it is
                // non-null.
                Box(
                    modifier = Modifier
                        .alpha(lockAlpha)
                        .androidSemantics("锁定此向，" + (lockTipText ?: "顶边对准了，就锁。")),
                    contentAlignment = Alignment.TopStart,
                ) {
                    BiographySealButton(
                        label = "锁定此向",
                        trailingGlyph = "scope",
                        onClick = { if (canLock) onLock() },
                    )
                    if (!canLock) {
                        // Swallows taps while locking is not possible.
                        Box(
                            Modifier
                                .matchParentSize()
                                .pointerInput(Unit) {
                                    detectTapGestures(onTap = {})
                                },
                        )
                    }
                }
                if (lockTipText != null) {
                    CompassParagraph(lockTipText, 13f, BiographyStyle.ink3, 4f)
                }
            }
        }
    }
}

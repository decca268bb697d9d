/*
 * Draws a dialog card whose scale and opacity follow a progress value, with a shadow, a clipped
 * surface fill, a capped width and a small accent bar at the top. The progress lambda is only read
 * inside graphicsLayer, so changing progress updates the layer without recomposing the dialog
 * content. While active, the card takes taps for itself, and a bordered overlay is drawn last,
 * above everything inside.
 */
package com.belnorel.app.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.iosShadow

@Composable
internal fun AppDialogOverlayContent(
    progress: () -> Float,
    shape: ContinuousRoundedRectShape,
    maxDialogWidth: Dp,
    active: Boolean,
    dialogContent: @Composable () -> Unit
) {
    // Scale and fade the dialog surface from the progress inside the graphics layer.
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .graphicsLayer {
                val dialogProgress = progress()
                // At progress 0 the scale is 0.96, at 0.5 it is 0.98 and at 1 it is 1.0; the raw
                // progress is not clamped here, so 1.2 gives 1.008.
                val overlayScale = 0.96f + (0.04f * dialogProgress)
                scaleX = overlayScale
                scaleY = overlayScale
                transformOrigin = TransformOrigin.Center
                // Only the alpha is clamped to 0..1, while the scale above uses the unclamped
                // progress.
                alpha = dialogProgress.coerceIn(0f, 1f)
            }
            .iosShadow(
                color = AppPresentationStyle.dialogShadow,
                radius = 30.dp,
                y = 12.dp,
                shape = shape
            )
            .clip(shape)
            .background(AppTheme.surface)
            .widthIn(max = maxDialogWidth)
            .then(
                if (active) {
                    // Swallow taps on the dialog so they don't reach the backdrop.
                    Modifier.pointerInput(Unit) {
                        // The empty handler still consumes the tap; when inactive there is no such
                        // handler, so taps pass through.
                        detectTapGestures(onTap = {})
                    }
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        dialogContent()

        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 1.dp)
                .size(width = 42.dp, height = 3.dp)
                .clip(CircleShape)
                .background(AppTheme.interactionAccent.copy(alpha = 0.72f))
        )

        // Comes after the content and the bar so its border is drawn over them, sized to the card;
        // no fill is passed.
        Box(
            modifier = Modifier
                .matchParentSize()
                .continuousPaper(
                    null,
                    border = AppTheme.interactionBorder,
                    borderWidth = 0.8.dp,
                    radius = AppPresentationStyle.dialogCornerRadius
                )
        )
    }
}

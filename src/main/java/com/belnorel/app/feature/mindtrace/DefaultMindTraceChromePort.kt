/*
 * Draws the default mind-trace chrome in Compose: a tappable profile pill, a modal confirmation
 * card over a dimming scrim, and a hand-drawn forward chevron. The object holds no state.
 * Visibility, labels and actions all come from the caller through parameters and lambdas, so a
 * dismissal or confirmation only takes effect through what the caller does in its callbacks.
 */
package com.belnorel.app.feature.mindtrace

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.mindtrace.data.MindTraceProfile

object DefaultMindTraceChromePort : MindTraceChromePort {
    @Composable
    override fun ProfileChip(
        profile: MindTraceProfile,
        selected: Boolean,
        onCreateProfile: () -> Unit,
        onToggle: () -> Unit
    ) {
        // The 15dp corner radius is half the 30dp height, so the ends are fully round. The
        // background comes before the padding so the tint also covers the padded area, and a tap
        // anywhere on the pill calls onToggle.
        Row(
            modifier = Modifier
                .height(30.dp)
                .background(Color.White.copy(alpha = 0.72f), ContinuousRoundedRectShape(15.dp))
                .plainClickable(onClick = onToggle)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(profile.name, color = BiographyStyle.ink, style = TodayType.serif(13f, true))
        }
    }

    @Composable
    override fun ConfirmationDialog(
        visible: Boolean,
        title: String,
        message: String,
        confirmTitle: String,
        cancelTitle: String,
        destructive: Boolean,
        onCancel: () -> Unit,
        onConfirm: () -> Unit
    ) {
        // Returning early emits nothing, so a hidden dialog leaves no scrim that would block taps
        // on the screen beneath.
        if (!visible) return
        // The full-screen scrim calls onCancel on any tap outside the card, the same as pressing
        // the cancel button.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.32f))
                .plainClickable(onClick = onCancel),
            contentAlignment = Alignment.Center
        ) {
            // The card shrinks to its content but never grows past 300dp wide.
            Column(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .background(AppTheme.surfaceRaised, ContinuousRoundedRectShape(20.dp))
                    // Swallows taps so they don't reach the dismissing scrim behind the card.
                    .plainClickable {}
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(title, color = AppTheme.textPrimary, style = TodayType.sans(17f, FontWeight.SemiBold))
                Text(message, color = AppTheme.textSecondary, style = TodayType.sans(14f))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    Text(
                        cancelTitle,
                        modifier = Modifier.pressable(onClick = onCancel).padding(horizontal = 12.dp, vertical = 8.dp),
                        color = AppTheme.textSecondary,
                        style = TodayType.sans(15f, FontWeight.Medium)
                    )
                    // The confirm action sits to the right of cancel and turns the danger colour
                    // when destructive is set, otherwise the accent colour.
                    Text(
                        confirmTitle,
                        modifier = Modifier.pressable(onClick = onConfirm).padding(horizontal = 12.dp, vertical = 8.dp),
                        color = if (destructive) AppTheme.danger else AppTheme.interactionAccent,
                        style = TodayType.sans(15f, FontWeight.SemiBold)
                    )
                }
            }
        }
    }

    @Composable
    override fun ForwardGlyph(height: Dp, color: Color) {
        // The width is 0.62 of the height, so a 24dp glyph is about 14.9dp wide.
        Canvas(modifier = Modifier.size(width = height * 0.62f, height = height)) {
            // Chevron defined on a 24-unit grid, scaled to the canvas height and centered horizontally.
            val scale = size.height / 24f
            // The 24-unit grid is square, so its scaled width equals the canvas height and exceeds
            // the canvas width, which makes this offset negative. For a 24px height, scale is 1,
            // width is 14.88 and the offset is -4.56, so the chevron's x span of 8.4 to 15.4 lands
            // at 3.84 to 10.84, inside the canvas.
            val xOffset = (size.width - 24f * scale) / 2f
            val path = Path().apply {
                moveTo(8.6f * scale + xOffset, 4.4f * scale)
                // Two cubic curves run from the upper left to the tip at (15.4, 11.7) and back to
                // the lower left, forming an open ">" shape.
                cubicTo(10.6f * scale + xOffset, 6.4f * scale, 13.2f * scale + xOffset, 9.0f * scale, 15.4f * scale + xOffset, 11.7f * scale)
                cubicTo(13.1f * scale + xOffset, 14.6f * scale, 10.5f * scale + xOffset, 17.2f * scale, 8.4f * scale + xOffset, 19.5f * scale)
            }
            // The stroke width scales with the glyph, and the round cap and join soften both ends
            // and the tip.
            drawPath(path, color, style = Stroke(width = 2.25f * scale, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}

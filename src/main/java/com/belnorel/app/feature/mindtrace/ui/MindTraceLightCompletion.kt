/*
 * Shows a short-lived success overlay whenever a feedback value is present: a faint full-screen
 * tint with a centered card, a success haptic, and a call to onDismiss after about 1.9 seconds.
 * MindTraceLightCompletion handles the timing and the fade-and-scale enter and exit, and
 * CompletionCard draws the content. CompletionCard drives its whole pop-in from one progress value
 * that springs from 0 to 1 each time a new feedback id arrives. The overlay hides only when
 * feedback becomes null, so the caller must clear it in onDismiss.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.sansStyle
import com.belnorel.app.shared.AppLightFeedback
import kotlinx.coroutines.delay

@Composable
fun MindTraceLightCompletion(
    feedback: AppLightFeedback?,
    accent: Color,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on the id, so a feedback with a new id cancels any pending delay and restarts the
    // haptic and the 1.9 s countdown. Changing other fields while keeping the same id does not
    // restart it.
    LaunchedEffect(feedback?.id) {
        // A null key means the overlay is hiding, so no haptic or dismissal fires. The restart
        // caused by the key changing to null still cancels any unfinished countdown.
        if (feedback == null) return@LaunchedEffect
        Haptics.notification(Haptics.Notification.Success)
        delay(1_900)
        onDismiss()
    }

    // zIndex 100 draws the overlay above lower-indexed siblings in the same parent, and
    // fillMaxSize lets the tint cover that parent.
    Box(modifier = modifier.fillMaxSize().zIndex(100f)) {
        AnimatedVisibility(
            visible = feedback != null,
            enter = fadeIn(SwiftUIAnimation.spring(response = 0.34f, dampingFraction = 0.86f), initialAlpha = 0f) +
                scaleIn(SwiftUIAnimation.spring(response = 0.34f, dampingFraction = 0.86f), initialScale = 0.96f),
            exit = fadeOut(tween(200), targetAlpha = 0f) +
                scaleOut(tween(200), targetScale = 0.96f),
        ) {
            // Keeps the last shown feedback so the card stays visible during the exit animation.
            val lastFeedback = remember { arrayOfNulls<AppLightFeedback>(1) }
            // During the exit animation feedback is already null but this content still composes,
            // so the card keeps showing the last value. A plain array is used so this write does
            // not trigger another recomposition.
            if (feedback != null) lastFeedback[0] = feedback
            val current = lastFeedback[0]
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.055f)),
                contentAlignment = Alignment.Center,
            ) {
                if (current != null) {
                    CompletionCard(
                        feedback = current,
                        accent = accent,
                        modifier = Modifier.padding(horizontal = 24.dp),
                    )
                }
            }
        }
    }
}

@Composable
private fun CompletionCard(
    feedback: AppLightFeedback,
    accent: Color,
    modifier: Modifier,
) {
    // Remembered per id, so each new feedback starts the pop-in again from 0.
    val progress = remember(feedback.id) { Animatable(0f) }
    LaunchedEffect(feedback.id) {
        progress.animateTo(1f, SwiftUIAnimation.spring(response = 0.42f, dampingFraction = 0.76f))
    }
    // Reading the value here recomposes the card on every animation frame, and every transform
    // below is a linear function of p.
    val p = progress.value
    val cardShape = ContinuousRoundedRectShape(26.dp)
    Row(
        modifier = modifier
            .widthIn(max = 326.dp)
            .fillMaxWidth()
            .graphicsLayer {
                // Scale goes from 0.92 at p=0 through 0.96 at p=0.5 to 1.0 at p=1, while the card
                // slides up from 10dp below to its resting position.
                scaleX = 0.92f + p * 0.08f
                scaleY = 0.92f + p * 0.08f
                translationY = (1f - p) * 10.dp.toPx()
            }
            .iosShadow(
                color = AppTheme.shadow.copy(alpha = 0.16f),
                radius = 24.dp,
                y = 12.dp,
                shape = cardShape,
            )
            .background(AppTheme.surfaceRaised.copy(alpha = 0.985f), cardShape)
            .border(0.8.dp, Color.Black.copy(alpha = 0.065f), cardShape)
            .drawBehind {
                // Accent strip that is 74dp wide, 3dp tall and 1dp below the top edge, centered
                // horizontally. It is drawn after the background and border, so it sits on top of
                // both.
                val width = 74.dp.toPx()
                // The gradient starts and ends exactly at the strip's edges, so the full
                // success-to-accent blend is visible. For a 326dp card the strip spans 126dp to
                // 200dp.
                val brush = Brush.horizontalGradient(listOf(AppTheme.success, accent), startX = (size.width - width) / 2f, endX = (size.width + width) / 2f)
                drawRoundRect(brush, topLeft = Offset((size.width - width) / 2f, 1.dp.toPx()), size = Size(width, 3.dp.toPx()), cornerRadius = CornerRadius(1.5.dp.toPx()))
            }
            .padding(horizontal = 18.dp, vertical = 17.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(66.dp), contentAlignment = Alignment.Center) {
            Box(modifier = Modifier.size(64.dp).background(AppTheme.successSurface, CircleShape))
            Box(
                modifier = Modifier
                    .size(54.dp)
                    .graphicsLayer {
                        // Ripple ring that grows from 0.82 to 1.22 while its alpha falls from 0.68
                        // to 0. At p=0.5 the scale is 1.02 and the alpha is 0.34, and at p=1 the
                        // ring is invisible.
                        scaleX = 0.82f + p * 0.4f
                        scaleY = 0.82f + p * 0.4f
                    }
                    .alpha((1f - p) * 0.68f)
                    .drawBehind {
                        // The radius is inset by half the 1dp stroke so the stroke stays inside
                        // the 54dp bounds.
                        drawCircle(AppTheme.success.copy(alpha = 0.24f), radius = size.minDimension / 2f - 0.5.dp.toPx(), style = Stroke(width = 1.dp.toPx()))
                    },
            )
            Box(
                modifier = Modifier
                    .graphicsLayer {
                        // The filled disc grows from 72% to full size, ending inside the 64dp
                        // halo.
                        scaleX = 0.72f + p * 0.28f
                        scaleY = 0.72f + p * 0.28f
                    }
                    .iosShadow(
                        color = AppTheme.success.copy(alpha = 0.2f),
                        radius = 8.dp,
                        y = 4.dp,
                        shape = CircleShape,
                    )
                    .size(44.dp)
                    .background(AppTheme.success, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Only the exact string "pencil.line" selects the pencil icon, and every other
                // value falls back to plus.
                MindTraceSfSymbolIcon(if (feedback.systemImage == "pencil.line") MindTraceSfSymbol.pencilLine else MindTraceSfSymbol.plus, iconSize = 19.dp, color = Color.White, strokeScale = 2.8f)
            }
        }
        // Weight 1 gives the text column whatever width remains after the 66dp badge and the 16dp
        // spacing.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
            Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
                // The small dot uses the caller's accent colour, matching the right end of the top
                // strip.
                Box(modifier = Modifier.size(6.dp).background(accent, CircleShape))
                MtText("生活留痕", style = sansStyle(12f, FontWeight.SemiBold), color = AppTheme.textSecondary)
                MtText(
                    feedback.label,
                    style = sansStyle(11f, FontWeight.SemiBold),
                    color = AppTheme.successText,
                    modifier = Modifier
                        .background(AppTheme.successSurface, CircleShape)
                        .padding(horizontal = 7.dp, vertical = 3.dp),
                )
            }
            MtText(feedback.title, style = sansStyle(17f, FontWeight.SemiBold), color = AppTheme.textPrimary)
            // fillMaxWidth makes long messages wrap within the column instead of sizing to their
            // text.
            MtText(feedback.message, style = sansStyle(13f), color = AppTheme.textSecondary, modifier = Modifier.fillMaxWidth())
        }
    }
}

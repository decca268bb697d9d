/*
 * Shows a brief success card over a dimmed full-screen scrim whenever a feedback value arrives,
 * then asks the caller to clear it. AppLightCompletion resolves its alias parameters and keeps the
 * last non-null feedback, so the exit transition still has content to show. It also plays a
 * success haptic and, after 1900 ms, calls the change callback with null. PresentationTransition's
 * progress fades and scales the scrim, while AppLightCompletionCard runs its own 0-to-1 entry
 * animation for the card and its badge. The caller owns the feedback state and must set it to null
 * for the card to leave.
 */
package com.belnorel.app.shared

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.black
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.sansStyle

import kotlinx.coroutines.delay

@Composable
private fun AppLightCompletionCard(feedback: AppLightFeedback, accent: Color, reduceMotion: Boolean) {
    // The key Unit never changes, so the animation runs once per card instance; the caller's
    // key(shown.id) gives each new feedback a fresh card and a fresh entry.
    val shown = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        // With reduced motion the value jumps straight to 1, so every progress-based transform
        // below lands on its final state at once.
        if (reduceMotion) shown.snapTo(1f) else shown.animateTo(1f, SwiftUIAnimation.spring(0.42f, 0.76f))
    }
    val progress = shown.value
    val shape = ContinuousRoundedRectShape(26.dp)
    Box(
        Modifier
            .padding(horizontal = 24.dp)
            .widthIn(max = 326.dp)
            .fillMaxWidth()
            .graphicsLayer {
                // The card scales from 0.92 at progress 0 to 1.0 at progress 1; at 0.5 it is 0.96.
                val s = 0.92f + (0.08f * progress)
                scaleX = s
                scaleY = s
                // The card rises from 10 dp below its rest position to 0 as progress reaches 1.
                translationY = (1f - progress) * 10.dp.toPx()
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .iosShadow(AppTheme.shadow.copy(alpha = 0.16f), radius = 24.dp, x = 0.dp, y = 12.dp, shape = shape)
                .continuousPaper(
                    AppTheme.surfaceRaised.copy(alpha = 0.985f),
                    black(0.065f),
                    0.8.dp,
                    26.dp,
                )
                .padding(horizontal = 18.dp, vertical = 17.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Three layers are stacked here: a pale success disc, a ring that expands and fades,
            // and the solid badge that holds the icon.
            Box(Modifier.size(66.dp), contentAlignment = Alignment.Center) {
                Box(
                    Modifier
                        .size(64.dp)
                        .background(AppTheme.successSurface, CircleShape),
                )
                Box(
                    Modifier
                        .size(54.dp)
                        .graphicsLayer {
                            // The ring grows from 0.82 to 1.22 while its alpha falls from 0.68 to
                            // 0, giving a one-shot ripple; at progress 0.5 the scale is 1.02 and
                            // the alpha 0.34.
                            val s = 0.82f + (0.4f * progress)
                            scaleX = s; scaleY = s; alpha = ((1f - progress) * 0.68f).coerceIn(0f, 1f)
                        }
                        .continuousRing(AppTheme.success.copy(alpha = 0.24f), 1.dp),
                )
                Box(
                    Modifier
                        .graphicsLayer {
                            // The badge grows from 0.72 to full size; graphicsLayer comes before
                            // the shadow and size, so the shadow scales with the badge.
                            val s = 0.72f + (0.28f * progress)
                            scaleX = s; scaleY = s
                        }
                        .iosShadow(AppTheme.success.copy(alpha = 0.20f), radius = 8.dp, x = 0.dp, y = 4.dp, shape = CircleShape)
                        .size(44.dp)
                        .background(AppTheme.success, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    SFSymbolIcon(
                        feedback.systemImage,
                        size = 19.dp,
                        color = Color.White,
                        weight = FontWeight.Bold,
                    )
                }
            }
            // weight(1f) gives the text column whatever width is left after the 66 dp badge and
            // the 16 dp spacing.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
                Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(6.dp).background(accent, CircleShape))
                    AppText("生活留痕", sansStyle(12f, FontWeight.SemiBold), AppTheme.textSecondary)
                    AppText(
                        feedback.label,
                        sansStyle(11f, FontWeight.SemiBold),
                        AppTheme.successText,
                        Modifier
                            .background(AppTheme.successSurface, CircleShape)
                            .padding(horizontal = 7.dp, vertical = 3.dp),
                    )
                }
                AppText(feedback.title, sansStyle(17f, FontWeight.SemiBold), AppTheme.textPrimary)
                AppText(feedback.message, sansStyle(13f), AppTheme.textSecondary)
            }
        }
        // This thin gradient strip is declared after the Row, so it draws on top of the card's top
        // edge.
        Box(
            Modifier
                .align(Alignment.TopCenter)
                .padding(top = 1.dp)
                .size(width = 74.dp, height = 3.dp)
                .clip(CircleShape)
                .background(Brush.horizontalGradient(listOf(AppTheme.success, accent))),
        )
    }
}

/**
 * Draws a stroked circle centred in the bounds, with its radius taken from the smaller side so it
 * also fits non-square boxes.
 */
private fun Modifier.continuousRing(color: Color, width: Dp): Modifier = drawBehind {
    drawCircle(
        color = color,
        radius = size.minDimension / 2f,
        style = Stroke(width = width.toPx()),
    )
}

/**
 * Callers also name [feedback] `claim`, [onFeedbackChange] `onConsume`/`onDismiss`/`onFinish`, and
 * [accent] `tint`/`inkRed`.
 */
@Composable
fun AppLightCompletion(
    feedback: AppLightFeedback? = null,
    onFeedbackChange: (AppLightFeedback?) -> Unit = {},
    accent: Color = AppTheme.interactionAccent,
    claim: AppLightFeedback? = null,
    onConsume: ((AppLightFeedback?) -> Unit)? = null,
    onDismiss: ((AppLightFeedback?) -> Unit)? = null,
    onFinish: ((AppLightFeedback?) -> Unit)? = null,
    tint: Color? = null,
    inkRed: Color? = null,
) {
    // Alias parameters win over the primary ones: claim over feedback, the first non-null of
    // onConsume, onDismiss and onFinish over onFeedbackChange, and tint, then inkRed, over accent.
    val feedback = feedback ?: claim
    val onFeedbackChange = onConsume ?: onDismiss ?: onFinish ?: onFeedbackChange
    val accent = tint ?: inkRed ?: accent
    val reduceMotion = rememberReduceMotion()
    // Keep the last non-null feedback value during the exit transition.
    val held = remember { arrayOfNulls<AppLightFeedback>(1) }
    if (feedback != null) held[0] = feedback
    val lastFeedback = feedback ?: held[0]
    // The running timer calls the newest callback without restarting when the caller passes a new
    // lambda.
    val currentOnChange by rememberUpdatedState(onFeedbackChange)
    // Keyed on id, so a feedback with a different id cancels the pending timer and starts a new
    // 1900 ms countdown, while a replacement with the same id keeps the old one. When feedback
    // becomes null, the effect restarts and returns at once.
    LaunchedEffect(feedback?.id) {
        if (feedback == null) return@LaunchedEffect
        Haptics.notification(Haptics.Notification.Success)
        delay(1900)
        // Null asks the owner to clear its state; visible then turns false, and the exit plays
        // with the held content.
        currentOnChange(null)
    }
    lastFeedback?.let { shown ->
        PresentationTransition(
            visible = feedback != null,
            spec = if (reduceMotion) {
                // Reduced motion uses a short ease-out here, and the scaling below is skipped, so
                // only the fade remains.
                SwiftUIAnimation.easeOut(0.16f)
            } else {
                SwiftUIAnimation.spring(0.34f, 0.86f)
            },
        ) { progress ->
            key(shown.id) {
                // zIndex 100 keeps the scrim above its siblings in the same parent.
                Box(
                    Modifier
                        .fillMaxSize()
                        .zIndex(100f)
                        .graphicsLayer {
                            val p = progress()
                            // The spring can overshoot past 1, so alpha is clamped.
                            alpha = p.coerceIn(0f, 1f)
                            if (!reduceMotion) {
                                val s = 0.96f + (0.04f * p)
                                scaleX = s
                                scaleY = s
                            }
                        }
                        .background(black(0.055f)),
                    contentAlignment = Alignment.Center,
                ) {
                    AppLightCompletionCard(shown, accent, reduceMotion)
                }
            }
        }
    }
}

/*
 * Provides the shared dialog pieces: a two-button confirmation body, a self-presenting text entry
 * dialog, and a small spinner. Both dialogs draw their buttons through AppDialogButton. That
 * button swaps its fill and text to the theme's disabled colours and stops taking taps when not
 * enabled. AppConfirmationDialog draws only the body, so the caller must place it inside
 * AppDialog. AppTextEntryDialog wraps itself in AppDialog.
 */
package com.belnorel.app.shared

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.black
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.sansStyle

/**
 * Body of a two-button confirmation, shown inside [AppDialog]. Callers name the same things
 * differently: the cancel action is [onDismiss] or [onCancel], the labels are
 * [confirmLabel]/[confirmTitle]/[confirmText] and [dismissLabel]/[cancelTitle]/[cancelLabel], and the
 * destructive flag is [isDestructive]/[destructive]/[confirmIsDestructive]. While [isLoading] the
 * buttons do nothing.
 */
@Composable
fun AppConfirmationDialog(
    title: String,
    message: String,
    onDismiss: (() -> Unit)? = null,
    onConfirm: () -> Unit,
    confirmLabel: String? = null,
    dismissLabel: String? = null,
    isDestructive: Boolean = false,
    onCancel: (() -> Unit)? = null,
    confirmTitle: String? = null,
    confirmText: String? = null,
    cancelTitle: String? = null,
    cancelLabel: String? = null,
    destructive: Boolean = false,
    confirmIsDestructive: Boolean = false,
    isLoading: Boolean = false,
) {
    // The first non-null callback wins. If both are given, onCancel is ignored. If neither is
    // given, the cancel button does nothing but stays tappable unless loading.
    val cancel = onDismiss ?: onCancel ?: {}
    // Any one of the three flags makes the confirm button use the danger fill.
    val danger = isDestructive || destructive || confirmIsDestructive
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = 22.dp, top = 24.dp, end = 22.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        AppText(title, sansStyle(17f, FontWeight.SemiBold), AppTheme.textPrimary)
        AppText(message, sansStyle(14f), AppTheme.textSecondary)
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Labels are taken in parameter order. For example, with dismissLabel null and
            // cancelTitle set, cancelTitle is shown and cancelLabel is ignored; with all three
            // null, the built-in label is used.
            AppDialogButton(
                dismissLabel ?: cancelTitle ?: cancelLabel ?: "取消",
                AppTheme.textSecondary,
                black(0.04f),
                Modifier.weight(1f),
                enabled = !isLoading,
                onClick = cancel,
            )
            // While isLoading, this button gets the disabled surface and text colours whatever its
            // danger state, because enabled overrides the fill inside AppDialogButton.
            AppDialogButton(
                confirmLabel ?: confirmTitle ?: confirmText ?: "确定",
                Color.White,
                if (danger) AppTheme.danger else AppTheme.interactionPrimary,
                Modifier.weight(1f),
                enabled = !isLoading,
                onClick = onConfirm,
            )
        }
    }
}

/** A one-field text dialog; it shows itself while composed and closes through [onDismiss]. */
@Composable
fun AppTextEntryDialog(
    title: String,
    placeholder: String,
    name: String,
    value: String,
    onValueChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    confirmLabel: String = "确定",
) {
    // isPresented is always true, so the caller shows or hides the dialog by composing it or not.
    // Any attempt by AppDialog to hide itself is routed to onDismiss.
    AppDialog(isPresented = true, onPresentedChange = { if (!it) onDismiss() }) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 22.dp, top = 24.dp, end = 22.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            AppText(title, sansStyle(17f, FontWeight.SemiBold), AppTheme.textPrimary)
            AppText(name, sansStyle(13f), AppTheme.textSecondary)
            Box(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 44.dp)
                    .continuousPaper(black(0.03f), AppTheme.interactionBorder, 0.8.dp, 12.dp)
                    .padding(horizontal = 12.dp, vertical = 11.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder and the field share the Box. The field is composed after it and
                // so is drawn over it, and the placeholder disappears once value has any
                // character.
                if (value.isEmpty()) AppText(placeholder, sansStyle(15f), AppTheme.textTertiary)
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    singleLine = true,
                    textStyle = sansStyle(15f).copy(color = AppTheme.textPrimary),
                    cursorBrush = SolidColor(AppTheme.interactionAccent),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { if (value.isNotBlank()) onConfirm() }),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Cancel is never disabled here, unlike the confirmation dialog's buttons while
                // loading.
                AppDialogButton("取消", AppTheme.textSecondary, black(0.04f), Modifier.weight(1f), onClick = onDismiss)
                AppDialogButton(
                    confirmLabel,
                    Color.White,
                    AppTheme.interactionPrimary,
                    Modifier.weight(1f),
                    enabled = value.isNotBlank(),
                    onClick = onConfirm,
                )
            }
        }
    }
}

/**
 * Whether the button is enabled decides three things together: the fill, the text colour, and
 * whether taps reach onClick.
 */
@Composable
private fun AppDialogButton(
    label: String,
    textColor: Color,
    fill: Color,
    modifier: Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .heightIn(min = 44.dp)
            .continuousPaper(if (enabled) fill else AppTheme.interactionDisabledSurface, radius = 12.dp)
            .plainClickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        AppText(
            label,
            sansStyle(15f, FontWeight.SemiBold),
            if (enabled) textColor else AppTheme.interactionDisabledText,
            maxLines = 1,
        )
    }
}

/** Small rotating arc; [color] and [tint] are two names for its colour. */
@Composable
fun AppSpinner(
    color: Color = AppTheme.textSecondary,
    size: Dp = 20.dp,
    tint: Color? = null,
) {
    // The angle runs linearly from 0 to 360 over 900 ms and then restarts. Because 360 and 0 are
    // the same direction, the wrap shows no jump.
    val rotation = rememberInfiniteTransition(label = "appSpinner").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Restart),
        label = "appSpinnerRotation",
    )
    // tint takes precedence over color whenever it is given.
    val stroke = tint ?: color
    Canvas(Modifier.size(size)) {
        // The stroke is 11% of the shorter side; a 20dp spinner gets a 2.2dp stroke.
        val width = this.size.minDimension * 0.11f
        // The arc's box is inset by half the stroke on each side so the stroke stays inside the
        // canvas. With 2.2dp it runs from 1.1dp to 18.9dp, and the 270-degree sweep leaves a
        // quarter gap that shows the rotation.
        drawArc(
            color = stroke,
            startAngle = rotation.value,
            sweepAngle = 270f,
            useCenter = false,
            topLeft = Offset(width / 2, width / 2),
            size = Size(this.size.width - width, this.size.height - width),
            style = Stroke(width = width, cap = StrokeCap.Round),
        )
    }
}

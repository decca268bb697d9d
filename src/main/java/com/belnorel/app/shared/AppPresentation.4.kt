package com.belnorel.app.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.belnorel.app.design.AppTheme

// Drag handle region of the modal; drag offsets are reported in dp along the y axis.
@Composable
private fun ModalHandle(
    color: Color,
    configuration: AppModalConfiguration,
    onDragStart: (Float) -> Unit,
    onDragEnd: (Float) -> Unit
) {
    // Drag offsets arrive in pixels and are divided by density to get dp; for example, 48 px at
    // density 2.0 is reported as 24 dp.
    val density = LocalDensity.current
    // An explicit handle color wins. Otherwise the tint opacity multiplies the color's own alpha,
    // so alpha 0.5 with opacity 0.1 gives 0.05.
    val handleFill = configuration.handleRegionColor
        ?: color.copy(alpha = color.alpha * configuration.handleRegionTintOpacity)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(24.dp)
            .background(handleFill)
            .swiftDragGesture(
                8.dp,
                onDragStart = { onDragStart(it.y / density.density) },
                onDragEnd = { onDragEnd(it.y / density.density) }
            ),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .width(38.dp)
                .height(4.dp)
                .clip(CircleShape)
                .background(color.copy(alpha = color.alpha * 0.24f))
        )
    }
}

@Composable
fun AppDialog(
    isPresented: Boolean,
    onPresentedChange: (Boolean) -> Unit,
    dismissOnBackdrop: Boolean = true,
    isDismissEnabled: Boolean = true,
    accent: Color = AppTheme.interactionAccent,
    analyticsId: String = "",
    content: @Composable () -> Unit
) {
    val contentState = rememberUpdatedState(content)
    // Updated state lets the overlay's lambdas call the latest callback and content without
    // restarting the transition.
    val changeState = rememberUpdatedState(onPresentedChange)
    // Keyed on isPresented, so the view event fires once per change to true, not on every
    // recomposition.
    LaunchedEffect(isPresented) {
        if (isPresented) {
            SharedAnalytics.modalView(analyticsId, "dialog")
        }
    }
    PresentationTransition(
        visible = isPresented,
        spec = AppPresentationStyle.animation()
    ) { progress ->
        AppDialogOverlay(
            onDismiss = { changeState.value(false) },
            dismissOnBackdrop = dismissOnBackdrop,
            isDismissEnabled = isDismissEnabled,
            progress = progress,
            modifier = Modifier.zIndex(950f),
            content = { contentState.value() }
        )
    }
}

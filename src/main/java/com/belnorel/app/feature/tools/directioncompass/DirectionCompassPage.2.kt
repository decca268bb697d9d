package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.TodayType
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.TopBarProfile
import com.belnorel.app.shared.TopBarProfileChip
import java.util.Date

/**
 * Falls back to a fixed label when the target code has no entry in the reference.
 */
internal fun targetName(model: DirectionCompassViewModel, code: String): String = model.reference.target(code)?.name ?: "一向"

// Starts and stops the heading sensor with the lifecycle; events replayed while the observer is being added are ignored.
private fun DisposableEffectScope.observeHeadingLifecycle(
    lifecycle: Lifecycle,
    model: DirectionCompassViewModel
): DisposableEffectResult {
    var registering = true
    val observer = LifecycleEventObserver { _, event ->
        if (!registering) {
            when (event) {
                Lifecycle.Event.ON_START -> model.startHeading()
                Lifecycle.Event.ON_STOP -> model.stopHeading()
                else -> Unit
            }
        }
    }
    lifecycle.addObserver(observer)
    // Cleared only after addObserver returns, so the catch-up events it delivers synchronously
    // never reach the model; only later transitions start or stop the heading.
    registering = false
    return onDispose {
        lifecycle.removeObserver(observer)
    }
}

private fun unlock(focusManager: FocusManager, model: DirectionCompassViewModel) {
    focusManager.clearFocus()
    model.unlockMeasurement()
}

private fun lock(model: DirectionCompassViewModel) {
    // The haptic fires only when the lock actually took.
    if (model.lockCurrentHeading()) {
        Haptics.impact(Haptics.Impact.Medium)
    }
}

private fun save(
    focusManager: FocusManager,
    model: DirectionCompassViewModel,
    profile: HomeProfile,
    store: AppLightInteractionStore,
    feedbackState: MutableState<AppLightFeedback?>,
    measurement: CompassLockedMeasurement
) {
    focusManager.clearFocus()
    // A failed save ends here: no haptic, no interaction record and no feedback.
    if (!model.saveLockedMeasurement()) {
        return
    }
    Haptics.impact(Haptics.Impact.Light)
    val name = targetName(model, measurement.targetCode)
    val heading = CompassPageText.fixed(measurement.heading, 0) + "°"
    // Preview profiles are not recorded in the interaction store.
    if (!profile.isPreview) {
        store.record(
            AppLightInteractionKind.CompassRecord,
            profile.id,
            "${measurement.targetCode}|${measurement.createdAt.epochSecond}",
            "$name · 向${measurement.mountain.name}坐${measurement.oppositeMountain.name}",
            "${measurement.direction.name} · $heading · ${measurement.northReference.title}",
            measurement.targetCode,
            Date.from(measurement.createdAt)
        )
    }
    // Feedback is shown for preview profiles too, even though nothing was recorded for them.
    feedbackState.value = AppLightFeedback(
        "已记下",
        "这一向，记住了",
        "$name · 向${measurement.mountain.name}坐${measurement.oppositeMountain.name} · $heading",
        "scope"
    )
}

@Composable
internal fun CompassTopBar(
    targetPickerVisible: Float,
    topInset: Dp,
    profile: TopBarProfile,
    preview: Boolean,
    onBack: () -> Unit,
    onToggleTargetPicker: () -> Unit,
    onOpenProfilePages: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = topInset)
            .height(AppTopBarMetrics.height)
            .padding(AppTopBarMetrics.horizontalPadding, 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The back button and the profile chip accept input only while targetPickerVisible is
        // above 0.5, and the title fades with that same value.
        InkTopBarBackButton(onBack, enabled = targetPickerVisible > 0.5f)
        Text(
            text = "方位罗盘",
            color = BiographyStyle.ink,
            style = TodayType.serif(17f, true),
            modifier = Modifier.alpha(targetPickerVisible)
        )
        Spacer(modifier = Modifier.weight(1f))
        TopBarProfileChip(
            profile,
            preview,
            onToggleTargetPicker,
            onOpenProfilePages,
            label = "换一个人的画"
        )
    }
}

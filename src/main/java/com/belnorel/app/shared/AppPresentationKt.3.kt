package com.belnorel.app.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color
import com.belnorel.app.design.AppTheme
import java.util.UUID

private val LocalAppPresentationPortal =
    compositionLocalOf<AppPresentationPortal?> { null }

@Composable
fun <Item> AppModal(
    item: Item?,
    itemId: (Item) -> Any?,
    onDismiss: () -> Unit,
    configuration: AppModalConfiguration = AppModalConfiguration.Large,
    accent: Color = AppTheme.interactionAccent,
    analyticsId: String = "",
    content: @Composable (Item) -> Unit,
) {
    // Conserva el último item no nulo recibido.
    val capturedItem = remember { arrayOfNulls<Any?>(1) }
    // Keeps the last shown item so the modal can still render during its exit transition after
    // item becomes null.
    if (item != null) capturedItem[0] = item
    @Suppress("UNCHECKED_CAST")
    val visibleItem = item ?: capturedItem[0] as Item?
    val visibleId = visibleItem?.let { itemId(it) }
    // These states let the already registered portal lambda read the latest values without
    // presenting again.
    val currentContent = rememberUpdatedState(content)
    val currentOnDismiss = rememberUpdatedState(onDismiss)
    val currentConfiguration = rememberUpdatedState(configuration)
    val portal = LocalAppPresentationPortal.current
    // Stays fixed for this call, so present and dismiss address the same portal entry.
    val portalKey = remember { UUID.randomUUID().toString() }
    val isVisible = item != null
    // Keyed on the item id, so the view is logged once per distinct item, not on every
    // recomposition.
    LaunchedEffect(if (item != null) itemId(item) else null) {
        if (item != null) {
            SharedAnalytics.modalView(screenName = analyticsId, modalType = "panel")
        }
    }
    // With no portal provided, the modal renders inline.
    if (visibleItem != null && portal == null) {
        PresentationTransition(visible = isVisible, animationSpec = AppPresentationStyle.animation()) { progress ->
            AppModalLegacy(
                item = visibleItem!!,
                itemId = visibleId,
                progress = progress,
                onDismiss = currentOnDismiss.value,
                accent = accent,
                configuration = currentConfiguration.value,
                content = { capturedModalItem, _, _ ->
                    currentContent.value(capturedModalItem)
                },
            )
        }
    }
    if (portal != null) {
        // Keyed on visibility and item id, so the portal entry is re-presented only when those
        // change. The empty onDispose keeps a key change from dismissing between runs.
        DisposableEffect(portal, isVisible, visibleId) {
            if (isVisible && visibleItem != null) {
                portal.present(portalKey) { progress ->
                    AppModalLegacy(
                        item = visibleItem,
                        itemId = visibleId,
                        progress = progress,
                        onDismiss = currentOnDismiss.value,
                        accent = accent,
                        configuration = currentConfiguration.value,
                        content = { capturedModalItem, _, _ ->
                            currentContent.value(capturedModalItem)
                        },
                    )
                }
            } else {
                portal.dismiss(portalKey)
            }
            onDispose { }
        }
        // Dismisses only when the portal changes or this call leaves composition.
        DisposableEffect(portal) {
            onDispose { portal.dismiss(portalKey) }
        }
    }
}

/*
 * Turns a tap or long press on an element into either a direct action or a bottom action menu, and
 * hosts that menu. The gesture modifier publishes a request through AppActionMenu.
 * AppActionMenuLayer reads AppActionMenu.current, shows it in an AppBottomPanel, and clears it
 * when the panel closes or a row is chosen. The second modifier overload only maps its alternative
 * parameter names onto the first; an empty eyebrow or title it passes is simply not drawn.
 */
package com.belnorel.app.shared

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.sansStyle

/** Tap runs [onTap]; a long press presents [actions] through [AppActionMenu]. */
fun Modifier.appTapOrLongPressMenu(
    onTap: () -> Unit,
    eyebrow: String,
    title: String,
    actions: () -> List<AppActionItem>,
): Modifier = pointerInput(eyebrow, title, onTap, actions) {
    // Each gesture ends in one of three ways: a long press, a tap, or nothing.
    awaitEachGesture {
        val down = awaitFirstDown()
        var moved = false
        // The timeout gives null only if the finger stays down and within the slop for the whole
        // long-press time. A release, a drag or a lost pointer ends the loop early and returns the
        // last change instead.
        val last = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
            var change = down
            while (change.pressed && !moved) {
                // Only the pointer that started the gesture is followed. If an event lacks it,
                // tracking stops with the previous change, which usually matches neither branch
                // below.
                change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                // A press that travels past the touch slop is a drag: no tap, its end is left to the drag handlers.
                moved = change.isConsumed || (change.position - down.position).getDistance() > viewConfiguration.touchSlop
            }
            change
        }
        when {
            // The actions lambda runs only here, so the list is built when the menu opens.
            last == null -> AppActionMenu.present(eyebrow, title, actions())
            // A release before the timeout and within the slop counts as a tap. Its up change is
            // consumed, so handlers that check consumption skip it.
            !moved && !last.pressed -> { last.consume(); onTap() }
        }
    }
}

/**
 * The same, under the names other callers use: [label]/[longPressHint] are the eyebrow,
 * [valueText]/[contextTitle] the title and [items]/[contextActions] the actions.
 */
fun Modifier.appTapOrLongPressMenu(
    onTap: () -> Unit,
    items: (() -> List<AppActionItem>)? = null,
    label: String? = null,
    valueText: String? = null,
    longPressHint: String? = null,
    contextTitle: String? = null,
    contextActions: (() -> List<AppActionItem>)? = null,
): Modifier = appTapOrLongPressMenu(
    onTap,
    label ?: longPressHint ?: "",
    valueText ?: contextTitle ?: "",
    items ?: contextActions ?: { emptyList() },
)

/** Host of [AppActionMenu]: shows the current request as a bottom panel of actions. */
@Composable
fun AppActionMenuLayer() {
    val request = AppActionMenu.current
    // Kept while the panel animates out after the request is cleared.
    val shown = remember { arrayOfNulls<AppActionMenu.Request>(1) }
    // The holder is a plain array, not state, so writing it causes no recomposition. It keeps the
    // last request after current turns null, which gives the closing panel something to draw.
    if (request != null) shown[0] = request
    AppBottomPanel(
        isPresented = request != null,
        onPresentedChange = { if (!it) AppActionMenu.current = null },
        analyticsId = "app_action_menu",
    ) {
        // Before any request has arrived, the body is left empty.
        val visible = shown[0] ?: return@AppBottomPanel
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 18.dp)) {
            if (visible.eyebrow.isNotEmpty()) AppText(visible.eyebrow, sansStyle(12f), AppTheme.textSecondary, maxLines = 1)
            if (visible.title.isNotEmpty()) {
                AppText(visible.title, sansStyle(17f, FontWeight.SemiBold), AppTheme.textPrimary, maxLines = 2)
            }
            visible.actions.forEach { item ->
                val color = if (item.role == AppActionRole.Destructive) AppTheme.danger else AppTheme.textPrimary
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 50.dp)
                        .appFormPressable {
                            // The request is cleared before the action runs, so the panel starts
                            // closing first.
                            AppActionMenu.current = null
                            item.action()
                        },
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SFSymbolIcon(item.systemName, 16.dp, color)
                    AppText(item.title, sansStyle(16f, FontWeight.Medium), color, maxLines = 1)
                }
            }
        }
    }
}

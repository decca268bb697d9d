/*
 * Supplies shared Compose presentation plumbing: composition locals for a presentation portal and
 * its dismiss callback, a keyboard-dismiss helper with a toolbar shown only while the IME is
 * visible, a portal host, and a generic modal. AppModal draws its overlay inline through
 * PresentationTransition when no portal is provided; otherwise it registers the overlay with the
 * portal under a per-instance UUID key through present and dismiss. The host follows the id of
 * portal.item. Entries whose id no longer matches are marked exiting and animated out, a new id
 * gets a fresh entry animated in, and an exiting entry whose id returns is shown again. Each
 * entry's content receives a lambda that reads its animation progress.
 */
package com.belnorel.app.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.sansStyle
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * A null default means no portal is available, and AppModal then renders its overlay inline
 * instead.
 */
val LocalAppPresentationPortal = compositionLocalOf<AppPresentationPortal?> { null }
/**
 * The default is a no-op lambda, so calling it outside a provider does nothing.
 */
val LocalAppPresentationDismiss = compositionLocalOf<() -> Unit> { {} }
internal val LocalAppBottomPanelChromeContext = compositionLocalOf { AppBottomPanelChromeContext() }

/** Mirrors the shell page-activity local. */
val LocalAppContentIsActive = com.belnorel.app.design.LocalAppContentIsActive

@Composable
fun rememberAppKeyboardDismiss(): () -> Unit {
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Keyed on both locals, so the returned lambda is rebuilt only when the focus manager or
    // keyboard controller changes.
    return remember(focusManager, keyboardController) {
        { AppKeyboard.dismiss(focusManager, keyboardController) }
    }
}

/**
 * Keyboard-action bar shown while the IME is visible, with a button
 * that dismisses the keyboard.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AppKeyboardDismissToolbar(modifier: Modifier = Modifier) {
    // Returning here means nothing below, including the remembered click lambda, is composed while
    // the keyboard is hidden, so that state is recreated each time the IME appears.
    if (!WindowInsets.isImeVisible) return
    val dismissKeyboard = rememberAppKeyboardDismiss()

    Column(
        modifier = modifier
            .fillMaxWidth()
            .imePadding()
            .background(AppTheme.surfaceSubtle),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(AppTheme.hairline),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted spacer takes the free width and pushes the button to the trailing edge,
            // even though the row uses Arrangement.Start.
            Spacer(Modifier.weight(1f))
            val dismissStyle = sansStyle(15f, FontWeight.SemiBold)
            val dismissClick = remember(dismissKeyboard) {
                {
                    SharedAnalytics.click("app_keyboard_dismiss_toolbar_modifier_tap")
                    dismissKeyboard()
                    Unit
                }
            }
            AppText(
                text = "完成",
                style = dismissStyle,
                color = AppTheme.interactionPrimary,
                modifier = Modifier.plainClickable(
                    onClick = dismissClick,
                ),
            )
        }
    }
}

// The portal host composable keeps the list of portal entries in step with the
// current portal item, runs enter and exit animations for them, and draws each
// entry's content in its own layer.

@Composable
fun AppPresentationPortalHost(
    portal: AppPresentationPortal,
    modifier: Modifier = Modifier
) {
    // Holds both the current entry and any entries still animating out, so more than one layer can
    // be drawn at once.
    val entries = remember { mutableStateListOf<PortalEntry>() }
    val scope = rememberCoroutineScope()
    // Wrapped in updated state so coroutines already running read the latest animation spec rather
    // than the one captured at launch.
    val specState = rememberUpdatedState(AppPresentationStyle.animation<Float>())

    // Runs after every successful composition and pushes the newest content lambda into the
    // matching entry, since the effect below is keyed only on the id and would not see content
    // changes.
    SideEffect {
        portal.item?.let { item ->
            entries.find { it.id == item.id }?.content = item.content
        }
    }

    LaunchedEffect(portal.item?.id) {
        val currentItem = portal.item

        // The exiting check stops a second dismissal from being launched for an entry that is
        // already leaving.
        entries
            .filter { it.id != currentItem?.id && !it.exiting }
            .forEach { entry ->
                entry.exiting = true
                // Launched in the remembered scope instead of this effect's coroutine, so the
                // animation is not cancelled when the id changes again and the effect restarts.
                scope.launch {
                    dismissPortalEntry(entry, specState, entries)
                }
            }

        currentItem?.let { item ->
            val existing = entries.find { it.id == item.id }
            // Example: the id goes A, then B, then back to A. A is marked exiting and B is added;
            // on the return, A is found exiting and re-shown instead of duplicated, while B starts
            // exiting.
            if (existing == null) {
                val entry = PortalEntry(item.id, item.content)
                entries += entry
                scope.launch {
                    showPortalEntry(entry, specState)
                }
            } else if (existing.exiting) {
                existing.exiting = false
                scope.launch {
                    showExistingPortalEntry(existing, specState)
                }
            }
        }
    }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Entries are drawn in list order, so later entries sit above earlier ones.
        entries.forEach { entry ->
            key(entry.id) {
                CompositionLocalProvider(
                    LocalPresentationActive provides !entry.exiting
                ) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        // The progress value is read on each call rather than at composition, so
                        // the reads happen wherever the content uses the lambda.
                        val progress = remember(entry) { { entry.progress.value.toFloat() } }
                        entry.content(progress)
                    }
                }
            }
        }
    }
}

@Composable
fun <Item> AppModal(
    item: Item?,
    itemId: (Item) -> Any?,
    onDismiss: () -> Unit,
    configuration: AppModalConfiguration = AppModalConfiguration.large,
    accent: Color = AppTheme.interactionAccent,
    analyticsId: String = "",
    content: @Composable (Item) -> Unit,
) {
    // Conserva el último item no nulo recibido.
    val capturedItem = remember { arrayOfNulls<Any?>(1) }
    // When item becomes null, visibleItem falls back to the last non-null item, so the overlay
    // keeps its content during the exit animation. Writing into the array does not trigger
    // recomposition.
    if (item != null) capturedItem[0] = item
    @Suppress("UNCHECKED_CAST")
    val visibleItem = item ?: capturedItem[0] as Item?
    val visibleId = visibleItem?.let { itemId(it) }
    val currentContent = rememberUpdatedState(content)
    val currentOnDismiss = rememberUpdatedState(onDismiss)
    val currentConfiguration = rememberUpdatedState(configuration)
    val currentVisibleItem = rememberUpdatedState(visibleItem)
    val currentAccent = rememberUpdatedState(accent)
    val portal = LocalAppPresentationPortal.current
    // Created once per AppModal instance and used as this modal's key for every present and
    // dismiss call on the portal.
    val portalKey = remember { UUID.randomUUID().toString() }
    val isVisible = item != null
    // Keyed on the item id, so the view event fires once per distinct shown item. For example, X,
    // then null, then X gives keys X, null, X and logs twice.
    LaunchedEffect(if (item != null) itemId(item) else null) {
        if (item != null) {
            SharedAnalytics.modalView(id = analyticsId, kind = "panel")
        }
    }
    // visibleItem stays non-null after item clears, so the transition is still composed and can
    // run its exit with visible false.
    if (visibleItem != null && portal == null) {
        PresentationTransition(visible = isVisible, spec = AppPresentationStyle.animation()) { progress ->
            AppModalItemOverlay(
                itemKey = visibleId ?: Unit,
                currentOnDismiss = currentOnDismiss,
                accent = accent,
                currentConfiguration = currentConfiguration,
                shown = visibleItem!!,
                currentContent = currentContent,
                progress = progress,
            )
        }
    }
    if (portal != null) {
        // Re-runs when visibility or id changes. The content lambda reads accent and item through
        // updated state, so later values reach the portal without presenting again.
        DisposableEffect(portal, isVisible, visibleId) {
            if (isVisible && visibleItem != null) {
                portal.present(portalKey) { progress ->
                    AppModalItemOverlay(
                        itemKey = visibleId ?: Unit,
                        currentOnDismiss = currentOnDismiss,
                        accent = currentAccent.value,
                        currentConfiguration = currentConfiguration,
                        shown = currentVisibleItem.value ?: visibleItem,
                        currentContent = currentContent,
                        progress = progress,
                    )
                }
            } else {
                portal.dismiss(portalKey)
            }
            // Nothing is dismissed here, so a key change does not cause a dismiss before the next
            // present. Removal when the modal leaves composition is handled by the effect below.
            onDispose { }
        }
        // Keyed only on the portal, so dismissal runs when the modal leaves composition or the
        // portal instance changes.
        DisposableEffect(portal) {
            onDispose { portal.dismiss(portalKey) }
        }
    }
}

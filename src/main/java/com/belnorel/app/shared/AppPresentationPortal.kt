package com.belnorel.app.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class AppPresentationPortal {
    private var itemState by mutableStateOf<Item?>(null)

    internal val item: Item?
        get() = itemState

    private fun setItem(value: Item?) {
        itemState = value
    }

    /**
     * Replaces whatever item is currently shown.
     */
    internal fun present(id: String, content: @Composable (() -> Float) -> Unit) {
        setItem(Item(id = id, content = content))
    }

    /**
     * Clears only on a matching id, so a late dismiss from a replaced item leaves the newer one
     * showing.
     */
    internal fun dismiss(id: String) {
        if (item?.id == id) setItem(null)
    }

    /**
     * Presents [content] as this portal's item; the host runs the enter and exit animation, so
     * the content ignores the progress.
     */
    internal fun register(
        id: String,
        onDismiss: () -> Unit,
        onEscape: () -> Boolean,
        transition: PresentationHostTransition,
        content: @Composable () -> Unit,
    ) {
        present(id) { content() }
    }

    internal fun unregister(id: String) {
        dismiss(id)
    }

    internal class Item(
        val id: String,
        val content: @Composable (() -> Float) -> Unit,
    )
}

/** How a registered presentation enters: as a bottom sheet or as a modal. */
internal enum class PresentationHostTransition { sheet, modal }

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

    internal class Item(
        val id: String,
        val content: @Composable (() -> Float) -> Unit,
    )
}

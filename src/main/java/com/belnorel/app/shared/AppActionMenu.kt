/*
 * Holds the requested action menu as Compose state; present gives each request a fresh random id,
 * plays a medium haptic and replaces current.
 */
package com.belnorel.app.shared

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.design.Haptics
import java.util.UUID

object AppActionMenu {
    internal class Request(
        val eyebrow: String,
        val title: String,
        val actions: List<AppActionItem>,
    ) {
        val id: String = UUID.randomUUID().toString()
    }

    internal var current by mutableStateOf<Request?>(null)

    fun present(eyebrow: String, title: String, actions: List<AppActionItem>) {
        // An empty list does nothing at all: there is no haptic and current keeps its previous
        // request.
        if (actions.isEmpty()) return
        Haptics.impact(Haptics.Impact.Medium)
        current = Request(eyebrow, title, actions)
    }
}

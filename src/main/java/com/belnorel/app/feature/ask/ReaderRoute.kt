package com.belnorel.app.feature.ask

import java.util.UUID

/**
 * Two routes built from the same card and question never compare equal.
 */
internal class ReaderRoute(
    val card: AskCard,
    val question: String?,
) {
    // Each route instance gets its own random id; equality is by that id only.
    val id: String = UUID.randomUUID().toString()

    override fun equals(other: Any?): Boolean =
        other is ReaderRoute && other.id == id

    override fun hashCode(): Int = id.hashCode()
}

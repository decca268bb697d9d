package com.belnorel.app.feature.ask

import java.util.UUID

// Each route gets its own id, so routes with the same question stay distinct.
class ChatRoute(val question: String?) {
    val id: String = UUID.randomUUID().toString()

    /**
     * Equality rests on id alone, so hashCode must use the same field.
     */
    override fun equals(other: Any?): Boolean = other is ChatRoute && other.id == id

    override fun hashCode(): Int = id.hashCode()
}

/*
 * Keeps one trimmed surname in memory from a stage call until the next consume call, which returns
 * it once and then clears it.
 */
package com.belnorel.app.feature.tools.naming

import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines

object NamingSurnamePrefillTransfer {

    // Held in memory until consumed.
    private var pending: String? = null

    fun stage(surname: String) {
        val trimmed = surname.trimmingWhitespacesAndNewlines()
        // Input that trims to empty clears any staged value, so consume returns null.
        pending = trimmed.ifEmpty { null }
    }

    fun consume(): String? {
        val value = pending
        pending = null
        return value
    }
}

/*
 * Extension properties that turn empty values into null.
 */
package com.belnorel.app.feature.season

val String.nonEmpty: String?
    get() {
        val trimmed = trim()
        return trimmed.ifEmpty { null }
    }

val <T> List<T>.nonEmptyArray: List<T>?
    get() = if (isEmpty()) null else this

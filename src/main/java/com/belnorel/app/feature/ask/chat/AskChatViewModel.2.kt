package com.belnorel.app.feature.ask.chat

import java.text.BreakIterator

/**
 * Strips Char.isWhitespace from both ends. An all-whitespace string leaves start past end, which
 * gives an empty string.
 */
internal fun String.askTrimmed(): String {
    var start = 0
    var end = length - 1
    var startFound = false

    while (start <= end) {
        val char = if (startFound) this[end] else this[start]
        val isWhitespace = char.isWhitespace()
        when {
            !startFound -> when {
                !isWhitespace -> startFound = true
                else -> start += 1
            }

            !isWhitespace -> break
            else -> end -= 1
        }
    }
    return substring(start, end + 1)
}

internal fun String.askCharacterCount(): Int {
    if (isEmpty()) return 0

    // Counts user-perceived characters rather than UTF-16 units, so a surrogate pair counts as
    // one.
    val iterator = BreakIterator.getCharacterInstance()
    iterator.setText(this)
    var count = 0
    while (iterator.next() != BreakIterator.DONE) {
        count++
    }
    return count
}

internal fun String.askPrefixCharacters(count: Int): String {
    if (count <= 0 || isEmpty()) return ""

    val iterator = BreakIterator.getCharacterInstance()
    iterator.setText(this)
    var end = 0
    repeat(count) {
        end = iterator.next()
        // A string with fewer characters than count is returned whole.
        if (end == BreakIterator.DONE) return this
    }
    return substring(0, end)
}

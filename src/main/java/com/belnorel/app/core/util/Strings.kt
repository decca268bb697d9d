package com.belnorel.app.core.util

import java.text.BreakIterator

/**
 * Counts user-perceived characters, so an emoji sequence or a letter with combining marks counts
 * as one.
 */
fun String.graphemeCount(): Int {
    if (isEmpty()) return 0
    val iterator = BreakIterator.getCharacterInstance()
    iterator.setText(this)
    var count = 0
    while (iterator.next() != BreakIterator.DONE) {
        count += 1
    }
    return count
}

fun String.trimmingWhitespacesAndNewlines(): String {
    var start = 0
    var end = length - 1
    var startFound = false
    // Scans forward to the first non-whitespace character, then backward from the end.
    // All-whitespace input leaves start past end and returns an empty string.
    while (start <= end) {
        val char = if (startFound) this[end] else this[start]
        val match = char.isWhitespace()
        if (!startFound) {
            if (!match) startFound = true else start += 1
        } else {
            if (!match) break else end -= 1
        }
    }
    return substring(start, end + 1)
}

/**
 * Never splits a grapheme cluster. When n exceeds the grapheme count, the whole string is
 * returned.
 */
// Function forms of the two extensions, as some callers write them.
@JvmName("graphemeCountOf")
fun graphemeCount(text: String): Int = text.graphemeCount()

@JvmName("graphemePrefixOf")
fun graphemePrefix(text: String, n: Int): String = text.graphemePrefix(n)

fun String.graphemePrefix(n: Int): String {
    if (n <= 0 || isEmpty()) return ""
    val iterator = BreakIterator.getCharacterInstance()
    iterator.setText(this)
    var end = 0
    repeat(n) {
        end = iterator.next()
        if (end == BreakIterator.DONE) return this
    }
    return substring(0, end)
}

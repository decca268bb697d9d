/*
 * Splits a string into grapheme clusters using the character BreakIterator, collecting each
 * boundary-to-boundary substring in order.
 */
@file:JvmName("MindTraceTextKt")

package com.belnorel.app.feature.mindtrace.data

import java.text.BreakIterator

// Splits text into user-perceived characters
fun String.graphemes(): List<String> {
    val iterator = BreakIterator.getCharacterInstance()
    iterator.setText(this)
    val clusters = mutableListOf<String>()
    var start = iterator.first()
    var end = iterator.next()
    // Empty input yields no clusters, because next() returns DONE at once.
    while (end != BreakIterator.DONE) {
        clusters.add(substring(start, end))
        start = end
        end = iterator.next()
    }
    return clusters
}

/*
 * Adds a String extension that scans inward from both ends and removes only horizontal whitespace.
 */
package com.belnorel.app.feature.ask.chat

// Trims tabs and space separators from both ends; line breaks are kept.
fun String.askTrimWhitespaces(): String {
    var startIndex = 0
    var endIndex = length - 1
    var startFound = false

    // The same loop first moves startIndex forward until it finds content, then moves endIndex
    // backward from the end.
    while (startIndex <= endIndex) {
        val ch = this[if (!startFound) startIndex else endIndex]
        // Newline and carriage return are control characters, not SPACE_SEPARATOR, so they count
        // as content.
        val isWhitespace =
            ch == '\u0009' || Character.getType(ch) == Character.SPACE_SEPARATOR.toInt()

        if (!startFound) {
            if (!isWhitespace) {
                startFound = true
            } else {
                startIndex += 1
            }
        } else {
            if (!isWhitespace) {
                break
            }
            endIndex -= 1
        }
    }

    // For " a\t", startIndex stops at 1 and endIndex drops to 1, which gives "a". Empty or
    // all-whitespace input returns an empty string.
    return substring(startIndex, endIndex + 1)
}

/*
 * Whitespace tests and code-point-safe trimming and counting for strings: two predicates classify
 * a code point, and one private helper trims both ends by whichever predicate a wrapper passes in.
 */
package com.belnorel.app.feature.tools.poetry

internal fun isHorizontalSpace(cp: Int): Boolean = cp == 9 || Character.getType(cp) == Character.SPACE_SEPARATOR.toInt()

internal fun isAnySpace(cp: Int): Boolean {
    if (isHorizontalSpace(cp)) return true
    if (cp in 0x0A..0x0D) return true
    if (cp == 0x85) return true
    // U+2028 line separator, U+2029 paragraph separator
    return cp == 0x2028 || cp == 0x2029
}

/**
 * Works on the code-point array, so a predicate never sees half a surrogate pair; an empty or
 * entirely trimmed string yields an empty string.
 */
private fun String.trimmingBy(isTrimmed: (Int) -> Boolean): String {
    val cps = codePoints().toArray()
    var start = 0
    var end = cps.size
    while (start < end && isTrimmed(cps[start])) start++
    while (end > start && isTrimmed(cps[end - 1])) end--
    return String(cps, start, end - start)
}

internal fun String.trimmingWhitespaces(): String = trimmingBy(::isHorizontalSpace)

internal fun String.trimmingWhitespacesAndNewlines(): String = trimmingBy(::isAnySpace)

internal fun String.characterCount(): Int = codePointCount(0, length)

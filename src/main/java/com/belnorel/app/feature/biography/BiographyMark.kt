/*
 * Three marks, each with a stored raw string plus a Chinese label and a one-character symbol, both
 * picked by exhaustive when.
 */
package com.belnorel.app.feature.biography

enum class BiographyMark(val rawValue: String) {
    circle("circle"),
    dot("dot"),
    strike("strike");

    val label: String
        get() = when (this) {
            circle -> "对"
            dot -> "有点像"
            strike -> "不像"
        }

    val symbol: String
        get() = when (this) {
            circle -> "〇"
            dot -> "、"
            strike -> "一"
        }

    companion object {
        /**
         * Exact, case-sensitive match; any unknown string gives null.
         */
        fun fromRawValue(raw: String): BiographyMark? {
            return entries.firstOrNull { it.rawValue == raw }
        }
    }
}

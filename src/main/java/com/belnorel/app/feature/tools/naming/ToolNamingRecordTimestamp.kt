package com.belnorel.app.feature.tools.naming

object ToolNamingRecordTimestamp {
    // Drops a trailing fractional part of 1 to 9 digits after the last '.'.
    fun normalizedForDisplay(value: String?): String? {
        val text = value ?: return null
        val separatorIndex = text.lastIndexOf('.')
        if (separatorIndex < 0) return text

        val fraction = text.substring(separatorIndex + 1)
        // An empty tail, ten or more digits, or any non-digit keeps the text whole, e.g. "1.5x"
        // stays.
        if (fraction.length !in 1..9 || fraction.any { !it.isDigit() }) return text
        return text.substring(0, separatorIndex)
    }
}

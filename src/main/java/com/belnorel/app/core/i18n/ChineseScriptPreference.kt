/*
 * Maps each script choice to the string stored in preferences; an unknown or null string yields
 * null.
 */
package com.belnorel.app.core.i18n

enum class ChineseScriptPreference(val raw: String) {
    System("system"),
    Simplified("simplified"),
    Traditional("traditional");

    companion object {
        fun fromRaw(raw: String?): ChineseScriptPreference? =
            entries.firstOrNull { it.raw == raw }
    }
}

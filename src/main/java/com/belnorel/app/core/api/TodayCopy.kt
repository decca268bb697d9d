package com.belnorel.app.core.api

/** Today copy with a baked-in fallback.
 *  `t("key", fallback, args)` returns the catalog string for [key], else
 *  [fallback], substituting `{name}` tokens from [args]. */
class TodayCopy(table: Map<String, String>?) {
    private val table: Map<String, String> = table ?: emptyMap()

    fun t(key: String, fallback: String, args: Map<String, String> = emptyMap()): String {
        // An empty catalog string counts as missing, so the fallback is used instead.
        val source = table[key]?.takeIf { it.isNotEmpty() } ?: fallback
        var result = source
        // Tokens are replaced one after another, so a value containing another token may be
        // substituted again; unmatched tokens stay as-is.
        for ((name, value) in args) result = result.replace("{$name}", value)
        return result
    }
}

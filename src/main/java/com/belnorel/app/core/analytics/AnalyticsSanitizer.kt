/*
 * Filters analytics event properties so that only well-formed keys and short, restricted values
 * remain, and turns free text into lowercase ASCII identifiers. sanitize sorts the entries by key,
 * drops any key that fails isValidKey and any value that fails its per-type check, and stops after
 * maxProperties accepted entries. snakeCase splits camelCase words and then hands the text to
 * slug, which reduces it to underscore-separated ASCII.
 */
package com.belnorel.app.core.analytics

import com.belnorel.app.core.util.graphemeCount

/** 属性清洗：键白名单 + 禁止键 + 值约束 + 数字串长度 + 条数上限 + 长度计算 + slug/snake_case。 */
object AnalyticsSanitizer {
    const val maxProperties = 24
    const val maxStringLength = 64
    const val maxDigitRun = 6

    /**
     * The match is exact, so a key such as "user_email" passes this set and is judged only by the
     * character rules.
     */
    val forbiddenKeys: Set<String> = setOf(
        "name", "nickname", "full_name", "phone", "mobile", "tel", "email", "mail",
        "text", "content", "body", "note", "memo", "diary", "message", "title",
        "query", "keyword", "search_text", "input", "comment", "address", "birth",
        "birthday", "birth_date", "birth_time", "birth_place", "birth_location",
        "password", "token", "secret", "credential", "authorization_code",
        "dream_text", "mood_text", "wish_text", "surname",
    )

    /**
     * Any other character rejects the whole value, including non-ASCII letters.
     */
    private val allowedValueChars: Set<Char> =
        ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_.:-+/=,# ").toSet()

    fun length(text: String): Int = minOf(text.graphemeCount(), 100_000)

    fun slug(raw: String): String {
        val out = StringBuilder()
        // Starts as true so that leading separators are dropped rather than emitted as a leading
        // underscore.
        var lastUnderscore = true
        var i = 0
        while (i < raw.length) {
            val cp = Character.codePointAt(raw, i)
            i += Character.charCount(cp)
            // Any code point outside ASCII letters and digits, accented letters included, counts
            // as a separator, and a run of separators becomes one underscore.
            val scalarChar = isAsciiAlphanumeric(cp)
            if (scalarChar) {
                out.appendCodePoint(cp); lastUnderscore = false
            } else if (!lastUnderscore) {
                out.append('_'); lastUnderscore = true
            }
            // Only ASCII is appended, so the output holds at most 64 characters, e.g. "Hello,
            // World!" becomes "Hello_World_" and then "hello_world".
            if (out.length >= maxStringLength) break
        }
        while (out.endsWith("_")) out.setLength(out.length - 1)
        return out.toString().lowercase()
    }

    private fun isAsciiAlphanumeric(c: Int): Boolean =
        (c in 'a'.code..'z'.code) || (c in 'A'.code..'Z'.code) || (c in '0'.code..'9'.code)

    /** 驼峰 → 蛇形（前一字符为小写或数字时在大写前插 _）后交给 slug。 */
    fun snakeCase(text: String): String {
        val out = StringBuilder()
        var previousLowercaseOrDigit = false
        var i = 0
        while (i < text.length) {
            val cp = Character.codePointAt(text, i)
            i += Character.charCount(cp)
            // "tabToday" becomes "tab_Today" and then "tab_today", while "HTTPServer" gets no
            // underscore because each capital follows another capital.
            if (Character.isUpperCase(cp) && previousLowercaseOrDigit) out.append('_')
            out.appendCodePoint(cp)
            // Unicode case rules apply here, so a non-ASCII lowercase letter also triggers a split
            // even though slug later treats it as a separator.
            previousLowercaseOrDigit = Character.isLowerCase(cp) || Character.isDigit(cp)
        }
        return slug(out.toString())
    }

    fun isValidKey(key: String): Boolean {
        if (key.isEmpty() || key.graphemeCount() > 40) return false
        if (key in forbiddenKeys) return false
        val first = key.first()
        // The key must start with a lowercase ASCII letter, so "_x" and "1x" fail.
        if (first !in 'a'..'z') return false
        return key.all { (it in 'a'..'z') || (it in '0'..'9') || it == '_' }
    }

    fun isSafeString(value: String): Boolean {
        if (value.graphemeCount() > maxStringLength) return false
        var run = 0
        // "order1234567" fails on its seventh consecutive digit, but "12:345678" passes because
        // ':' resets the run and six digits are allowed.
        for (c in value) {
            if (c !in allowedValueChars) return false
            if (c in '0'..'9') {
                run += 1
                if (run > maxDigitRun) return false
            } else run = 0
        }
        return true
    }

    fun sanitize(properties: Map<String, AnalyticsValue>): Map<String, AnalyticsValue> {
        // A LinkedHashMap keeps the key-sorted order in which entries are accepted.
        val sanitized = LinkedHashMap<String, AnalyticsValue>()
        // 按键名稳定排序后取前 maxProperties（先入为主）
        for ((key, value) in properties.entries.sortedBy { it.key }) {
            // Only accepted entries count toward the limit, so rejected keys use none of it and
            // every valid key sorting after the 24th is dropped.
            if (sanitized.size >= maxProperties) break
            if (!isValidKey(key)) continue
            when (value) {
                is AnalyticsValue.Str -> if (isSafeString(value.value)) sanitized[key] = value
                is AnalyticsValue.Decimal -> if (value.value.isFinite()) sanitized[key] = value
                is AnalyticsValue.Integer, is AnalyticsValue.Bool -> sanitized[key] = value
            }
        }
        return sanitized
    }
}

/*
 * Builds short, dot-joined modal identifiers from a source file name and a function name.
 */
package com.belnorel.app.core.analytics

/**
 * Android 侧的 `modal_id` 标识符建议。
 */
object AnalyticsModalID {
    /** 为 [file] 和 [function]（一个
     * 可读名称，例如 `"loadAll"`）构建一个标识符，形式为
     * `snake(<file-base>).snake(<fn>)`。 */
    fun make(
        file: String,
        function: String,
    ): String {
        val base =
            file
                .split('/')
                .lastOrNull { it.isNotEmpty() }
                ?.removeSuffix(".kt")
                ?.removeSuffix(".swift")
                ?: file
        val fn = snake(function.substringBefore('('))
        // Truncation runs after snake-casing, which caps the id at 36 + 1 + 26 = 63 characters.
        // substringBefore('(') above drops any argument list, so "loadAll(force:)" becomes
        // "loadAll".
        return "${snake(base).take(36)}.${fn.take(26)}"
    }

    private fun snake(text: String): String =
        com.belnorel.app.core.analytics.AnalyticsSanitizer
            .snakeCase(text)
}

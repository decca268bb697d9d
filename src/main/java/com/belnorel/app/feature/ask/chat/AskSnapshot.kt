/*
 * Turns single reply lines into a structured snapshot of 宜 items, 忌 items and one score, and
 * returns null for any line it does not consume so the caller can keep it as body text. Each call
 * to absorbing returns a new copy, so callers fold lines in one at a time and keep the latest
 * non-null result.
 */
package com.belnorel.app.feature.ask.chat

/**
 * 把回复正文里的**宜 / 忌**与**评分**行抽成结构化快照，同时识别
 * Markdown 加粗标头（如 `**宜**：`）。
 *
 * 单条消息可同时含 宜 + 忌 + 评分 三者之部分。
 *
 * 宜、忌与评分全空时 [isEmpty]。
 */
data class AskSnapshot(
    /** "宜" 条目，按出现顺序累加。 */
    val yi: List<String> = emptyList(),
    /** "忌" 条目，按出现顺序累加。 */
    val ji: List<String> = emptyList(),
    /**
     * 评分标签（如 "综合评分" / "评分"）。多次出现时后者覆盖前者。
     */
    val scoreLabel: String? = null,
    val score: String? = null,
) {
    /**
     * scoreLabel is not checked here, but it is only ever set together with a non-empty score.
     */
    val isEmpty: Boolean
        get() = yi.isEmpty() && ji.isEmpty() && score == null

    /**
     * 吸收**一完整行**。返回 null = 该行不含快照字段，
     * 调用方应把它落到正文侧；非 null = 该行已被快照语义消化。
     *
     * 不做跨行拼接。
     */
    fun absorbing(line: String): AskSnapshot? {
        // 宜 is tried before 忌, then score; a header with no items, such as "宜：", falls through and
        // ends as null.
        list("宜", line)?.let { return copy(yi = yi + it) }
        list("忌", line)?.let { return copy(ji = ji + it) }
        // Score lines must start with the key and a colon, in full-width or ASCII form; a bold
        // "**评分**：" is not matched.
        for (key in scoreKeys) {
            for (colon in listOf("：", ":")) {
                if (line.startsWith("$key$colon")) {
                    val value = line.drop(key.length + colon.length).askTrimWhitespaces()
                    if (value.isNotEmpty()) return copy(scoreLabel = key, score = value)
                }
            }
        }
        return null
    }

    // 行首为 "key：" / "**key**：" 等标头时，按 、，, 拆出非空条目；否则或无条目时返回 null
    private fun list(key: String, line: String): List<String>? {
        val head = listOf(
            "$key：", "$key:",
            "**$key**：", "**$key**:",
        ).firstOrNull { line.startsWith(it) } ?: return null
        // For example "**宜**：出行、会友，签约" drops the bold header, normalizes both separators to commas
        // and yields ["出行", "会友", "签约"].
        val items = line.drop(head.length)
            .replace("、", ",")
            .replace("，", ",")
            .replace("*", "")
            .split(",")
            .map { it.askTrimWhitespaces() }
            .filter { it.isNotEmpty() }
        return items.takeIf { it.isNotEmpty() }
    }

    private companion object {
        val scoreKeys = listOf("综合评分", "运势评分", "今日评分", "评分")
    }
}

/*
 * Holds the serializable content of one ask card: intro, sections, openers, uses, a prompt and a
 * disclaimer, plus a plain-text join of the intro and sections.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

/**
 * The defaults make tags, depth and deepNote optional when decoding.
 */
@Serializable
data class AskCardDetail(
    val intro: String,
    val sections: List<AskSection>,
    val openers: List<String>,
    val uses: List<String>,
    val askPrompt: String,
    val disclaimer: String,
    val tags: List<String>? = null,
    val depth: String? = null,
    val deepNote: String? = null,
) {
    /** 纯文本：intro 与各节「heading：body」按换行拼接 */
    val visibleText: String
        get() = (listOf(intro) + sections.map { "${it.heading}：${it.body}" }).joinToString("\n")
}

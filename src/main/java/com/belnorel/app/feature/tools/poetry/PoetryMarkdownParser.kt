/*
 * Pulls two things out of poem Markdown: the body under a given H2 title, and a JSON metadata
 * block inside an HTML comment that opens with a versioned marker. Both functions first turn CRLF
 * into LF, so the newline-based searches also work on Windows line endings.
 */
package com.belnorel.app.feature.tools.poetry

// content 由 H2 分段，metadata 仅接受明确的内联标记，避免把正文中的代码或引用误判为元数据。
object PoetryMarkdownParser {
    private const val OPEN = "<!-- poetry-meta-v1"
    private const val CLOSE = "\n-->"

    fun section(
        title: String,
        markdown: String,
    ): String? {
        val normalized = markdown.replace("\r\n", "\n")
        val header = "## $title\n"
        val start = normalized.indexOf(header)
        if (start < 0) return null
        val bodyStart = start + header.length
        // A header followed directly by another "## " line counts as empty, so "## 今译\n## 赏析"
        // yields null.
        if (normalized.startsWith("## ", bodyStart)) return null
        val nextHeader = normalized.indexOf("\n## ", bodyStart)
        val body = if (nextHeader < 0) normalized.substring(bodyStart) else normalized.substring(bodyStart, nextHeader)
        return body.trimmingWhitespacesAndNewlines().ifEmpty { null }
    }

    fun metadata(markdown: String): PoetryStrapiMetadataDTO? {
        val normalized = markdown.replace("\r\n", "\n")
        val openingIndex = normalized.indexOf(OPEN)
        val jsonStart = openingIndex + OPEN.length
        if (openingIndex < 0) return null
        // CLOSE starts with a newline, so the closing --> must begin its own line. A payload that
        // fails to decode returns null instead of throwing.
        val closingIndex = normalized.indexOf(CLOSE, jsonStart)
        if (closingIndex < 0) return null
        val payload = normalized.substring(jsonStart, closingIndex).trimmingWhitespacesAndNewlines()
        return try {
            PoetryStrapiService.json.decodeFromString<PoetryStrapiMetadataDTO>(payload)
        } catch (e: Exception) {
            null
        }
    }
}

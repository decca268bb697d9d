package com.belnorel.app.feature.today.poetry

import com.belnorel.app.feature.tools.poetry.PoetryMarkdownParser
import com.belnorel.app.feature.tools.poetry.PoetryStrapiFamousLineDTO
import kotlinx.serialization.Serializable

@Serializable
internal data class ArticleDTO(
    val title: String? = null,
    val chapter: Int? = null,
    val description: String? = null,
    val blocks: List<BlockDTO>? = null,
) {
    /**
     * Derives the cover entry from the article's first `shared.rich-text` block, whose
     * Markdown must carry metadata and the 原文, 今译, 赏析 and 作者 sections. The cover
     * text is the primary famous line if there is one, else the first non-blank 原文 line.
     * Returns null when any required part is missing or the title is blank.
     */
    fun coverEntry(): PoetryCoverEntry? {
        // Only the first rich-text block is read, and any later ones are ignored.
        val block = blocks?.firstOrNull { it.component == "shared.rich-text" } ?: return null
        val md = block.body ?: return null

        val metadata = PoetryMarkdownParser.metadata(md) ?: return null
        val source = PoetryMarkdownParser.section("原文", md) ?: return null
        // These sections are fetched only to require their presence; an article missing any of
        // them gets no cover entry.
        PoetryMarkdownParser.section("今译", md) ?: return null
        PoetryMarkdownParser.section("赏析", md) ?: return null
        PoetryMarkdownParser.section("作者", md) ?: return null

        val title = title?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // A null, zero or negative chapter clamps to 1, so the index passed below is never
        // negative.
        val topic = maxOf(chapter ?: 1, 1)

        // Famous lines ordered primary-first, then by `order`; the first one is the cover line.
        val primaryLine = metadata.famousLines
            .sortedBy { it.order }
            .sortedWith { a, b ->
                when {
                    a.isPrimary != b.isPrimary -> if (a.isPrimary) -1 else 1
                    else -> a.order.compareTo(b.order)
                }
            }
            .firstOrNull()

        // Without a famous line, fall back to the first non-blank 原文 line, then to the whole 原文.
        val source1st = primaryLine?.text
            ?: source
                .replace("\r\n", "\n")
                .split("\n")
                .map { it.trim(' ', '\t') }
                .firstOrNull { it.isNotEmpty() }
            ?: source

        val (coverChar, coverLine) = poetryCoverLines(source1st, source)
        val canonicalText = coverLine

        // The 1-based chapter becomes a zero-based index, so chapter 3 gives 2 and chapter 1 gives
        // 0.
        return PoetryCoverEntry(topic - 1, title, metadata.author, coverChar, canonicalText)
    }
}

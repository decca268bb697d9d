/*
 * Turns one deserialized Strapi article into a PoetryEntry by reading the markdown body of its
 * first rich-text block. The conversion is all-or-nothing: if the block, the metadata, any
 * required section or the title is missing, the result is null rather than a partial entry.
 */
package com.belnorel.app.feature.tools.poetry

import kotlinx.serialization.Serializable

/** Strapi Article 条目 DTO */
@Serializable
data class PoetryStrapiArticleDTO(
    val documentId: String? = null,
    val title: String? = null,
    val slug: String? = null,
    val chapter: Int? = null,
    val bookName: String? = null,
    val description: String? = null,
    val blocks: List<PoetryStrapiBlockDTO>? = null,
) {
    fun poetryEntry(): PoetryEntry? {
        // Only the first block whose component is "shared.rich-text" is read, and any later ones
        // are ignored.
        val body = blocks?.firstOrNull {
            it.component == "shared.rich-text"
        }?.body ?: return null

        val metadata = PoetryMarkdownParser.metadata(body) ?: return null
        // All four sections are required, so an article lacking any one of them is dropped.
        val original = PoetryMarkdownParser.section("原文", body) ?: return null
        val translation = PoetryMarkdownParser.section("今译", body) ?: return null
        val annotation = PoetryMarkdownParser.section("赏析", body) ?: return null
        val author = PoetryMarkdownParser.section("作者", body) ?: return null
        // A null or non-positive chapter becomes 1. For example, chapter 0 gives chapterNumber 1
        // and index 0.
        val chapterNumber = maxOf(chapter ?: 1, 1)

        // A title that is empty after trimmingWhitespacesAndNewlines aborts with null. Famous
        // lines are sorted by their order field.
        return PoetryEntry(
            // zero-based index derived from the chapter number
            chapterNumber - 1,
            chapter = chapterNumber,
            title = title?.trimmingWhitespacesAndNewlines()?.takeIf { it.isNotEmpty() } ?: return null,
            dynasty = metadata.dynasty,
            author = metadata.author,
            form = metadata.form,
            source = metadata.source ?: bookName.orEmpty(),
            sourceDetail = metadata.sourceDetail.orEmpty(),
            editorialNote = description?.trimmingWhitespacesAndNewlines().orEmpty(),
            tags = metadata.tags.orEmpty(),
            isFamiliar = metadata.familiarity == "familiar",
            famousLines = metadata.famousLines
                .map { PoetryFamousLine(it.text, it.explanation, it.isPrimary, it.order) }
                .sortedBy { it.order },
            originalText = original,
            translation = translation,
            appreciation = annotation,
            authorIntroduction = author,
        )
    }
}

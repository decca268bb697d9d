/*
 * Turns a decoded article payload into a WenDaoRemoteArticle, or drops it by returning null.
 * remoteArticle passes each text field through trimmedNonEmpty, requires a title and slug, and
 * fills in fixed default text for the summary, author and category name. The companion helpers
 * format the duration and derive the chapter number from plain values.
 */
package com.belnorel.app.feature.today.wendao

import kotlinx.serialization.Serializable
import okhttp3.HttpUrl

/**
 * Every field defaults to null, so keys missing from the payload still decode.
 */
@Serializable
internal data class StrapiArticleDTO(
    val documentId: String? = null,
    val title: String? = null,
    val description: String? = null,
    val slug: String? = null,
    val duration: Int? = null,
    val series: String? = null,
    val bookName: String? = null,
    val chapter: Int? = null,
    val cover: StrapiMediaDTO? = null,
    val category: StrapiNamedDTO? = null,
    val author: StrapiNamedDTO? = null,
    val tags: List<StrapiNamedDTO>? = null,
    val blocks: List<StrapiBlockDTO>? = null,
) {
    /**
     * baseURL is passed to preferredURL for both the cover and the audio file.
     */
    fun remoteArticle(baseURL: HttpUrl): WenDaoRemoteArticle? {
        val name = title?.trimmedNonEmpty() ?: return null
        val slugValue = slug?.trimmedNonEmpty() ?: return null
        val categorySlug = category?.slug?.trimmedNonEmpty()
        // Articles from this category are not shown as remote articles.
        if (categorySlug == "poetry-appreciation") return null

        // Without a documentId, the slug becomes the id.
        val id = documentId?.trimmedNonEmpty() ?: slugValue
        // Only the first five non-blank tag names are kept, and the audio URL comes from the first
        // block whose file has an "audio/" MIME type.
        return WenDaoRemoteArticle(
            id = id,
            slug = slugValue,
            title = name,
            summary = description?.trimmedNonEmpty()
                ?: "打开灵栖闻道，听这一段东方文化生活播客。",
            authorName = author?.name?.trimmedNonEmpty() ?: "灵栖播客",
            categoryName = category?.name?.trimmedNonEmpty() ?: "闻道",
            categorySlug = category?.slug?.trimmedNonEmpty().orEmpty(),
            durationText = durationText(duration).orEmpty(),
            series = series?.trimmedNonEmpty().orEmpty(),
            bookName = bookName?.trimmedNonEmpty().orEmpty(),
            chapterNumber = chapterNumber(chapter, slugValue),
            tagNames = tags.orEmpty()
                .mapNotNull { it.name?.trimmedNonEmpty() }
                .take(5),
            coverURL = cover?.preferredURL(baseURL),
            audioURL = blocks.orEmpty()
                .firstNotNullOfOrNull { block ->
                    block.file
                        ?.takeIf { it.mime?.startsWith("audio/") == true }
                        ?.preferredURL(baseURL)
                },
        )
    }

    companion object {
        fun durationText(seconds: Int?): String? {
            if (seconds == null || seconds <= 0) return null
            val hours = seconds / 3600
            val minutes = (seconds % 3600) / 60
            val secs = seconds % 60
            // For example, 3725 seconds gives "1:02:05" and 125 seconds gives "02:05".
            return if (hours > 0) {
                "%d:%02d:%02d".format(hours, minutes, secs)
            } else {
                "%02d:%02d".format(minutes, secs)
            }
        }

        // Falls back to the leading digits of the slug when no positive chapter is set.
        fun chapterNumber(customValue: Int?, slug: String): Int? {
            if (customValue != null && customValue > 0) return customValue
            // A slug "12-intro" gives 12; a slug without leading digits yields "" and so null.
            return slug.takeWhile { it.isDigit() }.toIntOrNull()
        }
    }
}

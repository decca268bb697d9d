/*
 * Holds the serializable shape of a composed dream book. Every top-level section and most nested
 * fields are nullable with null defaults, so any part may be absent when decoding. Nested classes
 * group each section; Motif, Note and RecurringWord expose computed id values, and Motif also
 * derives its culture text.
 */
package com.belnorel.app.feature.tools.dreamjournal

import com.belnorel.app.feature.season.nonEmpty
import java.util.UUID
import kotlinx.serialization.Serializable

/** 梦书的成文数据；各部分均可为空。 */
@Serializable
data class DreamComposeBook(
    val version: String? = null,
    val dream: String? = null,
    val dreamDate: String? = null,
    val head: Head? = null,
    val feeling: Feeling? = null,
    val motifs: List<Motif>? = null,
    val elements: Elements? = null,
    val notes: List<Note>? = null,
    val recurrence: Recurrence? = null,
    val yesterday: Yesterday? = null,
    val wake: Wake? = null,
    val psych: Psych? = null,
    val questions: List<String>? = null,
    val legacy: ToolDreamAnalysis? = null,
    val copy: Map<String, String>? = null,
) {
    @Serializable data class Head(val themeKey: String? = null, val title: String? = null, val plain: String? = null, val metaphor: String? = null)
    @Serializable data class Feeling(val key: String? = null, val word: String? = null, val line: String? = null, val chosen: Boolean? = null)
    @Serializable data class Motif(
        val entryId: String? = null, val word: String? = null, val categoryName: String? = null, val element: String? = null,
        val glyph: String? = null, val culture: String? = null,
        val cultureBody: String? = null,
        val lookAt: String? = null,
    ) {
        /**
         * This is a getter, so when both entryId and word are null, each read makes a fresh random
         * UUID and the id differs between calls.
         */
        val id: String get() = entryId ?: word ?: UUID.randomUUID().toString()
        /** 优先取 cultureBody；否则从 culture 中截去开头附近的「在民俗叙事与日常经验中，」。 */
        val cultureText: String? get() = cultureBody?.nonEmpty ?: culture?.nonEmpty?.let { text ->
            val marker = "在民俗叙事与日常经验中，"
            // indexOf returns -1 when the marker is absent, and the range check rejects that, so
            // the text stays as is. A marker starting after the first 17 characters is also left
            // in place.
            val index = text.indexOf(marker)
            // For a marker at index 4, the substring starts at 4 + 12 = 16, dropping both the
            // prefix and the marker. If that remainder gives null from nonEmpty, the full text is
            // kept.
            if (index in 0..16) text.substring(index + marker.length).nonEmpty ?: text else text
        }
    }
    @Serializable data class ElementShare(val name: String, val count: Int)
    @Serializable data class Elements(
        val tally: List<ElementShare>? = null, val dominant: String? = null,
        val quote: String? = null, val plain: String? = null, val source: String? = null,
        val relation: String? = null, val relationText: String? = null, val personRemedy: String? = null,
    )
    @Serializable data class Note(val term: String, val title: String? = null, val text: String? = null) {
        /**
         * The id is the term itself, so two notes with the same term share one id.
         */
        val id: String get() = term
    }
    @Serializable data class Recurrence(val days: Int? = null, val words: List<RecurringWord>? = null, val themeCount: Int? = null, val text: String? = null)
    @Serializable data class RecurringWord(val word: String, val count: Int) { val id: String get() = word }
    @Serializable data class Yesterday(val date: String? = null, val ganZhi: String? = null, val tone: String? = null, val toneWord: String? = null, val weatherWord: String? = null, val text: String? = null)
    @Serializable data class Wake(val step: String? = null, val intro: String? = null)
    @Serializable data class Psych(val view: String? = null, val steps: List<String>? = null, val feelingTip: String? = null, val care: String? = null)
}

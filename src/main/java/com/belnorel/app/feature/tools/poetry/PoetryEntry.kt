/*
 * Models one poem record and derives display values from its raw text fields on every access, with
 * nothing cached. The derived properties read only constructor values. The companion's text
 * helpers split bodies into paragraphs and reading chunks. bare strips punctuation and spaces so
 * famousLine can match a quoted fragment against stored lines. Equality and hashing depend on id
 * alone.
 */
package com.belnorel.app.feature.tools.poetry

class PoetryEntry(
    val id: Int,
    val chapter: Int,
    val title: String,
    val dynasty: String,
    val author: String,
    val form: String,
    val source: String,
    val sourceDetail: String,
    val editorialNote: String,
    val tags: List<String>,
    val isFamiliar: Boolean,
    val famousLines: List<PoetryFamousLine>,
    val originalText: String,
    val translation: String,
    val appreciation: String,
    val authorIntroduction: String,
) {
    /**
     * Sorts primary lines first, then by ascending order; with no famous lines it falls back to
     * the first original line (or the whole text), using editorialNote as explanation, flagged
     * primary with order 0.
     */
    val primaryLine: PoetryFamousLine
        get() = famousLines
            .sortedWith(compareByDescending<PoetryFamousLine> { it.isPrimary }.thenBy { it.order })
            .firstOrNull()
            ?: PoetryFamousLine(originalLines.firstOrNull() ?: originalText, editorialNote, true, 0)

    val displayForm: String?
        get() {
            val trimmed = form.trimmingWhitespaces()
            // Null for blank forms and for the generic values listed in placeholderForms.
            return trimmed.takeIf { it.isNotEmpty() && it !in placeholderForms }
        }

    val realAuthorIntroduction: String?
        get() {
            val trimmed = authorIntroduction.trimmingWhitespacesAndNewlines()
            if (trimmed.isEmpty()) return null
            val placeholders = listOf("此篇见于", "本篇作者未详")
            // Null when a placeholder phrase appears anywhere in the text, not only at its start.
            return trimmed.takeUnless { placeholders.any(it::contains) }
        }

    val originalLines: List<String>
        get() = originalText.replace("\r\n", "\n").split("\n").map { it.trimmingWhitespaces() }.filter(String::isNotEmpty)

    fun famousLine(containing: String): PoetryFamousLine? {
        val needle = bare(containing)
        // Needles shorter than two characters after bare() never match.
        if (needle.characterCount() < 2) return null
        return famousLines.firstOrNull { line ->
            val lineText = bare(line.text)
            // Matches either way, fragment inside the line or line inside the fragment; the first
            // line in list order wins.
            lineText.contains(needle) || needle.contains(lineText)
        }
    }

    /**
     * Entries with the same id are equal even when other fields differ, consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean = other is PoetryEntry && other.id == id

    override fun hashCode(): Int = id

    companion object {
        private val placeholderForms = setOf("唐诗", "宋诗")

        fun paragraphs(text: String): List<String> {
            // Blank lines separate paragraphs; single newlines inside one are removed, joining its
            // lines with no space.
            return text.replace("\r\n", "\n")
                .split("\n\n")
                .map { it.replace("\n", "").trimmingWhitespacesAndNewlines() }
                .filter(String::isNotEmpty)
        }

        // Long paragraphs are cut into sentences, then regrouped into chunks of at least 40 characters;
        // a short remainder is appended to the previous chunk.
        fun readingParagraphs(text: String): List<String> {
            val sentenceCodes = setOf("。", "！", "？")
            val trailingCodes = setOf("”", "’", "」", "』", "）")
            val result = ArrayList<String>()
            for (paragraph in paragraphs(text)) {
                // Paragraphs of 90 characters or fewer are kept whole.
                if (paragraph.characterCount() <= 90) {
                    result.add(paragraph)
                    continue
                }
                var sentences = ArrayList<String>()
                var sentence = StringBuilder()
                for (character in characters(paragraph)) {
                    // A closing quote or bracket right after a sentence end is attached to that
                    // sentence, so "。”" stays together.
                    if (character in trailingCodes && sentence.isEmpty() && sentences.isNotEmpty()) {
                        sentences[sentences.lastIndex] = sentences.last() + character
                        continue
                    }
                    sentence.append(character)
                    if (character in sentenceCodes) {
                        sentences.add(sentence.toString())
                        sentence = StringBuilder()
                    }
                }
                // Trailing text without an end mark becomes the last sentence.
                if (sentence.isNotEmpty()) sentences.add(sentence.toString())
                sentences = ArrayList(
                    buildList {
                        var group = ""
                        for (value in sentences) {
                            group += value
                            if (group.characterCount() >= 40) {
                                add(group)
                                group = ""
                            }
                        }
                        if (group.isNotEmpty()) {
                            // Sentences of 30, 15 and 10 characters: 30+15 reaches 40 and forms a
                            // chunk, then the 10-character remainder is under 16 and is appended,
                            // giving one 55-character chunk.
                            if (group.characterCount() < 16 && isNotEmpty()) {
                                this[lastIndex] = last() + group
                            } else {
                                add(group)
                            }
                        }
                    }
                )
                result.addAll(sentences)
            }
            return result
        }

        /**
         * Chinese punctuation plus ASCII space and newline.
         */
        private const val BARE_DROP = "，。！？；：、「」『』“”‘’ \n"

        fun bare(s: String): String =
            characters(s).filterNot { it in BARE_DROP }.joinToString("")

        // Splits by code point so that surrogate pairs stay together.
        internal fun characters(s: String): List<String> =
            s.codePoints().toArray().map { String(Character.toChars(it)) }
    }
}

/*
 * Holds one poem excerpt with its title, dynasty and author, together with the card's fixed size
 * in units and the helpers that split the text into verses and size their font from the longest
 * verse.
 */
package com.belnorel.app.feature.tools.poetry

data class PoetryLineCard(
  val text: String,
  val title: String,
  val dynasty: String,
  val author: String,
) {
  val verses: List<String> get() = verses(text)

  companion object {
    const val WIDTH = 340f
    const val HEIGHT = 460f
    private val punctuation = setOf('，', '。', '！', '？', '；', '、', '：', '\n')

    // Splits at the listed full-width marks and newlines and drops the marks and any empty pieces,
    // so "AB，，CD" gives ["AB", "CD"]; only single-char code points are checked against the set.
    fun verses(text: String): List<String> {
      val result = mutableListOf<String>()
      val current = StringBuilder()
      var i = 0
      while (i < text.length) {
        val cp = text.codePointAt(i)
        val count = Character.charCount(cp)
        val ch = text[i]
        if (count == 1 && ch in punctuation) {
          if (current.isNotEmpty()) result += current.toString()
          current.setLength(0)
        } else current.appendCodePoint(cp)
        i += count
      }
      if (current.isNotEmpty()) result += current.toString()
      return result
    }

    // 256 over the longest verse's code-point count (at least 5), clamped to 18..30: 7 gives 36.6,
    // so 30; 14 gives about 18.3; 20 gives 18; an empty list counts as 7.
    fun verseSize(verses: List<String>): Float {
      val longest = verses.maxOfOrNull { it.codePointCount(0, it.length) } ?: 7
      return minOf(30f, maxOf(18f, 256f / maxOf(longest, 5)))
    }
  }
}

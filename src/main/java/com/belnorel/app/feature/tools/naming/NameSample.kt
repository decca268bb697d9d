/*
 * Holds two fixed sample names, one for a boy and one for a girl, each pairing the name's readings
 * with the classical line it comes from.
 */
package com.belnorel.app.feature.tools.naming

/**
 * pinyin and tones run parallel to the characters of given, while highlight holds zero-based
 * character positions in quote, so for the boy 4 and 5 mark 景 and 明.
 */
private data class NameSample(
    val given: String,
    val pinyin: List<String>,
    val tones: List<Int>,
    val quote: String,
    val highlight: Set<Int>,
    val source: String,
    val why: String,
) {
    companion object {
        val boy = NameSample(
            given = "景明",
            pinyin = listOf("jǐng", "míng"),
            tones = listOf(3, 2),
            quote = "至若春和景明，波澜不惊",
            highlight = setOf(4, 5),
            source = "范仲淹《岳阳楼记》",
            why = "生在春日清晨，名里添一点「明」的光亮。",
        )
        val girl = NameSample(
            given = "芷兰",
            pinyin = listOf("zhǐ", "lán"),
            tones = listOf(3, 2),
            quote = "扈江离与辟芷兮，纫秋兰以为佩",
            highlight = setOf(5, 10),
            source = "屈原《离骚》",
            why = "生在秋日黄昏，名里添一缕「兰」的清气。",
        )
    }
}

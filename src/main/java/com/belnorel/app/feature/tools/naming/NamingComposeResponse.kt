/*
 * Holds the serializable shape of a naming compose response: the top class carries run metadata,
 * the child profile, an opening line, candidate names and a copy map, while nested classes model
 * each part. Nullable fields default to null, so JSON that omits them still decodes, but non-null
 * fields without defaults must be present. Each Name links one Quote and a list of per-character
 * records.
 */
package com.belnorel.app.feature.tools.naming

import kotlinx.serialization.Serializable

/**
 * 起名合成结果的响应 DTO。
 *
 * 注：JSON 字段用 camelCase，kotlinx.serialization 默认按属性名匹配，不需 @SerialName。
 */
@Serializable
data class NamingComposeResponse(
    val version: String,
    val seed: Long,
    val batch: Int,
    val child: Child,
    val scene: NamingComposeScene? = null,
    val opening: Opening,
    val names: List<Name>,
    val copy: Map<String, String>,
    val stats: Stats? = null,
) {
    /**
     * Only surname, gender and dayMaster lack defaults, so those three keys are required when
     * decoding a child.
     */
    @Serializable
    data class Child(
        val surname: String,
        val gender: Int,
        val birthText: String? = null,
        val dayMaster: String,
        val element: String? = null,
        val objectName: String? = null,
        val measure: String? = null,
        val level: String? = null,
        val levelPlain: String? = null,
        val remedyElement: String? = null,
        val remedyPlain: String? = null,
        val headline: String? = null,
        val hourPrecision: String? = null,
        val termName: String? = null,
        val seasonName: String? = null,
        val hourBranch: String? = null,
        val hourLight: String? = null,
        val shengXiao: String? = null,
    )

    /**
     * Both line and sub are required strings with no defaults.
     */
    @Serializable
    data class Opening(
        val line: String,
        val sub: String,
    )

    /**
     * Inside this class, Char means the nested Char type, not kotlin.Char, and detail is read and
     * written through ToolNameDetailSerializer. The id getter has no backing field, so it is not
     * serialized; name "A" with quote id "q1" gives "A-q1".
     */
    @Serializable
    data class Name(
        val name: String,
        val given: String,
        val pinyin: String,
        val tones: List<Int>,
        val kind: String,
        val quote: Quote,
        val plain: String,
        val why: String,
        val tone: String? = null,
        val chars: List<Char>,
        val tags: List<String>,
        val meaning: String? = null,
        val traits: List<String>? = null,
        val kindLabel: String? = null,
        val isWord: Boolean? = null,
        val toneNames: List<String>? = null,
        @Serializable(with = ToolNameDetailSerializer::class)
        val detail: ToolNameDetail,
    ) {
        // 名字与出处 id 组合成唯一键
        val id: String get() = "$name-${quote.id}"
    }

    /**
     * Its id feeds Name.id, so two names with the same text stay distinct when their quotes
     * differ.
     */
    @Serializable
    data class Quote(
        val id: String,
        val lane: String,
        val laneLabel: String,
        val work: String,
        val author: String? = null,
        val text: String,
        val highlight: List<Int>,
    )

    /**
     * The id is the character text itself, so repeated characters share an id.
     */
    @Serializable
    data class Char(
        val ch: String,
        val py: String,
        val el: String,
        val gloss: String,
        val role: String,
        val image: String? = null,
    ) { val id: String get() = ch }

    /**
     * When stats is present, all three counts are required.
     */
    @Serializable
    data class Stats(
        val quoteCount: Int,
        val charCount: Int,
        val candidateCount: Int,
    )
}

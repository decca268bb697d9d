package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

@Serializable
class RelationshipPairBook private constructor(
    private val today: Today,
    private val why: List<Why>,
    private val copy: Map<String, String>,
) {

    @Serializable
    data class Today(
        val date: String,
        val aTone: String, val aToneWord: String, val aWeatherWord: String,
        val bTone: String, val bToneWord: String, val bWeatherWord: String,
        val line: String,
    )

    /**
     * Only text is required; term, chars and pro may be omitted from serialized input and default
     * to null.
     */
    @Serializable
    data class Why(
        val term: String? = null,
        val chars: String? = null,
        val text: String,
        val pro: String? = null,
    ) {
        // Key built from term and chars, with missing parts as empty strings.
        val id: String get() = (term ?: "") + "|" + (chars ?: "")
    }

    /**
     * The fallback is used only when the key is absent from copy; a key mapped to an empty string
     * still wins.
     */
    private fun s(key: String, fallback: String): String = copy[key] ?: fallback

}

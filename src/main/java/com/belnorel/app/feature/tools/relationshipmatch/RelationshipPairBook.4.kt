package com.belnorel.app.feature.tools.relationshipmatch

import kotlinx.serialization.Serializable

@Serializable
class RelationshipPairBook(
    private val head: Head,
    private val copy: Map<String, String>,
) {

    /** Heading of a pair report: tone word, headline, plain summary, sub line and an optional pro line. */
    @Serializable
    data class Head(val toneWord: String, val headline: String, val plain: String, val sub: String, val pro: String? = null)

    /** One text line for a direction and element; [id] joins the two. */
    @Serializable
    data class GiveLine(val direction: String, val element: String, val text: String) {
        /**
         * No separator: "in" + "fire" gives "infire", so different pairs can collide; no backing
         * field, so never serialized.
         */
        val id: String get() = "$direction$element"
    }

}

package com.belnorel.app.feature.biography

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class BiographyDraft(
    val thesis: Thesis,
) {
    @Serializable
    data class Thesis(
        val headline: String,
        val subject: String,
        val setting: String,
        val conflict: String,
        val lesson: String,
        val lessonElement: String,
        val lessonRole: String? = null,
    )

    /**
     * The Kotlin property where_ is read and written under the JSON key "where".
     */
    @Serializable
    data class SupportItem(
        @SerialName("where")
        val where_: String,
        val ch: String,
        val element: String,
        val plain: String,
    ) {
        /**
         * Has no backing field, so it is not serialized; for example, where_ "p" and ch "2" give
         * "p2".
         */
        val id get() = "$where_$ch"
    }
}

/*
 * Fixed set of ask categories, each mapping a raw identifier to a Chinese display title that is
 * used to match card topics.
 */
package com.belnorel.app.feature.ask

enum class AskCategory(val rawValue: String) {
    recommend("recommend"),
    love("love"),
    family("family"),
    work("work"),
    social("social"),
    choice("choice"),
    mood("mood"),
    daily("daily"),
    season("season"),
    classics("classics"),
    practice("practice"),
    ;

    val id: String get() = rawValue

    val title: String
        get() = when (this) {
            recommend -> "推荐"
            love -> "感情"
            family -> "家人"
            work -> "职场"
            social -> "人际"
            choice -> "抉择"
            mood -> "心情"
            daily -> "日常"
            season -> "时令"
            classics -> "国学"
            practice -> "试试"
        }

    /**
     * recommend yields an empty topic string.
     */
    val topic: String get() = if (this == recommend) "" else title

    /**
     * recommend matches every card; other categories match only when their title appears in the
     * card's topics.
     */
    fun contains(card: AskCard): Boolean = this == recommend || title in card.topics
}

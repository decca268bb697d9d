/*
 * Holds the guide content for one solar term, matched by termIndex, with foods and advice text.
 */
package com.belnorel.app.feature.season

// ── 节气智慧内容 ─────────────────────────────────────

data class SeasonTermGuide(
    val termIndex: Int,
    val essence: String,
    val foods: List<Food>,
    val wear: String,
    val move: String,
    val rest: String,
    val classic: String,
) {
    data class Food(val name: String, val how: String) {
        /**
         * Two foods with the same name share an id.
         */
        val id: String get() = name
    }
}

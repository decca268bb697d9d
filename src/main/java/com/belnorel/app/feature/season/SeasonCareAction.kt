/*
 * Holds one care suggestion; its id joins token and title with a pipe, so two actions sharing both
 * get equal ids.
 */
package com.belnorel.app.feature.season

data class SeasonCareAction(
    val token: String,
    val title: String,
    val meta: String,
    val detail: String,
) {
    val id: String get() = "$token|$title"
}

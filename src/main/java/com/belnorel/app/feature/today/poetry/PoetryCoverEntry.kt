/*
 * Immutable value holding a poem's numeric id, title, author, and the two strings first and
 * second.
 */
package com.belnorel.app.feature.today.poetry

data class PoetryCoverEntry(
    val id: Int,
    val title: String,
    val author: String,
    val first: String,
    val second: String,
)

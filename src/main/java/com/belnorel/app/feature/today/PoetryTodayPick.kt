/*
 * Immutable poem pick: two indices, title, two lines, author, cover asset name.
 */
package com.belnorel.app.feature.today

data class PoetryTodayPick(
    val id: Int,
    val allIndex: Int,
    val title: String,
    val firstLine: String,
    val secondLine: String,
    val author: String,
    val coverAssetName: String,
)

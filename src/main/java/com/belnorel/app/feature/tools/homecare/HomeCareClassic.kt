/*
 * Groups a text with its source and a note into one immutable value.
 */
package com.belnorel.app.feature.tools.homecare

data class HomeCareClassic(
    val text: String,
    val source: String,
    val note: String,
)

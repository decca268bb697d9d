/*
 * Phenology line with an active flag; id joins order and title.
 */
package com.belnorel.app.feature.season

data class SeasonPhenology(
    val order: String,
    val title: String,
    val isActive: Boolean,
) {
    val id: String get() = "$order|$title"
}

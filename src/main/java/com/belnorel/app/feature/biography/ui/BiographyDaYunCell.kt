/*
 * Immutable DaYun strip cell; id joins ganZhi and startAge with a hyphen.
 */
package com.belnorel.app.feature.biography.ui

/** 单一大运片。 */
data class BiographyDaYunCell(
    val ganZhi: String,
    val startAge: Int,
    val isCurrent: Boolean,
    val title: String?
) {
    val id: String get() = "$ganZhi-$startAge"
}

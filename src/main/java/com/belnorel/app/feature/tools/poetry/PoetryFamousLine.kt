/*
 * Holds one notable poem line with its explanation and ranking.
 */
package com.belnorel.app.feature.tools.poetry

data class PoetryFamousLine(
    val text: String,
    val explanation: String,
    val isPrimary: Boolean,
    val order: Int,
) {
    val id: Int
        get() = order
}

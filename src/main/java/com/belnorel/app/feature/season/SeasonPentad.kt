/*
 * Holds the display text and scene spec for one pentad, identified by its solar-term index and its
 * position within that term.
 */
package com.belnorel.app.feature.season

/**
 * 七十二候示意的渲染配方。
 */
data class SeasonPentad(
    val termIndex: Int,
    val houIndex: Int,
    val name: String,
    val headline: String,
    val plain: String,
    val classic: String,
    val classicSource: String,
    val note: String,
    val doText: String,
    val why: String,
    val scene: SeasonSceneSpec,
) {
    val id: String get() = "$termIndex-$houIndex"
    /**
     * houIndex must be 0, 1 or 2; any other value makes the list lookup throw.
     */
    val houLabel: String get() = listOf("初候", "二候", "三候")[houIndex]
}

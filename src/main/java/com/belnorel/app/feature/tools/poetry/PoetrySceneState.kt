/*
 * Pairs an entry and chapter with an optional scene, day phase and lunar day.
 */
package com.belnorel.app.feature.tools.poetry

internal data class PoetrySceneState(
    val entryId: Int,
    val chapter: Int,
    val spec: PoetrySceneSpec?,
    val dayPhase: Double,
    val lunarDay: Int,
)

/*
 * Three tabs, each with the Chinese title shown for it.
 */
package com.belnorel.app.feature.tools.poetry

enum class PoetryReadingTabs(
    val title: String,
) {
    Translation(title = "今译"),
    Appreciation(title = "赏析"),
    Author(title = "作者"),
}

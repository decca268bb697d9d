/*
 * Identifies the four lifestyle-page sections that callers can target as anchors.
 */
package com.belnorel.app.feature.season

/**
 * 养生页面各段落的锚点。
 */
enum class SeasonLifestyleAnchor {
    Top,
    Dish,
    Doing,
    Strip,
}

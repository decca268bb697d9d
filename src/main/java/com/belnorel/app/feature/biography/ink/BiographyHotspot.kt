/*
 * Lists the seven hotspot regions that the biography scene can name.
 */
package com.belnorel.app.feature.biography.ink

// 热区

enum class BiographyHotspot {
    Seals, Figure, Weather, Lamps, Remedy, Road, Deer,
}

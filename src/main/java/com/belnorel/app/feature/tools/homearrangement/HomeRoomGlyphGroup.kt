/*
 * Internal enum of twelve glyph groups spanning room, furniture and structural kinds.
 */
package com.belnorel.app.feature.tools.homearrangement

internal enum class HomeRoomGlyphGroup {
    Bed,
    Sofa,
    Dining,
    Kitchen,
    Bath,
    Balcony,
    Door,
    Study,
    Cabinet,
    Stairs,
    Shaft,
    House,
}

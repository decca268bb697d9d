/*
 * Closed set of four variants; Skin carries an active flag, Profile an initial string.
 */
package com.belnorel.app.feature.today

sealed class TodayCornerGlyph {
    data object Meditate : TodayCornerGlyph()
    data class Skin(val active: Boolean) : TodayCornerGlyph()
    data object NewProfile : TodayCornerGlyph()
    data class Profile(val initial: String) : TodayCornerGlyph()
}

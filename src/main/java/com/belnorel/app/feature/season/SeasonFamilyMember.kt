/*
 * Read-only shape of a family member; role label and birth time may be null.
 */
package com.belnorel.app.feature.season

interface SeasonFamilyMember {
    val id: String
    val name: String
    val roleLabel: String?
    val zodiac: String
    val birthTimeText: String?
    val isPreview: Boolean
}

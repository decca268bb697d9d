/*
 * Pairs a name with a Double value; id reuses the name, so entries with duplicate names share an
 * id.
 */
package com.belnorel.app.feature.biography.archive

data class ProfileArchiveElementValue(
    val name: String,
    val value: Double
) {
    val id: String
        get() = name
}

/*
 * Chooses whether headings are measured against magnetic or true north; each case carries the same
 * string as its serialized name and a display title.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class CompassNorthReference(val rawValue: String) {
    @SerialName("magnetic") Magnetic("magnetic"), @SerialName("true") TrueNorth("true");
    val title: String get() = when (this) { Magnetic -> "磁北"; TrueNorth -> "真北" }
}

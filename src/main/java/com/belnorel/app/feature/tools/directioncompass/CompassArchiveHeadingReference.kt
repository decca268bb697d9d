/*
 * Names which north an archived heading is measured from (true, magnetic, floor plan or
 * estimated), with serial keys and Chinese titles.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class CompassArchiveHeadingReference {
    /**
     * The serial key "true" is a string here, not a boolean.
     */
    @SerialName("true") TrueNorth,
    @SerialName("magnetic") Magnetic,
    @SerialName("plan") Plan,
    @SerialName("estimated") Estimated,
    ;

    val title: String
        get() = when (this) {
            TrueNorth -> "真北"
            Magnetic -> "磁北"
            Plan -> "户型图北向"
            Estimated -> "人工估测"
        }
}

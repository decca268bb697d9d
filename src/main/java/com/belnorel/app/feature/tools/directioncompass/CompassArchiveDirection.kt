/*
 * Lists the eight compass points plus center and unknown, each serialized under a lower-case key
 * and shown with a short Chinese label.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class CompassArchiveDirection {
    @SerialName("north") North,
    @SerialName("northeast") Northeast,
    @SerialName("east") East,
    @SerialName("southeast") Southeast,
    @SerialName("south") South,
    @SerialName("southwest") Southwest,
    @SerialName("west") West,
    @SerialName("northwest") Northwest,
    @SerialName("center") Center,
    @SerialName("unknown") Unknown,
    ;

    /**
     * The when covers every entry without an else, so any new entry needs a label here.
     */
    val shortTitle: String
        get() = when (this) {
            North -> "北"
            Northeast -> "东北"
            East -> "东"
            Southeast -> "东南"
            South -> "南"
            Southwest -> "西南"
            West -> "西"
            Northwest -> "西北"
            Center -> "中"
            Unknown -> "未定"
        }
}

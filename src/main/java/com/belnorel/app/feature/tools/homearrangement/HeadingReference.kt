/*
 * Lists the north references a heading can use; each is serialized by kotlinx.serialization under
 * its raw string and shown with a Chinese title.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class HeadingReference(val rawValue: String) {
    /**
     * The Kotlin name trueNorth differs from its raw and serial value "true".
     */
    @SerialName("true") trueNorth("true"),
    @SerialName("magnetic") magnetic("magnetic"),
    @SerialName("plan") plan("plan"),
    @SerialName("estimated") estimated("estimated");

    /** `id` 即 rawValue */
    val id: String get() = rawValue

    val title: String get() = when (this) {
        trueNorth -> "真北"
        magnetic -> "磁北"
        plan -> "户型图北向"
        estimated -> "人工估测"
    }

    companion object {
        /** 按 rawValue 逆查，找不到返回 null */
        fun fromRawValue(raw: String): HeadingReference? = entries.firstOrNull { it.rawValue == raw }
    }
}

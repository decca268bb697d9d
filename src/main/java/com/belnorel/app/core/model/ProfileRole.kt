/*
 * Lists the roles a profile can hold, each pairing a serialized string with a display label;
 * fromRawValue maps strings back.
 */
package com.belnorel.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ProfileRole(val rawValue: String) {
    @SerialName("self") me("self"),
    father("father"),
    mother("mother"),
    spouse("spouse"),
    child("child"),
    sibling("sibling"),
    friend("friend"),
    other("other");

    val label: String
        get() = when (this) {
            me -> "自己"
            father -> "父亲"
            mother -> "母亲"
            spouse -> "伴侣"
            child -> "子女"
            sibling -> "兄妹"
            friend -> "朋友"
            other -> "其他"
        }

    companion object {
        /**
         * Exact, case-sensitive match; unknown input such as "Self" returns null.
         */
        fun fromRawValue(raw: String): ProfileRole? = entries.firstOrNull { it.rawValue == raw }
    }
}

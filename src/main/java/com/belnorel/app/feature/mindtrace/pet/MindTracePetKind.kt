/*
 * Lists the pet species, each carrying a stored raw string and a fixed Chinese display name.
 */
package com.belnorel.app.feature.mindtrace.pet

enum class MindTracePetKind(val rawValue: String) {
    egg("egg"),
    dog("dog"),
    cat("cat"),
    bear("bear");

    val displayName: String
        get() = when (this) {
            egg -> "蛋蛋"
            dog -> "小柴"
            cat -> "小狸"
            bear -> "小云"
        }

    val previewTitle: String get() = displayName

    companion object {
        val allCases: List<MindTracePetKind> get() = entries
        /**
         * Matching is exact, so a string matching no rawValue gives null.
         */
        fun fromRawValue(raw: String): MindTracePetKind? = entries.firstOrNull { it.rawValue == raw }
    }
}

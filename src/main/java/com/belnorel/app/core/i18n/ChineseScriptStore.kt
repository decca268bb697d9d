/*
 * Holds the persisted script choice as Compose state and derives whether Traditional is currently
 * in effect. `select` updates the state, writes or clears the stored key, and then calls back when
 * the result is Traditional. The companion keeps a shared instance, which is backed by in-memory
 * preferences until replaced. It also derives the system default from language tags.
 */
package com.belnorel.app.core.i18n

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.prefs.AppPreferences
import java.util.Locale

/**
 * Persisted Settings policy. System policy follows the usual product default
 * for mainland/Singapore/unknown => Simplified, and Hong Kong/Macau/Taiwan =>
 * Traditional.
 */
open class ChineseScriptStore(
    private val preferences: AppPreferences,
    val systemPrefersTraditional: Boolean = false,
    private val onTraditionalSelected: () -> Unit = {},
) {
    // A missing or unrecognised stored value falls back to System. Compose state lets readers of
    // `preference` recompose when it changes.
    var preference: ChineseScriptPreference by mutableStateOf(
        ChineseScriptPreference.fromRaw(preferences.string(STORAGE_KEY))
            ?: ChineseScriptPreference.System,
    )
        private set

    val isTraditional: Boolean
        get() = when (preference) {
            ChineseScriptPreference.System -> systemPrefersTraditional
            ChineseScriptPreference.Simplified -> false
            ChineseScriptPreference.Traditional -> true
        }

    open fun select(newValue: ChineseScriptPreference) {
        if (newValue == preference) return
        preference = newValue
        if (newValue == ChineseScriptPreference.System) {
            // System is stored as the absence of the key, so reading it back gives null from
            // `fromRaw` and then System.
            preferences.remove(STORAGE_KEY)
        } else {
            preferences.setString(STORAGE_KEY, newValue.raw)
        }
        // The callback runs whenever the new effective result is Traditional. This includes
        // choosing System when the system prefers Traditional.
        if (isTraditional) onTraditionalSelected()
    }

    companion object {
        const val STORAGE_KEY = "app.chineseScriptPreference"

        @Volatile
        var shared: ChineseScriptStore = ChineseScriptStore(AppPreferences.inMemory())
            internal set

        /**
         * The first zh/yue language tag decides; [regionCode] is only used
         * when no Chinese language is preferred.
         */
        fun resolveSystemPrefersTraditional(
            preferredLanguages: List<String>,
            regionCode: String?,
        ): Boolean {
            for (raw in preferredLanguages) {
                // Tags are lowercased and underscores are normalised, so "zh_HK" becomes [zh, hk]
                // and "zh-Hant-TW" becomes [zh, hant, tw].
                val parts = raw.lowercase(Locale.ROOT).replace('_', '-').split('-').filter(String::isNotEmpty)
                val language = parts.firstOrNull()
                if (language == "zh" || language == "yue") {
                    if ("hant" in parts) return true
                    if ("hans" in parts) return false
                    // Cantonese defaults to Traditional unless a cn part is present: "yue" gives
                    // true and "yue-CN" gives false. A plain "zh" reaches the next line and gives
                    // false.
                    if (language == "yue") return "cn" !in parts
                    return parts.any { it == "hk" || it == "tw" || it == "mo" }
                }
            }
            // This is reached only when no zh or yue tag exists; a null region gives false.
            return regionCode?.uppercase(Locale.ROOT) in setOf("HK", "MO", "TW")
        }
    }
}

/*
 * Saves, reads and clears a single UserSession as a JSON string under one fixed preferences key.
 */
package com.belnorel.app.core.session

import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.prefs.AppPreferences

/**
 * 会话持久化：以 JSON 形式存入 AppPreferences。
 */
object AppSessionStore {
    const val storageKey = "youlu.user.session"

    fun persist(session: UserSession) {
        val data = try {
            AppJson.encoder.encodeToString(UserSession.serializer(), session)
        } catch (_: Exception) {
            // If encoding fails, nothing is written and any previously stored session stays in
            // place.
            return
        }
        AppPreferences.shared.setString(storageKey, data)
    }

    fun load(): UserSession? {
        val data = AppPreferences.shared.string(storageKey) ?: return null
        return try {
            AppJson.decoder.decodeFromString(UserSession.serializer(), data)
        } catch (_: Exception) {
            // Corrupt or incompatible JSON returns null, the same result as having no saved
            // session.
            null
        }
    }

    fun remove() {
        AppPreferences.shared.remove(storageKey)
    }
}

/*
 * Holds the key-value store for today settings, starting with app preferences; only install
 * replaces it.
 */
package com.belnorel.app.feature.today.support

import android.content.Context
import com.belnorel.app.shared.AppPreferencesKeyValueStore
import com.belnorel.app.shared.KeyValueStore
import com.belnorel.app.shared.SharedPreferencesKeyValueStore

object TodayDefaults {
    @Volatile
    var store: KeyValueStore = AppPreferencesKeyValueStore
        private set

    fun install(newStore: KeyValueStore) {
        store = newStore
    }

    fun install(context: Context) {
        // Swaps in a SharedPreferencesKeyValueStore built from the context with the name
        // today_defaults.
        store = SharedPreferencesKeyValueStore(context, "today_defaults")
    }
}

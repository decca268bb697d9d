/*
 * Holds the process-wide store: in memory until install() switches it to
 * AppPreferencesKeyValueStore.
 */
package com.belnorel.app.shared

object SharedKeyValueStores {
    @Volatile
    var default: KeyValueStore = InMemoryKeyValueStore()

    fun install() {
        default = AppPreferencesKeyValueStore
    }
}

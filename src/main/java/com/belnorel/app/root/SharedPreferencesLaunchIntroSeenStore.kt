/*
 * Keeps the launch-intro seen flag as one boolean in a private SharedPreferences file, and reads
 * false until something is stored.
 */
package com.belnorel.app.root

import android.content.Context
import android.content.SharedPreferences

/**
 * Stores whether the app launch intro has been seen.
 */
class SharedPreferencesLaunchIntroSeenStore(context: Context) : LaunchIntroSeenStore {
    private val prefs = context.applicationContext.getSharedPreferences("youlu_user_defaults", Context.MODE_PRIVATE)

    override var seen: Boolean
        get() = prefs.getBoolean(KEY, false)
        set(value) {
            // apply() writes to disk asynchronously, so the setter returns before the value is
            // saved.
            prefs.edit().putBoolean(KEY, value).apply()
        }

    private companion object {
        const val KEY = "launch.intro.seen"
    }
}

/*
 * Keeps whether the launch intro was seen as one boolean, read from and written to shared
 * preferences on every access.
 */
package com.belnorel.app.core.memory

import com.belnorel.app.core.prefs.AppPreferences

/**
 * 首次启动欢迎介绍是否已看过。
 * 只是一个跨启动的布尔，落 [AppPreferences]。
 */
internal object LaunchIntroMemory {
    private const val key = "launch.intro.seen"

    var seen: Boolean
        get() = AppPreferences.shared.bool(key)
        set(value) = AppPreferences.shared.setBool(key, value)
}

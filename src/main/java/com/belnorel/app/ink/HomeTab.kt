/*
 * Lists the home screen tabs; each tab has a display label in rawValue and an icon name from
 * symbolName.
 */
package com.belnorel.app.ink

enum class HomeTab(val rawValue: String) {
    Today("今日"),
    Season("岁时"),
    Ask("元气"),
    MindTrace("心迹"),
    Profile("我的");

    val symbolName: String
        get() = when (this) {
            Today -> "sun.horizon"
            Season -> "leaf"
            Ask -> "bubble.left"
            MindTrace -> "heart"
            Profile -> "person"
        }
}

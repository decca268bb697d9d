package com.belnorel.app.shared

import androidx.compose.ui.graphics.Color

/** A profile as the shared top-bar switcher shows it. */
interface TopBarProfile {
    val id: String
    val name: String
    val isPreview: Boolean
}

/** The profiles a tab offers in its top bar, their text colours, and how one is selected. */
interface TopBarProfileSession {
    val profiles: List<TopBarProfile>
    fun environmentTextColor(profile: TopBarProfile): Color
    fun selectProfile(profile: TopBarProfile)
}

/*
 * Names the five ink dock tabs, gives each one a wash colour and maps each HomeTab to its kind.
 */
package com.belnorel.app.ink

import androidx.compose.ui.graphics.Color
import com.belnorel.app.design.hex

enum class InkDockTabKind {
    Today, Season, Ask, MindTrace, Profile;

    /**
     * There is no else branch, so a new kind will not compile until it gets a colour here and
     * cases in InkDockTabArt.
     */
    val washColor: Color get() = when (this) {
        Today -> hex("E9B560")
        Season -> hex("93BC9C")
        Ask -> hex("8DB6B0")
        MindTrace -> hex("E6958A")
        Profile -> hex("9DB0C8")
    }

    companion object {
        fun of(tab: HomeTab): InkDockTabKind = when (tab) {
            HomeTab.Today -> Today
            HomeTab.Season -> Season
            HomeTab.Ask -> Ask
            HomeTab.MindTrace -> MindTrace
            HomeTab.Profile -> Profile
        }
    }
}

/*
 * Checks how the Chinese script is chosen. The first test installs ChineseScript under a zh-HK
 * configuration and follows text through the app's Text composable, a protected name and a switch
 * to Simplified. The second calls the system-preference resolver directly with language lists and
 * regions.
 */
package com.belnorel.app.core

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.ChineseScriptPreference
import com.belnorel.app.core.i18n.ChineseScriptStore
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.prefs.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's text in Traditional script on a system that prefers it (zh-HK), through the shipped tables. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChineseScriptTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    @Config(qualifiers = "zh-rHK")
    fun hongKongSystemShowsTraditionalUntilSimplifiedIsChosen() {
        // The in-memory preferences hold no stored choice, so the system locale decides the
        // script.
        ChineseScript.install(ApplicationProvider.getApplicationContext(), AppPreferences.inMemory())
        assertTrue(ChineseScript.isTraditional)
        compose.setContent { Text("头发") }
        compose.onNodeWithText("頭髮").assertExists()
        // A protected name keeps its characters while the text around it converts.
        ChineseScript.registerProtectedNames(listOf("张发"))
        assertEquals("张发的頭髮", ChineseScript.display("张发的头发"))

        ChineseScriptStore.shared.select(ChineseScriptPreference.Simplified)
        assertFalse(ChineseScript.isTraditional)
        // Selecting Simplified recomposes the same Text, which now shows its source characters.
        compose.onNodeWithText("头发").assertExists()
    }

    @Test
    fun systemPreferenceFollowsTheFirstChineseLanguageThenTheRegion() {
        val resolve = ChineseScriptStore.Companion::resolveSystemPrefersTraditional
        // The first Chinese tag decides over the region: Hant under CN gives true and Hans under
        // HK gives false. en-US is skipped before zh-TW. Bare yue counts as Traditional but yue-CN
        // does not. With no Chinese tag the region decides, and lowercase mo counts.
        assertTrue(resolve(listOf("zh-Hant-CN"), null))
        assertFalse(resolve(listOf("zh-Hans-HK"), "HK"))
        assertTrue(resolve(listOf("en-US", "zh-TW"), null))
        assertTrue(resolve(listOf("yue"), null))
        assertFalse(resolve(listOf("yue-CN"), null))
        assertTrue(resolve(listOf("en-US"), "mo"))
        assertFalse(resolve(listOf("en-US"), null))
    }
}

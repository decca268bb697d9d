package com.belnorel.app.feature.profile

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.stepUntil
import com.belnorel.app.feature.profile.createprofile.CreateProfileQuickEntry
import com.belnorel.app.feature.profile.createprofile.CreateProfileQuickEnv
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** R6: the quick create page posts the form to POST /profiles with the request's field names. */
@RunWith(RobolectricTestRunner::class)
class CreateProfileTest {
    @get:Rule
    val rule = createComposeRule()
    private val standIn = ProfileStandIn()
    private lateinit var session: AppSession

    @Before
    fun setUp() {
        // The returned session has already finished bootstrap against the loopback server.
        session = standIn.start()
    }

    @After
    fun tearDown() = standIn.stop()

    /** The ink scenes animate forever, so the frame clock is driven by hand until [done] holds. */
    private fun until(done: () -> Boolean) = stepUntil({ "timed out" }, { rule.mainClock.advanceTimeBy(100); Thread.sleep(5) }, done)

    @Test
    fun createPostsTheFormAndFinishes() {
        var created = false
        // Must be off before setContent: with the endless animations, automatic advancing would
        // never idle.
        rule.mainClock.autoAdvance = false
        rule.setContent {
            CompositionLocalProvider(LocalAppSession provides session) {
                // The last callback runs when creation finishes; until waits on it.
                CreateProfileQuickEntry(CreateProfileQuickEnv("小满", false, {}, {}, { created = true }))
            }
        }
        // A second of frames so the button is composed before the click.
        rule.mainClock.advanceTimeBy(1_000)
        rule.onAllNodesWithText("创建档案", useUnmergedTree = true).onFirst().performClick()
        until { created }

        // single() also checks that exactly one POST /profiles was sent.
        val body = Json.parseToJsonElement(standIn.bodies("POST", "/profiles").single()).jsonObject
        assertEquals("小满", body["name"]!!.jsonPrimitive.content)
        // The test never picks a place, so these are the values the form sends when left as it is.
        assertEquals("北京", body["provinceName"]!!.jsonPrimitive.content)
        assertEquals("东城区", body["cityName"]!!.jsonPrimitive.content)
        assertEquals("self", body["role"]!!.jsonPrimitive.content)
        // True solar time is on by default, so the converted time travels with the clock time.
        assertTrue(body["useTrueSolarTime"]!!.jsonPrimitive.boolean)
        assertTrue(body["trueSolarTime"]!!.jsonPrimitive.content.startsWith("1990-05-10 11:"))
        assertEquals(1, session.profiles.value.size)
    }
}

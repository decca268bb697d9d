package com.belnorel.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import kotlinx.serialization.json.jsonPrimitive
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Job A5 from the real MainActivity. A class of its own: AnalyticsLifecycle attaches once a
 * process, to the first Application, and Robolectric makes a new Application for each test of a
 * class in the same process.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityAnalyticsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun analyticsEventsAreUploadedInABatchWhenTheAppGoesToTheBackground() {
        val app = MainActivityDriver(rule)
        app.home()
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        app.waitFor("app_background in an event batch") {
            standIn.server.trackedEvents.any { it["eventName"]?.jsonPrimitive?.content == "app_background" }
        }
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInRule()
    }
}

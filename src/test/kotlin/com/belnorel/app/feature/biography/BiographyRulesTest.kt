package com.belnorel.app.feature.biography

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Rules the intake's request rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BiographyRulesTest {
    /** True solar time travels only with an exact time or a shichen; a block or no hour sends the clock time alone. */
    @Test
    fun trueSolarTimeOnlyForATimedHour() {
        val state = BiographyIntakeState("阿宁", LocalDate.of(2024, 6, 1))
        state.hour = IntakeHour.Block(1)
        state.makeRequest().let {
            assertFalse(it.useTrueSolarTime)
            assertNull(it.trueSolarTime)
        }
        state.hour = IntakeHour.Exact(8, 30)
        state.makeRequest().let {
            assertTrue(it.useTrueSolarTime)
            assertNotNull(it.trueSolarTime)
            assertEquals("exact", it.birthHourPrecision)
        }
        state.useTrueSolarTime = false
        assertFalse(state.makeRequest().useTrueSolarTime)
    }

    /** Step 0 needs a role and, for anyone but oneself, a name; the place step needs a city and no creation running. */
    @Test
    fun stepGates() {
        val state = BiographyIntakeState("", LocalDate.of(2024, 6, 1))
        assertFalse(state.canAdvance(false))
        state.role = com.belnorel.app.core.model.ProfileRole.father
        assertFalse(state.canAdvance(false))
        state.role = com.belnorel.app.core.model.ProfileRole.me
        assertTrue(state.canAdvance(false))
        state.step = 3
        assertFalse(state.canAdvance(true))
        state.city = ""
        assertFalse(state.canAdvance(false))
    }
}

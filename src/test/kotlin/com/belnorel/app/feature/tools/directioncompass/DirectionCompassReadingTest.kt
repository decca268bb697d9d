/*
 * Drives CompassHeadingService and DirectionCompassViewModel from a CompassSensorPlatform the test
 * feeds by hand, with preferences kept in memory. Each feed moves the fake uptime clock forward
 * and then calls the registered listener, so both time and readings are set by the test. One test
 * runs start, steady readings, lock, note and save, then reloads the store to read the record
 * back. The other checks smoothing across north, the dropping of readings that come too soon, the
 * calibration status and the unavailable case.
 */
package com.belnorel.app.feature.tools.directioncompass

import android.app.Application
import com.belnorel.app.core.prefs.AppPreferences
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** X2: sensor headings are smoothed, a steady heading can be locked, and the reading is saved. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DirectionCompassReadingTest {
    /** Sensor source driven by the test: the service reads only these calls. */
    private class Sensors : CompassSensorPlatform {
        /**
         * feed dereferences this with !!, so it may only be called after the service has set a
         * listener, that is after start.
         */
        override var listener: CompassSensorPlatform.Listener? = null
        override val authorization = CompassLocationAuthorization.NotDetermined
        /**
         * Returned by uptimeSeconds. It starts at 1.0 and moves only when feed adds its after
         * value.
         */
        var clock = 1.0
        /**
         * Lets the test see that startHeading turns updates on and that locking turns them off
         * again.
         */
        var headingOn = false
        override fun headingAvailable() = true
        override fun locationServicesEnabled() = false
        override fun requestLocationAuthorization() = Unit
        override fun startHeadingUpdates() { headingOn = true }
        override fun stopHeadingUpdates() { headingOn = false }
        override fun requestLocation() = Unit
        override fun stopLocationUpdates() = Unit
        override fun accelerometerAvailable() = false
        override fun startAccelerometer() = Unit
        override fun stopAccelerometer() = Unit
        override fun uptimeSeconds() = clock

        /**
         * The default spacing of 0.1 s is accepted by the service, unlike the 0.01 s feed in the
         * second test. The second heading argument is always null here.
         */
        fun feed(heading: Double, accuracy: Double = 5.0, after: Double = 0.1) {
            clock += after
            listener!!.onHeading(heading, null, accuracy)
        }
    }

    /**
     * One in-memory store is shared by the store that saves and the fresh store that loads.
     * Reading the record back through a new store shows it was written to preferences.
     */
    private val prefs = AppPreferences.inMemory()

    @Test
    fun steadyHeadingLocksAndIsSaved() {
        val sensors = Sensors()
        val model = DirectionCompassViewModel(
            date = Instant.parse("2026-03-10T02:00:00Z"),
            headingService = CompassHeadingService(platform = sensors),
            measurementStore = CompassLocalMeasurementStore(preferences = prefs),
        )
        model.startHeading()
        assertTrue(sensors.headingOn)
        // Six readings at 90° with accuracy 5, spaced 0.1 s apart, are enough here for
        // canLockMeasurement to hold.
        repeat(6) { sensors.feed(90.0) }

        assertTrue(model.canLockMeasurement)
        assertTrue(model.lockCurrentHeading())
        assertFalse(sensors.headingOn)
        model.note = "大门"
        assertTrue(model.saveLockedMeasurement())
        // A second save of the same locked reading is refused, so the store holds one record,
        // which single() then checks.
        assertFalse(model.saveLockedMeasurement())

        val saved = CompassLocalMeasurementStore(preferences = prefs).load().single()
        assertEquals(90.0, saved.heading, 0.0)
        assertEquals("大门", saved.note)
    }

    @Test
    fun smoothingFollowsShortArcAndDropsFastOrBadReadings() {
        val sensors = Sensors()
        val service = CompassHeadingService(platform = sensors)
        service.start()
        sensors.feed(350.0)
        sensors.feed(10.0)
        // 350° → 10° is +20° the short way; 0.28 of it gives 355.6°.
        assertEquals(355.6, service.snapshot.heading!!, 1e-9)
        // A reading 10 ms after the last accepted one is dropped.
        sensors.feed(180.0, after = 0.01)
        // The heading is unchanged, so the 180° reading was discarded rather than blended in.
        assertEquals(355.6, service.snapshot.heading!!, 1e-9)
        // Poor accuracy still updates but asks for calibration; a negative heading marks it unavailable.
        sensors.feed(10.0, accuracy = 40.0)
        assertEquals(CompassHeadingStatus.NeedsCalibration, service.snapshot.status)
        sensors.feed(-1.0)
        // After a negative heading, the service reports the heading as neither available nor
        // stable.
        assertFalse(service.snapshot.isAvailable)
        assertFalse(service.isHeadingStable)
    }
}

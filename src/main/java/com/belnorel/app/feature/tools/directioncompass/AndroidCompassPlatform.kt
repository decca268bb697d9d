/*
 * Adapts Android sensor and location services to one listener: rotation-vector events become a
 * magnetic heading, an accuracy in degrees and, once a declination is known, a true heading, while
 * accelerometer samples are passed on raw. requestLocation stores a declination from a last-known
 * fix or a one-shot request, and stopLocationUpdates clears it, so true heading appears and
 * disappears with those calls. Authorization combines the coarse-location runtime permission with
 * a stored flag that onAuthorizationResult sets. Hosts should therefore call onAuthorizationResult
 * after the system dialog answers.
 */
package com.belnorel.app.feature.tools.directioncompass

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Looper
import android.os.SystemClock
import com.belnorel.app.core.prefs.AppPreferences

/**
 * Android backend for [CompassSensorPlatform]: heading from the rotation vector sensor, true
 * heading through the geomagnetic declination at a known location, and raw accelerometer samples.
 */
class AndroidCompassPlatform(context: Context) : CompassSensorPlatform {

    /**
     * Receives every heading, acceleration, failure and authorization callback; while it is null,
     * events are dropped.
     */
    override var listener: CompassSensorPlatform.Listener? = null

    /** Set by the UI to launch the location permission request. */
    var onRequestLocationAuthorization: (() -> Unit)? = null

    /** Called after the host's permission result, so new authorization is reported immediately. */
    fun onAuthorizationResult(granted: Boolean) {
        // The flag is written before the listener is told, so a listener that reads authorization
        // again sees Denied rather than NotDetermined when the permission was refused.
        AppPreferences.shared.setBool(PERMISSION_REQUESTED_KEY, true)
        listener?.onAuthorizationChanged()
    }

    private val appContext = context.applicationContext
    private val sensorManager = appContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    /**
     * Resolved on first use; stays null when there is no SensorManager or neither rotation-vector
     * type exists, which makes headingAvailable false.
     */
    private val headingSensor: Sensor? by lazy {
        val sm = sensorManager ?: return@lazy null
        // Rotation vector first, the geomagnetic rotation vector as fallback.
        sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
            ?: sm.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR)
    }
    private val accelerometer: Sensor? by lazy { sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) }

    /**
     * Scratch buffers that are overwritten by every heading event, so their contents only hold for
     * the current callback.
     */
    private val rotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)
    /**
     * Declination in degrees (east positive) from the latest location; null until a fix arrives,
     * and trueHeading is null meanwhile.
     */
    private var declination: Double? = null

    private val headingListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
            SensorManager.getOrientation(rotationMatrix, orientation)
            // orientation[0] is the azimuth in radians from -π to π; shifting negatives by 360
            // gives 0 to 360, e.g. -90° becomes 270°.
            val magnetic = Math.toDegrees(orientation[0].toDouble()).let { if (it < 0) it + 360 else it }
            val accuracy = accuracyDegrees(event)
            // Example: magnetic 355 plus declination 10 gives 365, which becomes 5; magnetic 2
            // plus declination -5 gives -3, which becomes 357.
            val trueHeading = declination?.let {
                val value = magnetic + it
                if (value < 0) value + 360 else value % 360
            }
            listener?.onHeading(magnetic, trueHeading, accuracy)
        }
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
    }

    private val accelerometerListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // Raw device-frame acceleration.
            listener?.onAcceleration(event.values[0].toDouble(), event.values[1].toDouble(), event.values[2].toDouble())
        }
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
    }

    private fun accuracyDegrees(event: SensorEvent): Double {
        // -1.0 marks an unreliable reading and takes precedence over any estimate in the event
        // values.
        if (event.accuracy == SensorManager.SENSOR_STATUS_NO_CONTACT) return -1.0
        // Rotation-vector event values[4], when the device provides it, is the estimated heading
        // accuracy in radians; the thresholds below are used only when there is no estimate.
        if (event.values.size >= 5) {
            val radians = event.values[4].toDouble()
            // Example: an estimate of 0.1 rad gives about 5.7°; a non-positive value falls through
            // to the status table.
            if (radians > 0) return Math.toDegrees(radians).coerceAtMost(180.0)
        }
        return when (event.accuracy) {
            SensorManager.SENSOR_STATUS_ACCURACY_HIGH -> 8.0
            SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM -> 15.0
            SensorManager.SENSOR_STATUS_ACCURACY_LOW -> 30.0
            else -> 45.0
        }
    }

    override fun headingAvailable(): Boolean = sensorManager != null && headingSensor != null

    /**
     * A provider query that throws counts as location services being off.
     */
    override fun locationServicesEnabled(): Boolean = try {
        val manager = locationManager
        manager != null && (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
    } catch (_: Exception) {
        false
    }

    override val authorization: CompassLocationAuthorization
        get() = when {
            appContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED -> CompassLocationAuthorization.Authorized
            !AppPreferences.shared.bool(PERMISSION_REQUESTED_KEY) ->
                CompassLocationAuthorization.NotDetermined
            // Once a request has been answered, a missing permission counts as denied.
            else -> CompassLocationAuthorization.Denied
        }

    override fun requestLocationAuthorization() {
        onRequestLocationAuthorization?.invoke()
    }

    @Suppress("MissingPermission")
    override fun requestLocation() {
        // Without a LocationManager no fix is possible, so the request fails immediately.
        val manager = locationManager ?: run {
            listener?.onFailure(CompassSensorFailure.Other)
            return
        }
        // Drops any earlier request so that only one is in flight and a late answer to it cannot
        // overwrite the new result.
        cancelPendingLocation()
        try {
            val lastKnown = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                ?: manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
            // A cached fix is used without a fresh request and without a listener callback; the
            // next heading event then carries a true heading.
            if (lastKnown != null) {
                declination = declinationAt(lastKnown)
                return
            }
            // Network is preferred over GPS, and the request fails when neither is enabled.
            val provider = when {
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                manager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                else -> {
                    listener?.onFailure(CompassSensorFailure.Other)
                    return
                }
            }
            // API 30 and later use getCurrentLocation with a cancellation signal; older releases
            // use the deprecated single-update listener, and both paths end in deliver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val cancellation = CancellationSignal()
                locationCancellation = cancellation
                manager.getCurrentLocation(provider, cancellation, appContext.mainExecutor) { location ->
                    locationCancellation = null
                    deliver(location)
                }
            } else {
                @Suppress("DEPRECATION")
                val singleUpdateListener = object : LocationListener {
                    @Deprecated("Deprecated in Java")
                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
                    override fun onProviderEnabled(provider: String) = Unit
                    override fun onProviderDisabled(provider: String) = Unit
                    override fun onLocationChanged(location: Location) {
                        // Cleared first so that cancelPendingLocation does not try to remove a
                        // listener that has already fired.
                        this@AndroidCompassPlatform.singleUpdateListener = null
                        deliver(location)
                    }
                }
                this.singleUpdateListener = singleUpdateListener
                manager.requestSingleUpdate(provider, singleUpdateListener, Looper.getMainLooper())
            }
        } catch (_: SecurityException) {
            // Thrown when the location permission is missing, and reported as Denied rather than
            // Other.
            listener?.onFailure(CompassSensorFailure.Denied)
        }
    }

    private var locationCancellation: CancellationSignal? = null
    private var singleUpdateListener: LocationListener? = null

    /**
     * getCurrentLocation can answer with null, which is reported as a failure; a real fix only
     * updates the declination.
     */
    private fun deliver(location: Location?) {
        if (location == null) {
            listener?.onFailure(CompassSensorFailure.Other)
        } else {
            declination = declinationAt(location)
        }
    }

    private fun cancelPendingLocation() {
        locationCancellation?.cancel()
        locationCancellation = null
        singleUpdateListener?.let { locationManager?.removeUpdates(it) }
        singleUpdateListener = null
    }

    /**
     * Uses the fix's position and the current wall-clock time, so the value depends on both where
     * and when the fix is used.
     */
    private fun declinationAt(location: Location): Double =
        GeomagneticField(
            location.latitude.toFloat(),
            location.longitude.toFloat(),
            location.altitude.toFloat(),
            System.currentTimeMillis(),
        ).declination.toDouble()

    override fun startHeadingUpdates() {
        val sensor = headingSensor ?: return
        val manager = sensorManager ?: return
        // Unregistering first means a repeated start leaves a single registration instead of
        // delivering duplicate events.
        manager.unregisterListener(headingListener)
        // A refused registration is the only heading failure raised here; a missing sensor or
        // manager returns silently.
        if (!manager.registerListener(headingListener, sensor, SensorManager.SENSOR_DELAY_GAME)) {
            listener?.onFailure(CompassSensorFailure.HeadingFailure)
        }
    }

    override fun stopHeadingUpdates() {
        sensorManager?.unregisterListener(headingListener)
    }

    override fun stopLocationUpdates() {
        cancelPendingLocation()
        // After this, heading events report only a magnetic heading until requestLocation succeeds
        // again.
        declination = null
    }

    override fun accelerometerAvailable(): Boolean = sensorManager != null && accelerometer != null

    override fun startAccelerometer() {
        val sensor = accelerometer ?: return
        val manager = sensorManager ?: return
        manager.unregisterListener(accelerometerListener)
        // 50 ms sampling period (20 Hz).
        manager.registerListener(accelerometerListener, sensor, 50_000)
    }

    override fun stopAccelerometer() {
        sensorManager?.unregisterListener(accelerometerListener)
    }

    /**
     * Milliseconds since boot, including deep sleep, converted to seconds; it is not affected by
     * wall-clock changes.
     */
    override fun uptimeSeconds(): Double = SystemClock.elapsedRealtime() / 1000.0

    private companion object {
        /**
         * Stored in AppPreferences and never reset in this class, so after the first answer a
         * missing permission stays Denied.
         */
        const val PERMISSION_REQUESTED_KEY = "direction_compass.location_permission_requested"
    }
}

/*
 * Turns heading and accelerometer callbacks from a CompassSensorPlatform into Compose-observable
 * state: a heading snapshot, a level reading, a stability flag and an accumulating dial rotation.
 * The service registers itself as the platform listener when constructed, start() and stop()
 * bracket a session, and heading and acceleration callbacks are ignored while it is not running.
 * Accepted heading readings are throttled, smoothed toward each new value and checked for
 * stability before a snapshot is published. The snapshot's status and message depend on the
 * requested north reference, the location authorization and the reported accuracy. Requesting true
 * north drives the authorization and location requests, and magnetic heading is shown as a
 * fallback until a usable true heading arrives.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsPermission
import com.belnorel.app.core.analytics.AnalyticsResult
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CompassHeadingService(
    private val platform: CompassSensorPlatform,
    smoothingFactor: Double = 0.28
) : CompassSensorPlatform.Listener {
    var snapshot by mutableStateOf(CompassHeadingSnapshot.idle); private set
    var level by mutableStateOf(CompassLevelSnapshot.unknown); private set
    var isHeadingStable by mutableStateOf(false); private set
    var dialRotation by mutableStateOf(0.0); private set

    /**
     * Clamped to 0..1, so 1.5 becomes 1.0 and no smoothing is applied, while 0.0 would keep the
     * heading at its first reading.
     */
    private val smoothingFactor = min(max(smoothingFactor, 0.0), 1.0)
    /**
     * Null means the next accepted reading is published unblended and resets dialRotation.
     */
    private var smoothedHeading: Double? = null
    private var headingSamples = mutableListOf<Double>()
    private var requestedNorthReference = CompassNorthReference.Magnetic
    private var isRunning = false
    /**
     * Set only when this service itself asked for location authorization, so the analytics report
     * in onAuthorizationChanged fires for that request alone.
     */
    private var isAwaitingLocationAuthorizationReport = false
    /**
     * Zero means no reading has been accepted yet, which lets the first reading through the
     * throttle in update.
     */
    private var lastHeadingUpdateTime = 0.0

    companion object {
        /**
         * 0.048 seconds, so at most about 20 readings per second are processed.
         */
        const val sensorUpdateInterval = 48.0 / 1000.0
        /**
         * Reported accuracy above 25 is treated as needing calibration, both in update and in
         * shouldDisplayHeadingCalibration.
         */
        const val calibrationAccuracyThreshold = 25.0
    }

    init { platform.listener = this }

    /**
     * isRunning is set before the availability check, so a session marked unavailable still counts
     * as running until stop().
     */
    fun start() {
        isRunning = true
        if (!platform.headingAvailable()) {
            publishUnavailable(CompassHeadingStatus.SensorUnavailable, "当前设备不支持航向测量。")
            return
        }
        resetTransientSensorState()
        startLevelUpdates()
        // True north is prepared before heading updates start, so its magnetic fallback snapshot
        // is published before the first reading arrives.
        if (requestedNorthReference == CompassNorthReference.TrueNorth) prepareTrueNorthIfPossible() else snapshot = CompassHeadingSnapshot(null, null, CompassNorthReference.Magnetic, CompassNorthReference.Magnetic, CompassHeadingStatus.Starting, "正在读取设备航向…", false)
        platform.startHeadingUpdates()
    }

    fun stop() {
        isRunning = false
        platform.stopHeadingUpdates()
        platform.stopLocationUpdates()
        platform.stopAccelerometer()
        smoothedHeading = null; headingSamples.clear(); lastHeadingUpdateTime = 0.0; isHeadingStable = false; level = CompassLevelSnapshot.unknown
        // The requested reference is kept in the idle snapshot, so a true-north choice carries
        // over to the next start().
        snapshot = CompassHeadingSnapshot(null, null, CompassNorthReference.Magnetic, requestedNorthReference, CompassHeadingStatus.Idle, null, false)
    }

    private fun resetTransientSensorState() {
        smoothedHeading = null; headingSamples.clear(); lastHeadingUpdateTime = 0.0; isHeadingStable = false; level = CompassLevelSnapshot.unknown
    }

    private fun startLevelUpdates() {
        if (!platform.accelerometerAvailable()) {
            level = CompassLevelSnapshot.unknown
            return
        }
        platform.startAccelerometer()
    }

    /**
     * Level is replaced only when its state changes or tilt moves by at least 2 degrees, so a move
     * from 10 to 11.5 is ignored but 10 to 12 is published.
     */
    override fun onAcceleration(x: Double, y: Double, z: Double) {
        if (!isRunning) return
        val nextLevel = CompassLevelSnapshot.resolve(x, y, z)
        if (nextLevel.state != level.state || kotlin.math.abs(nextLevel.tiltDegrees - level.tiltDegrees) >= 2) level = nextLevel
    }

    /**
     * Clearing smoothedHeading makes the first reading under the new reference start fresh instead
     * of blending with a heading measured against the other north.
     */
    fun selectNorthReference(reference: CompassNorthReference) {
        requestedNorthReference = reference
        smoothedHeading = null
        if (reference == CompassNorthReference.Magnetic) {
            platform.stopLocationUpdates()
            snapshot = CompassHeadingSnapshot(null, null, CompassNorthReference.Magnetic, CompassNorthReference.Magnetic, if (isRunning) CompassHeadingStatus.Starting else CompassHeadingStatus.Idle, if (isRunning) "正在切换到磁北…" else null, false)
            if (isRunning) platform.startHeadingUpdates()
            return
        }
        if (!platform.headingAvailable()) {
            publishUnavailable(CompassHeadingStatus.SensorUnavailable, "当前设备不支持航向测量。")
            return
        }
        prepareTrueNorthIfPossible()
        if (isRunning) platform.startHeadingUpdates()
    }

    /**
     * Every branch publishes a magnetic fallback; only the authorized branch with location
     * services on asks for a location.
     */
    private fun prepareTrueNorthIfPossible() {
        when (platform.authorization) {
            CompassLocationAuthorization.NotDetermined -> {
                publishMagneticFallback(CompassHeadingStatus.AuthorizationRequired, "真北需要使用当前位置校正磁偏角；授权前继续显示磁北。")
                isAwaitingLocationAuthorizationReport = true
                platform.requestLocationAuthorization()
            }
            CompassLocationAuthorization.Authorized -> if (!platform.locationServicesEnabled()) publishMagneticFallback(CompassHeadingStatus.TrueNorthUnavailable, "定位服务未开启，已回退为磁北。") else {
                publishMagneticFallback(CompassHeadingStatus.TrueNorthUnavailable, "正在校正真北，校正完成前显示磁北。")
                platform.requestLocation()
            }
            CompassLocationAuthorization.Denied -> publishMagneticFallback(CompassHeadingStatus.PermissionDenied, "位置权限不可用，已回退为磁北。")
        }
    }

    private fun publishMagneticFallback(status: CompassHeadingStatus, message: String?) {
        // The previous heading is carried over only if it was an available magnetic reading, so a
        // true-north value is never relabelled as magnetic.
        val hasMagneticHeading = snapshot.northReference == CompassNorthReference.Magnetic && snapshot.isAvailable
        snapshot = CompassHeadingSnapshot(
            if (hasMagneticHeading) snapshot.heading else null,
            if (hasMagneticHeading) snapshot.accuracy else null,
            CompassNorthReference.Magnetic,
            CompassNorthReference.TrueNorth,
            status,
            message,
            hasMagneticHeading
        )
    }

    private fun publishUnavailable(status: CompassHeadingStatus, message: String?) {
        smoothedHeading = null
        snapshot = CompassHeadingSnapshot(null, null, CompassNorthReference.Magnetic, requestedNorthReference, status, message, false)
    }

    private fun update(rawHeading: Double, accuracy: Double, actualReference: CompassNorthReference) {
        val current = CompassAngle.normalize(rawHeading)
        val now = platform.uptimeSeconds()
        // Readings closer than sensorUpdateInterval are dropped entirely, e.g. with the last at
        // 10.000 s a reading at 10.030 s is skipped and one at 10.050 s is accepted.
        if (lastHeadingUpdateTime != 0.0 && now - lastHeadingUpdateTime < sensorUpdateInterval) return
        lastHeadingUpdateTime = now
        headingSamples.add(current)
        // Only the newest eight samples are kept for the stability check.
        if (headingSamples.size > 8) headingSamples = headingSamples.subList(headingSamples.size - 8, headingSamples.size).toMutableList()
        // Stable once at least five recent samples lie within 3.2° of the newest one.
        val recentStableHeading = headingSamples.lastOrNull()
        // Needs five to eight samples, every one of them within 3.2 of the newest, so a single
        // outlier clears stability until it leaves the window.
        val nextHeadingStable = headingSamples.size >= 5 && recentStableHeading != null && headingSamples.all { abs(CompassAngle.shortestDelta(recentStableHeading, it)) <= 3.2 }
        if (isHeadingStable != nextHeadingStable) isHeadingStable = nextHeadingStable
        var heading = current
        smoothedHeading?.let { previous ->
            val delta = CompassAngle.shortestDelta(previous, current)
            // The heading moves a smoothingFactor share of the delta; with 0.28 a delta of 10
            // moves it by 2.8.
            heading = CompassAngle.normalize(previous + delta * smoothingFactor)
            // The dial turns by the step actually taken, so dialRotation accumulates and is never
            // normalized.
            dialRotation -= CompassAngle.shortestDelta(previous, heading)
        } ?: run { dialRotation = -heading }
        smoothedHeading = heading
        val needsCalibration = accuracy > calibrationAccuracyThreshold
        // When true north was requested but a magnetic reading is shown, the message explains why
        // from the authorization state; otherwise only calibration decides between
        // NeedsCalibration and Active.
        val explanation = if (requestedNorthReference == CompassNorthReference.TrueNorth && actualReference == CompassNorthReference.Magnetic) {
            when (platform.authorization) {
                CompassLocationAuthorization.NotDetermined -> CompassHeadingStatus.AuthorizationRequired to if (needsCalibration) "真北等待位置授权，当前显示磁北；读数精度较低，请远离磁场干扰并校准。" else "真北等待位置授权，当前显示磁北。"
                CompassLocationAuthorization.Authorized -> CompassHeadingStatus.TrueNorthUnavailable to if (needsCalibration) "真北暂不可用，当前显示磁北；读数精度较低，请远离磁场干扰并校准。" else "真北暂不可用，当前显示磁北。"
                CompassLocationAuthorization.Denied -> CompassHeadingStatus.PermissionDenied to if (needsCalibration) "位置权限不可用，当前显示磁北；读数精度较低，请远离磁场干扰并校准。" else "位置权限不可用，已回退为磁北。"
            }
        } else if (needsCalibration) CompassHeadingStatus.NeedsCalibration to "读数精度较低，请远离磁吸配件、金属和大型电器后校准。" else CompassHeadingStatus.Active to null
        snapshot = CompassHeadingSnapshot(heading, accuracy, actualReference, requestedNorthReference, explanation.first, explanation.second, true)
    }

    override fun onHeading(magneticHeading: Double, trueHeading: Double?, accuracy: Double) {
        if (!isRunning) return
        // Invalid readings keep the last heading but drop accuracy and mark the snapshot
        // unavailable without touching smoothing or samples.
        if (!accuracy.isFinite() || accuracy < 0 || !magneticHeading.isFinite() || magneticHeading < 0) {
            snapshot = CompassHeadingSnapshot(snapshot.heading, null, snapshot.northReference, requestedNorthReference, CompassHeadingStatus.NeedsCalibration, "当前航向读数无效，请远离磁场干扰并重新校准。", false)
            return
        }
        val authorization = platform.authorization
        // The true heading is used only when true north is requested, location is authorized, and
        // the value is finite and non-negative; anything else falls back to the magnetic heading.
        if (requestedNorthReference == CompassNorthReference.TrueNorth && authorization == CompassLocationAuthorization.Authorized && trueHeading != null && trueHeading.isFinite() && trueHeading >= 0) update(trueHeading, accuracy, CompassNorthReference.TrueNorth) else update(magneticHeading, accuracy, CompassNorthReference.Magnetic)
    }

    override fun onAuthorizationChanged() {
        // NotDetermined leaves the flag set, so the grant or denial is reported once when it
        // finally arrives.
        if (isAwaitingLocationAuthorizationReport) when (platform.authorization) {
            CompassLocationAuthorization.Authorized -> { isAwaitingLocationAuthorizationReport = false; Analytics.permission(AnalyticsPermission.locationWhenInUse, AnalyticsResult.granted, "direction_compass") }
            CompassLocationAuthorization.Denied -> { isAwaitingLocationAuthorizationReport = false; Analytics.permission(AnalyticsPermission.locationWhenInUse, AnalyticsResult.denied, "direction_compass") }
            CompassLocationAuthorization.NotDetermined -> Unit
        }
        // A changed authorization re-runs true-north preparation, which republishes the fallback
        // and may request a location.
        if (requestedNorthReference == CompassNorthReference.TrueNorth) {
            prepareTrueNorthIfPossible()
            if (isRunning) platform.startHeadingUpdates()
        }
    }

    override fun onFailure(failure: CompassSensorFailure) {
        // Branch order matters: a denial only falls back when true north is requested, a heading
        // failure always marks the heading unavailable, and other failures are ignored under
        // magnetic north.
        when {
            failure == CompassSensorFailure.Denied && requestedNorthReference == CompassNorthReference.TrueNorth -> publishMagneticFallback(CompassHeadingStatus.PermissionDenied, "位置权限不可用，已回退为磁北。")
            failure == CompassSensorFailure.HeadingFailure -> publishUnavailable(CompassHeadingStatus.Error, "暂时无法读取航向，请换个位置后重试。")
            requestedNorthReference == CompassNorthReference.TrueNorth -> publishMagneticFallback(CompassHeadingStatus.TrueNorthUnavailable, "真北校正暂不可用，已回退为磁北。")
        }
    }

    /**
     * A missing accuracy counts as 0, so no calibration prompt is shown before the first valid
     * reading.
     */
    fun shouldDisplayHeadingCalibration() = isRunning && (snapshot.accuracy ?: 0.0) > calibrationAccuracyThreshold
}

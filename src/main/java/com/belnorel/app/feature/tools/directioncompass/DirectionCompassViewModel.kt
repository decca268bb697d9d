/*
 * Holds the compass page's Compose state. Live readings come from headingService; a reading can be
 * locked into a snapshot that freezes the dial, and a locked snapshot can be saved once to the
 * local measurement store. startHeading and stopHeading record whether the page is active, so
 * unlocking or switching targets restarts the sensor only while the page is shown. Reference data
 * and the house archive load through the repository; without a usable session, reference data
 * keeps its current value and the archive is set to empty.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsEvent
import com.belnorel.app.core.analytics.AnalyticsSanitizer
import com.belnorel.app.core.analytics.AnalyticsValue
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.core.util.graphemePrefix
import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlin.math.floor

class DirectionCompassViewModel(
    date: Instant = Instant.now(),
    val headingService: CompassHeadingService,
    private val measurementStore: CompassLocalMeasurementStore = CompassLocalMeasurementStore(),
    private val repository: DirectionCompassRepository = DirectionCompassRepository(),
    private val now: () -> Instant = { Instant.now() },
) {
    // Starts from built-in data for the construction date and is replaced only by a successful
    // loadReference.
    var reference by mutableStateOf(DirectionCompassReference.builtIn(date))
        private set
    // Falls back to "free" when the reference has no measurement targets.
    var selectedTargetCode by mutableStateOf(reference.measurementTargets.firstOrNull()?.code ?: "free")
    var note by mutableStateOf("")
    var lockedMeasurement by mutableStateOf<CompassLockedMeasurement?>(null)
        private set
    var recordSaved by mutableStateOf(false)
        private set
    // This is a snapshot of the store's list. It is reloaded on startHeading and replaced by the
    // list that save and delete return.
    var records by mutableStateOf(measurementStore.load())
        private set
    // Set by startHeading and stopHeading, and checked by selectTarget and unlockMeasurement
    // before they restart the sensor.
    private var isPageActive = false
    var houses by mutableStateOf(emptyList<CompassArchiveHouse>())
        private set
    var houseState by mutableStateOf(CompassHouseArchiveState.Loading)
        private set
    var selectedHouseID by mutableStateOf<String?>(null)

    // Identifies the latest house load so that results of superseded loads are ignored.
    private var houseLoadToken: Any? = null

    val heading: CompassHeadingSnapshot get() = headingService.snapshot
    val level: CompassLevelSnapshot get() = headingService.level
    val isHeadingStable: Boolean get() = headingService.isHeadingStable
    val dialRotation: Double get() = headingService.dialRotation
    val archiveHouse: CompassArchiveHouse?
        get() = houses.firstOrNull { it.id == selectedHouseID } ?: houses.firstOrNull { it.primary } ?: houses.firstOrNull()

    fun startHeading() {
        isPageActive = true
        records = measurementStore.load()
        // While a measurement is locked, the sensor stays off so that returning to the page keeps
        // the frozen reading.
        if (lockedMeasurement != null) return
        headingService.start()
    }

    fun stopHeading() {
        isPageActive = false
        headingService.stop()
    }

    fun selectTarget(code: String) {
        // Unknown codes and reselecting the current target are ignored, so a repeated tap does not
        // discard a locked measurement.
        if (reference.target(code) == null || code == selectedTargetCode) return
        val wasLocked = lockedMeasurement != null
        selectedTargetCode = code
        lockedMeasurement = null
        recordSaved = false
        note = ""
        // Only a locked state had stopped the sensor; otherwise it is still running and needs no
        // restart.
        if (wasLocked && isPageActive) headingService.start()
    }

    suspend fun loadHouses(session: UserSession?, refresh: Boolean = false) {
        val token = Any()
        houseLoadToken = token
        // A refresh keeps the current houses visible while fetching, but a plain load clears them
        // first.
        if (!refresh) houses = emptyList()
        if (session == null || session.isLocalPreview) {
            houses = emptyList()
            houseState = CompassHouseArchiveState.Loaded
            return
        }
        // Loading is shown for a plain load, or for a refresh with nothing on screen, so
        // refreshing over existing houses does not blank the list.
        if (!refresh || houses.isEmpty()) houseState = CompassHouseArchiveState.Loading
        try {
            val loadedHouses = repository.fetchYangzhaiHouses(session)
            // If a newer call replaced the token while the fetch was suspended, this result is
            // dropped.
            if (houseLoadToken != token) return
            houses = loadedHouses.filterNot { it.isLocalExample }
            houseState = CompassHouseArchiveState.Loaded
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            if (houseLoadToken != token) return
            // A failed refresh over existing houses keeps both the list and the Loaded state.
            if (houses.isEmpty()) houseState = CompassHouseArchiveState.Failed
        }
    }

    /** GET /compass/reference for the day; without a usable session, or on failure, the built-in reference stays. */
    suspend fun loadReference(profileId: String?, session: UserSession?) {
        if (session == null || session.isLocalPreview) return
        try {
            reference = repository.fetchCompassReference(now(), profileId, session).resolvedWithBuiltInFallback(now())
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
        }
    }

    val selectedTarget: CompassMeasurementTarget
        get() = reference.target(selectedTargetCode) ?: CompassMeasurementTarget.builtInCatalog[0]
    // A locked heading takes precedence, so the dial and labels show the frozen value.
    val displayedHeading: Double? get() = lockedMeasurement?.heading ?: heading.heading
    val displayedDialRotation: Double get() = lockedMeasurement?.dialRotation ?: dialRotation
    val currentDirection: CompassDirection? get() = displayedHeading?.let(reference::direction)
    val currentMountain: CompassMountain? get() = displayedHeading?.let(reference::mountain)
    val currentOppositeMountain: CompassMountain? get() = displayedHeading?.let(reference::oppositeMountain)

    val accuracyLabel: String
        get() {
            val acc = heading.accuracy
            // Bands work as follows: null, non-finite or negative gives the first label, and
            // exactly 0 gives the second. Values up to 10 give the third (e.g. 8), values up to 25
            // the fourth (e.g. 18), and anything larger the last (e.g. 30).
            if (acc == null || !acc.isFinite()) return "正在判断"
            if (acc < 0) return "正在判断"
            if (acc == 0.0) return "读数不稳"
            if (acc <= 10) return "读数稳定"
            if (acc <= 25) return "精度可用"
            return "建议校准"
        }

    val canLockMeasurement: Boolean
        get() {
            if (lockedMeasurement != null || !heading.isAvailable || heading.heading == null) return false
            val acc = heading.accuracy
            // With acc = null neither flag is set, so locking depends on isHeadingStable. With acc
            // = 12 the reading is trusted. With acc = 30 or 0 it is blocked however stable the
            // heading is. The level must allow locking only when a level reading is available.
            val invalidAccuracy = acc != null && (!acc.isFinite() || acc == 0.0 || acc > 25)
            val trustedAccuracy = acc != null && acc.isFinite() && acc > 0 && acc <= 25
            return (level.isAvailable.not() || level.canLock) && !invalidAccuracy && (trustedAccuracy || isHeadingStable)
        }

    fun lockCurrentHeading(): Boolean {
        val currentHeading = heading.heading
        if (!canLockMeasurement || currentHeading == null) return false
        // If any of the three lookups returns null, the method stops without locking.
        val direction = reference.direction(currentHeading) ?: return false
        val mountain = reference.mountain(currentHeading) ?: return false
        val oppositeMountain = reference.oppositeMountain(currentHeading) ?: return false
        lockedMeasurement = CompassLockedMeasurement(
            targetCode = selectedTargetCode,
            heading = CompassAngle.normalize(currentHeading),
            northReference = CompassNorthReference.Magnetic,
            accuracy = heading.accuracy,
            direction = direction,
            mountain = mountain,
            oppositeMountain = oppositeMountain,
            levelLabel = level.label,
            dialRotation = dialRotation,
            createdAt = now(),
        )
        recordSaved = false
        // Stopping the sensor freezes the live reading; unlockMeasurement or selectTarget restart
        // it.
        headingService.stop()
        Analytics.content(AnalyticsEvent.contentComplete, "compass_lock")
        return true
    }

    fun unlockMeasurement() {
        lockedMeasurement = null
        recordSaved = false
        note = ""
        if (isPageActive) headingService.start()
    }

    fun saveLockedMeasurement(): Boolean {
        val measurement = lockedMeasurement ?: return false
        // Prevents saving the same lock twice. The flag is cleared by a new lock, an unlock or a
        // target change.
        if (recordSaved) return false
        val record = CompassLocalMeasurementRecord(
            id = CompassLocalMeasurementRecord.newId(),
            targetCode = measurement.targetCode,
            note = note.graphemePrefix(80).trimmingWhitespacesAndNewlines(),
            heading = (measurement.heading * 10).swiftRounded() / 10.0,
            northReference = CompassNorthReference.Magnetic,
            accuracy = measurement.accuracy,
            mountainName = measurement.mountain.name,
            oppositeMountainName = measurement.oppositeMountain.name,
            createdAt = measurement.createdAt,
        )
        // save returns the updated list, or null on failure; in that case records is left
        // unchanged and false is returned.
        records = measurementStore.save(record) ?: run {
            recordSaved = false
            return false
        }
        recordSaved = true
        Analytics.content(
            AnalyticsEvent.contentCreate,
            "compass_record",
            properties = mapOf("text_length" to AnalyticsValue.int(AnalyticsSanitizer.length(record.note))),
        )
        return true
    }

    fun deleteRecord(id: String): Boolean {
        // delete follows the same contract: null leaves records unchanged and returns false.
        records = measurementStore.delete(id) ?: return false
        Analytics.content(AnalyticsEvent.contentDelete, "compass_record")
        return true
    }

    // Rounds half away from zero.
    private fun Double.swiftRounded(): Double {
        val value = this
        // For example, 2.5 gives 3.0 and -2.5 gives -3.0, whereas Math.round(-2.5) gives -2.
        return if (value >= 0.0) floor(value + 0.5) else -floor(-value + 0.5)
    }
}

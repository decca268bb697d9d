/*
 * Models the daily digest's state as exactly one of four cases: loading, a loaded day record,
 * failed, or offline.
 */
package com.belnorel.app.feature.season

/** Availability of the daily digest. */
sealed class SeasonDigestAvailability {
    data object Loading : SeasonDigestAvailability()
    /**
     * Of the four cases, only this one carries data.
     */
    data class Record(val record: SeasonHuangliDayRecord) : SeasonDigestAvailability()
    data object Failed : SeasonDigestAvailability()
    data object Offline : SeasonDigestAvailability()
}

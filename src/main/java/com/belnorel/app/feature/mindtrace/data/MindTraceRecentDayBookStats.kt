/*
 * Plain counters that all start at zero, with var fields so callers can increment them in place.
 */
package com.belnorel.app.feature.mindtrace.data

data class MindTraceRecentDayBookStats(
    var saidLow: Int = 0,
    var saidHigh: Int = 0,
    var recordedLow: Int = 0,
    var recordedHigh: Int = 0,
    var doneDays: Int = 0,
    var doneOnLowDays: Int = 0,
    var matched: Int = 0,
    var compared: Int = 0
)

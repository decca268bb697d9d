/*
 * File-private comparator that sorts day and date-time pairs by the date-time, latest first.
 */
package com.belnorel.app.feature.tools.schedulememo

import java.time.LocalDateTime

private val scheduleDateDescending: kotlin.Comparator<Pair<SchedulePickBook.Day, LocalDateTime>> =
    compareByDescending { it.second }

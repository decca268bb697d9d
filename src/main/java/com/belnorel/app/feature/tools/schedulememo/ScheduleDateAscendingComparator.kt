/*
 * File-private comparator that sorts day and date-time pairs by the date-time, earliest first.
 */
package com.belnorel.app.feature.tools.schedulememo

import java.time.LocalDateTime

private val scheduleDateAscending: kotlin.Comparator<Pair<SchedulePickBook.Day, LocalDateTime>> =
    compareBy { it.second }

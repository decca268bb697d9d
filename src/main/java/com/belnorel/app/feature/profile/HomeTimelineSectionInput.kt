/*
 * Gathers every input one home timeline section needs into a single object with read-only
 * properties.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.feature.season.SeasonArchive
import java.time.ZoneId
import java.time.temporal.WeekFields
import java.util.Locale

/**
 * Zone and week fields default to the device's zone and locale, read at construction time.
 */
class HomeTimelineSectionInput(
    val profileIsPreview: Boolean,
    val period: HomeTimelinePeriod,
    val allActivities: List<HomeTimelineActivity>,
    val isLoading: Boolean,
    val hasUnavailableSources: Boolean,
    val archive: SeasonArchive,
    val zone: ZoneId = ZoneId.systemDefault(),
    val weekFields: WeekFields = WeekFields.of(Locale.getDefault()),
)

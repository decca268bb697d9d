package com.belnorel.app.feature.today.biography

/** Replaceable slot for the biography source; defaults to [UnavailableTodayBiographySource]. */
object TodayBiographyPorts {
    @Volatile
    var source: TodayBiographySource = UnavailableTodayBiographySource
}

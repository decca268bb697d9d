package com.belnorel.app.feature.today.biography

/** The states of the biography card. */
sealed interface TodayBiographyPhase {
    /**
     * Carries no data; only Ready holds a thesis and an optional line.
     */
    data object Writing : TodayBiographyPhase

    /** [line] may be null when no line is available. */
    data class Ready(val thesis: TodayBiographyThesis, val line: TodayBiographyLine?) : TodayBiographyPhase

    data object Unavailable : TodayBiographyPhase
}

package com.belnorel.app.feature.today

/** Ids of [TodayEntry] items that are under acceptance; currently none. */
object TodayEntryAcceptance {
    /**
     * Empty, so isUnderAcceptance is false for every entry.
     */
    val ids: Set<String> = emptySet()
}

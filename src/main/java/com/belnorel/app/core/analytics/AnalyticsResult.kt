/*
 * Enumerates analytics outcomes, each carrying its string form in rawValue, which matches the
 * constant's name.
 */
package com.belnorel.app.core.analytics

enum class AnalyticsResult(val rawValue: String) {
    success("success"),
    failure("failure"),
    cancel("cancel"),

    granted("granted"),
    denied("denied"),

    accepted("accepted"),
    declined("declined"),

    shown("shown")
}

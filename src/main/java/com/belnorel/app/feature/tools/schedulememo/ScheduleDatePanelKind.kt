/*
 * Two panel kinds, Day and Time, select which date panel is used.
 */
package com.belnorel.app.feature.tools.schedulememo

enum class ScheduleDatePanelKind {
    Day,
    Time
}

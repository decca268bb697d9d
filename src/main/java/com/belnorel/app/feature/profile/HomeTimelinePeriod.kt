/*
 * Names the day, week and month spans, each carrying a single-character raw label.
 */
package com.belnorel.app.feature.profile

enum class HomeTimelinePeriod(val raw: String) {
    Day("日"),
    Week("周"),
    Month("月"),
}

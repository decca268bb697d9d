/*
 * Fixed biography card height, kept as a plain Int with no unit attached.
 */
package com.belnorel.app.feature.today.biography

object TodayBiographyCardMetrics {
    const val cardHeight = 136
}

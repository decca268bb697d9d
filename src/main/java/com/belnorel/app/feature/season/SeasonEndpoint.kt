/*
 * Relative path constants for the season feature's huangli, wellness and notes routes.
 */
package com.belnorel.app.feature.season

internal object SeasonEndpoint {
    const val huangliDay = "/huangli/day"
    const val huangliMonth = "/huangli/month"
    const val huangliFavorites = "/huangli/favorites"
    const val huangliHistory = "/huangli/history"
    const val wellness = "/wellness"
    const val notes = "/notes"
}

/*
 * Drops timeline activities whose id is in the excluded set, keeping the remaining order.
 */
package com.belnorel.app.feature.profile

object ProfileHubContentPolicy {
    fun recentActivities(
        activities: List<HomeTimelineActivity>,
        excluding: Set<String>,
    ): List<HomeTimelineActivity> = activities.filterNot { it.id in excluding }
}

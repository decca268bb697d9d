package com.belnorel.app.feature.profile

/** Where a timeline activity leads back to inside its tool. */
sealed class HomeTimelineDeepLink {
    data class ScheduleNote(val id: String) : HomeTimelineDeepLink()
    data class ScheduleFavorite(val id: String) : HomeTimelineDeepLink()
    data class DreamRecord(val id: String) : HomeTimelineDeepLink()
    data object NameBook : HomeTimelineDeepLink()
}

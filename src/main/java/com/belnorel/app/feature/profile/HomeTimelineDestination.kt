/*
 * Lists where a timeline entry can lead: two fixed screens, a tool chosen by its route, or a
 * podcast episode carried whole.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.wendao.WenDaoEpisode

sealed interface HomeTimelineDestination {
    data object Biography : HomeTimelineDestination
    data object ProfileArchive : HomeTimelineDestination
    data class Tool(val route: HomeToolRoute) : HomeTimelineDestination
    data class Podcast(val episode: WenDaoEpisode) : HomeTimelineDestination
}

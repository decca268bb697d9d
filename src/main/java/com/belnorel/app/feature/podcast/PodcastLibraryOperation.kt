/*
 * A serializable record of one library change, either a history entry or a like, for an episode.
 */
package com.belnorel.app.feature.podcast

import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import kotlinx.serialization.Serializable

@Serializable
data class PodcastLibraryOperation(
    val id: String,
    val kind: Kind,
    val liked: Boolean? = null,
    val episode: WenDaoEpisode,
) {
    @Serializable
    enum class Kind {
        history,
        like,
    }
}

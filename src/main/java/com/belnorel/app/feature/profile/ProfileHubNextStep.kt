/*
 * Picks the profile hub's continue-listening entry, preferring an in-progress episode and falling
 * back to a featured one. Returns null when neither applies. progressWord then turns a resume
 * fraction into a short phrase.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.feature.today.wendao.WenDaoEpisode

/** 我的页的延续入口。 */
sealed interface ProfileHubNextStep {
    data class Resume(val episode: WenDaoEpisode, val progress: Double, val playing: Boolean) : ProfileHubNextStep
    data class Featured(val episode: WenDaoEpisode) : ProfileHubNextStep

    companion object {
        fun of(
            currentEpisode: WenDaoEpisode?,
            playbackProgress: Double,
            isPlaying: Boolean,
            listeningHistory: List<WenDaoEpisode>,
            featuredEpisode: WenDaoEpisode?,
        ): ProfileHubNextStep? {
            // Progress of 0.97 or more counts as finished, so no resume is offered.
            if (currentEpisode != null && playbackProgress < 0.97) {
                // A paused episode resumes only if it has progress and appears in history. For
                // example, 0.4 progress found in history resumes, while 0 progress does not.
                val meaningful = isPlaying ||
                    (playbackProgress > 0 && listeningHistory.any { it.id == currentEpisode.id })
                if (meaningful) return Resume(currentEpisode, playbackProgress, isPlaying)
            }
            if (featuredEpisode != null) return Featured(featuredEpisode)
            return null
        }

        /**
         * Thresholds are half-open: 0.2 gives the just-started phrase, 0.5 gives the halfway
         * phrase, and 0.66 or more gives the almost-done phrase.
         */
        fun progressWord(progress: Double): String = when {
            progress < 0.33 -> "刚开了头"
            progress < 0.66 -> "听到一半"
            else -> "快听完了"
        }
    }
}

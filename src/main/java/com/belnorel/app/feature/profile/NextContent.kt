/*
 * Pairs one episode with its playback progress, playing flag, and display and accessibility
 * strings.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.feature.today.wendao.WenDaoEpisode

data class NextContent(
    val episode: WenDaoEpisode,
    val progress: Double,
    val playing: Boolean,
    val kicker: String,
    val subtitle: String,
    val button: String,
    val accessibility: String,
)

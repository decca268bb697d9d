/*
 * Settings for the mini player entry, where a null player means the shared controller.
 */
package com.belnorel.app.feature.podcast

class PodcastMiniPlayerEnv(
    val drawsBackground: Boolean,
    val onOpenPlayer: () -> Unit,
    val player: PodcastPlayerController? = null,
)

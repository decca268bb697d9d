/*
 * Process-wide switch for background playback, plus a fixed debounce interval in milliseconds.
 */
package com.belnorel.app.feature.podcast

/**
 * 后台播放策略：默认关闭。
 * `@Volatile`：该标志可能在不同线程读写。
 */
object PodcastPlaybackPolicy {
    const val BACKGROUND_DEBOUNCE_MS: Long = 700L
    @Volatile
    var allowBackground: Boolean = false
}

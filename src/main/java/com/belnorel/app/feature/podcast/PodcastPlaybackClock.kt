/*
 * Holds the playback position and length in seconds as Compose snapshot state, so readers
 * recompose when they change; only module code can set them.
 */
package com.belnorel.app.feature.podcast

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.setValue

/** 播放时钟：currentTime/duration 以 snapshot state 保存，读取可被 Compose 观察；仅模块内可写。 */
class PodcastPlaybackClock {
    var currentTime by mutableDoubleStateOf(0.0)
        internal set
    var duration by mutableDoubleStateOf(0.0)
        internal set
}

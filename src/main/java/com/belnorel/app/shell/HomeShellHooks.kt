/*
 * Defines the callbacks and values the home shell forwards to features. Every member has a
 * default, so an implementation overrides only what it needs, and Default acts as a no-op that
 * returns empty values.
 */
package com.belnorel.app.shell

import com.belnorel.app.ink.HomeTab
import java.time.Instant
import kotlinx.coroutines.flow.Flow

/**
 * Shell 向各 feature 转发的回调与可选值；全部带空默认实现，[Default] 即全默认版本。
 */
interface HomeShellHooks {
    /** 播客预热键，默认为空。 */
    val podcastPreheatKey: Any? get() = null

    // Feature preheats: no-ops by default.
    fun preheatAskDeck() {}
    fun preheatProfileHub() {}
    fun preheatMoodHistory() {}
    fun preheatSchedulePick() {}
    fun preheatVisiblePodcastDetails() {}

    fun onSelectedTabChanged(tab: HomeTab) {}
    fun onSeasonTabReselected() {}
    fun onSelectedProfileChanged() {}
    fun onSecondaryPathEmptied() {}
    fun recordFeatureUsage(key: String) {}

    fun onShellAppear() {}

    /** launch overlay 移除后回调。 */
    fun onLaunchOverlayRemoved() {}

    /**
     * launchOverlayVisible defaults to false, so callers may pass only the tab.
     */
    fun onAppActive(selectedTab: HomeTab, launchOverlayVisible: Boolean = false) {}

    /** Profile 状态。 */
    fun selectedProfileIsPreview(): Boolean = true
    fun profileCreateUnavailableMessage(): String? = null
    /**
     * Suspends before profile creation, and the default returns null at once.
     */
    suspend fun prepareForProfileCreation(): String? = null

    fun preloadBiography() {}

    /** 选中档案变化流，默认为空。 */
    val selectedProfileIdChanges: Flow<String>? get() = null

    val hasPlayerEpisode: Boolean get() = false

    fun resetSeasonToToday() {}

    fun jumpSeasonCalendar(date: Instant) {}

    // Playback commands.
    fun pausePlayback() {}
    fun ensurePlaying() {}

    object Default : HomeShellHooks
}

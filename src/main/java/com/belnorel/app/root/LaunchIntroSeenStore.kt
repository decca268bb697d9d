package com.belnorel.app.root

/** 是否已看过首次 Intro 的标记 */
interface LaunchIntroSeenStore {
    /**
     * Set to true by LaunchCoordinator when the intro finishes.
     */
    var seen: Boolean
}

/*
 * Reads and writes the shared LaunchIntroMemory flag directly on each access of seen.
 */
package com.belnorel.app.root

import com.belnorel.app.core.memory.LaunchIntroMemory

/** 委托给 [LaunchIntroMemory] 的实现 */
object LaunchIntroMemorySeenStore : LaunchIntroSeenStore {
    override var seen: Boolean
        get() = LaunchIntroMemory.seen
        set(value) {
            LaunchIntroMemory.seen = value
        }
}

package com.belnorel.app.core.cache

/**
 * A higher rank is served first when ImageDownloadLimiter releases a slot.
 */
enum class ImageLoadPriority(val rank: Int) {
    background(1),
    utility(2),
    medium(3),
    userInitiated(4),
    high(5)
}

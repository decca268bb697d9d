/*
 * Fixed set of icon choices an activity may carry; the lowercase constant names stand as written.
 */
package com.belnorel.app.feature.mindtrace.data

/**
 * 活动可选的图标。
 */
enum class MindTraceGlyph {
    flame,
    moonStars,
    textQuote,
    bookmark,
    locationNorth,
    house,
    leaf,
    calendar,
    checkmarkSeal,
    seal,
    characterBookClosed,
    pencilTip,
    person2,
    handThumbsup,
    faceSmiling,
}

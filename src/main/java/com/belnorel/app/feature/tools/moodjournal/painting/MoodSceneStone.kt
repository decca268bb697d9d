/*
 * Holds one stone's display flags; id joins ganZhi and startAge, e.g. "A-12".
 */
package com.belnorel.app.feature.tools.moodjournal.painting

data class MoodSceneStone(
    val ganZhi: String,
    val startAge: Int,
    val title: String?,
    val isCurrent: Boolean,
    val isPast: Boolean,
) {
    val id: String get() = "$ganZhi-$startAge"
}

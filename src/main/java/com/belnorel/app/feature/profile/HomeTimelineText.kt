/*
 * Offers one helper for normalizing optional text.
 */
package com.belnorel.app.feature.profile

object HomeTimelineText {
    /**
     * Trims first, so " a " returns "a", while whitespace-only input and null return null.
     */
    fun clean(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }
}

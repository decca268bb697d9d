/*
 * Carries a labelled hook text, optionally linked to a BiographyChapter.
 */
package com.belnorel.app.feature.today.biography

import com.belnorel.app.feature.today.BiographyChapter

data class TodayBiographyHook(
    val label: String,
    val text: String,
    val chapter: BiographyChapter?
)

/*
 * Bundles what a hall chapter needs: the home profile, view model, page links, and callbacks to
 * retry the book, show a gloss and jump chapters.
 */
package com.belnorel.app.feature.biography

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.today.BiographyChapter

class HallChapterEnv(
    val profile: HomeProfile,
    val viewModel: BiographyViewModel,
    val links: BiographyPageLinks,
    val retryBook: () -> Unit,
    val showGloss: (BiographyGloss) -> Unit,
    val jump: (BiographyChapter) -> Unit,
)

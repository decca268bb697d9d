/*
 * Holds the profile, unroll flag, starting chapter and callbacks that BiographyPageEntry passes to
 * BiographyPageView.
 */
package com.belnorel.app.feature.biography

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.today.BiographyChapter

class BiographyPageEnv(
    val profile: HomeProfile?,
    val forceUnroll: Boolean,
    val initialChapter: BiographyChapter?,
    val onDismiss: () -> Unit,
    val onCreateProfile: () -> Unit,
    val links: BiographyPageLinks,
)

package com.belnorel.app.feature.profile

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.today.wendao.WenDaoEpisode
import com.belnorel.app.feature.tools.HomeToolEntryContext

/**
 * Callback bundle used by shelf rows.
 */
class ShelfActions(
    /** Opens a tool. */
    val onOpenTool: (HomeToolRoute) -> Unit,
    /** Opens a tool with a [HomeToolEntryContext]. */
    val onOpenToolWithContext: (HomeToolRoute, HomeToolEntryContext) -> Unit,
    /** Opens a profile's biography. */
    val onOpenBiography: (HomeProfile) -> Unit,
    /** Opens the family archive. */
    val onOpenFamilyArchive: () -> Unit,
    /** Plays a podcast episode. */
    val onPlayPodcast: (WenDaoEpisode) -> Unit,
    /** Edits a mood. */
    val onEditMood: (String) -> Unit,
)

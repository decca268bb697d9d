package com.belnorel.app.feature.biography

import com.belnorel.app.core.model.HomeProfile

/** Navigation callbacks for the links out of the biography page. */
class BiographyPageLinks(
    val onOpenTodayReference: (HomeProfile) -> Unit = {},
    val onOpenCompass: (HomeProfile) -> Unit = {},
    val onOpenFamilyArchive: () -> Unit = {},
)

package com.belnorel.app.feature.tools.directioncompass

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.shared.TopBarProfile

/** The compass page's [HomeProfile] as the shared top bar's profile chip sees it. */
class CompassTopBarProfile(val profile: HomeProfile) : TopBarProfile {
    override val id: String get() = profile.id
    override val name: String get() = profile.name
    override val isPreview: Boolean get() = profile.isPreview
}

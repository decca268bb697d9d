package com.belnorel.app.feature.season

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.shared.TopBarProfile

/** A host [HomeProfile] as the shared top bar sees it; [SeasonProfileSession] unwraps it again. */
class SeasonTopBarProfile(val profile: HomeProfile) : TopBarProfile {
    override val id: String get() = profile.id
    override val name: String get() = profile.name
    override val isPreview: Boolean get() = profile.isPreview
}

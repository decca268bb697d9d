package com.belnorel.app.feature.mindtrace

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.mindtrace.data.MindTraceProfile
import com.belnorel.app.shared.TopBarProfile

/** A host [HomeProfile] as the shared top bar sees it; [MindTraceProfileSession] unwraps it again. */
internal class MindTraceTopBarProfile(val profile: HomeProfile) : TopBarProfile {
    override val id: String get() = profile.id
    override val name: String get() = profile.name
    override val isPreview: Boolean get() = profile.isPreview
}

/** A [MindTraceProfile] as the shared top bar sees it. */
internal class ProfileAdapter(val profile: MindTraceProfile) : TopBarProfile {
    override val id: String get() = profile.id
    override val name: String get() = profile.name
    override val isPreview: Boolean get() = profile.isPreview
}

package com.belnorel.app.feature.tools.wishoracle

import com.belnorel.app.shared.TopBarProfile

/** The asking profile as the shared top bar's profile chip sees it. */
class WishOracleTopBarProfile(
    override val id: String,
    override val name: String,
    override val isPreview: Boolean,
) : TopBarProfile

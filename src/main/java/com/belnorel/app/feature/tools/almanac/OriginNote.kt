package com.belnorel.app.feature.tools.almanac

import com.belnorel.app.feature.biography.ui.BiographyGloss

/**
 * One annotation for a technical [term]: [kind] is its small stamp, [text] the explanation, and
 * [gloss] an optional structured gloss.
 */
internal data class OriginNote(
    val kind: String,
    val term: String,
    val text: String,
    val gloss: BiographyGloss?,
)

package com.belnorel.app.feature.tools.directioncompass

/** Plain-language gloss for a compass term or field. */
data class CompassGloss(
    val term: String,
    val plain: String,
    // Where on the compass picture the term appears, if anywhere.
    val inPicture: String? = null
)

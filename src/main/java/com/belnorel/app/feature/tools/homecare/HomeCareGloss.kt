/*
 * Pairs a term with a plain string; inPicture is optional and defaults to null.
 */
package com.belnorel.app.feature.tools.homecare

data class HomeCareGloss(
    val term: String,
    val plain: String,
    val inPicture: String? = null,
)

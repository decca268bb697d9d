/*
 * Pairs a headline with a plain string as one immutable value.
 */
package com.belnorel.app.feature.tools.homecare

data class HomeCareHeading(
    val headline: String,
    val plain: String,
)

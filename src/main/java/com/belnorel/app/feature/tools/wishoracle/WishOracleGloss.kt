/*
 * Pairs a term with a plain wording of it, both as strings.
 */
package com.belnorel.app.feature.tools.wishoracle

data class WishOracleGloss(
    val term: String,
    val plain: String,
)

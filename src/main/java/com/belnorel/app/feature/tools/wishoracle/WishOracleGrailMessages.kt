/*
 * Serializable holder of three message lists, one per grail type, with a lookup by type.
 */
package com.belnorel.app.feature.tools.wishoracle

import kotlinx.serialization.Serializable

@Serializable
data class WishOracleGrailMessages(
    val holy: List<String>,
    val laughing: List<String>,
    val negative: List<String>,
) {
    /**
     * This when is exhaustive over GrailType, so adding a type stops compilation until it gets a
     * list here.
     */
    fun messages(type: WishOracleEngine.GrailType): List<String> = when (type) {
        WishOracleEngine.GrailType.Holy -> holy
        WishOracleEngine.GrailType.Laughing -> laughing
        WishOracleEngine.GrailType.Negative -> negative
    }
}

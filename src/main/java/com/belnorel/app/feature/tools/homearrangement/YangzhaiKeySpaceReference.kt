/*
 * Serializable reference card of facts and actions for one home layout kind.
 */
package com.belnorel.app.feature.tools.homearrangement

import kotlinx.serialization.Serializable

@Serializable
data class YangzhaiKeySpaceReference(
    val kind: HomeLayoutKind,
    val title: String,
    val facts: List<String>,
    val actions: List<String>
) {
    /**
     * Built only from kind's rawValue and title, so facts and actions never change the id.
     */
    val id: String
        get() = "${kind.rawValue}|$title"
}

/*
 * A serializable capability record, identified by id and classified by kind.
 */
package com.belnorel.app.feature.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskCapability(
    val id: String,
    val title: String,
    val kind: String,
) {
    /**
     * Case-sensitive, so only the exact kind "user" counts as user data.
     */
    val isUserData: Boolean get() = kind == "user"
}

/*
 * Serializable reminder record whose four text fields are all required, so decoding input missing
 * any of them fails.
 */
package com.belnorel.app.feature.tools.schedulememo

import kotlinx.serialization.Serializable

@Serializable
data class StoredScheduleReminder(
    val noteId: String,
    val fireAt: String,
    val title: String,
    val body: String,
)

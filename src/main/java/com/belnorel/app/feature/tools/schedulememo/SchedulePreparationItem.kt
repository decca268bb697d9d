/*
 * Serializable checklist entry whose three fields have no defaults, so decoding needs every key.
 */
package com.belnorel.app.feature.tools.schedulememo

import kotlinx.serialization.Serializable

@Serializable
data class SchedulePreparationItem(
    val id: String,
    val title: String,
    val done: Boolean,
)

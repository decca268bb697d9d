package com.belnorel.app.feature.tools.dreamjournal

import kotlinx.serialization.Serializable

/** A dream category. */
@Serializable
data class ToolDreamCategory(
    val id: String,
    val name: String,
    val icon: String? = null,
    val order: Int? = null,
    val entryCount: Int? = null,
)

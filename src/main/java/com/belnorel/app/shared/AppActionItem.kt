package com.belnorel.app.shared

import java.util.UUID

class AppActionItem(
    val title: String,
    val systemName: String,
    val role: AppActionRole = AppActionRole.Normal,
    val action: () -> Unit,
) {
    /**
     * Random per instance, so items with identical titles still get distinct ids.
     */
    val id: String = UUID.randomUUID().toString()
}

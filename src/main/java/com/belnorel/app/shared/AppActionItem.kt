package com.belnorel.app.shared

import java.util.UUID

class AppActionItem(
    val title: String,
    systemImage: String,
    val role: AppActionRole = AppActionRole.Normal,
    val action: () -> Unit,
) {
    /** The same item in the argument order some callers use. */
    constructor(title: String, role: AppActionRole, systemImage: String, onClick: () -> Unit) :
        this(title, systemImage, role, onClick)

    val systemName: String = systemImage

    /**
     * Random per instance, so items with identical titles still get distinct ids.
     */
    val id: String = UUID.randomUUID().toString()
}

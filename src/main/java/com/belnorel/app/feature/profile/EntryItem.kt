package com.belnorel.app.feature.profile

import com.belnorel.app.ink.InkIconKind

/**
 * Private to this file; ink may be null.
 */
private class EntryItem(
    val id: String,
    val title: String,
    val ink: InkIconKind?,
    val action: () -> Unit,
)

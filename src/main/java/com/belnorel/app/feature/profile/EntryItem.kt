package com.belnorel.app.feature.profile

import com.belnorel.app.ink.InkIconKind

/**
 * One entries-row item; ink may be null.
 */
internal class EntryItem(
    val id: String,
    val title: String,
    val ink: InkIconKind?,
    val action: () -> Unit,
)

package com.belnorel.app.feature.profile

/**
 * A single shelf row.
 *
 * [at] is when the activity happened, if known. [id] identifies the row.
 * [text] is the row line; [remove], when non-null, deletes the row.
 * [action] is the row's action.
 */
class ShelfItem(
    val id: String,
    val kind: ShelfKind,
    val at: Long?,
    val text: String,
    val remove: (() -> Unit)? = null,
    val action: () -> Unit,
)

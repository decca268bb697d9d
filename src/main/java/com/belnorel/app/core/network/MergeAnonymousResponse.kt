/*
 * Serializable result with two integer counts, movedRows and droppedDuplicateRows, decoded by
 * kotlinx.serialization.
 */
package com.belnorel.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class MergeAnonymousResponse(val movedRows: Int, val droppedDuplicateRows: Int)

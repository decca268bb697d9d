/*
 * Holds one record ID, which HomeToolEntryContext.Dream wraps as an entry context.
 */
package com.belnorel.app.feature.tools

data class DreamEntryContext(
    val recordID: String,
)

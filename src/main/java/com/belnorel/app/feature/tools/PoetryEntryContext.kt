/*
 * Holds one integer index, which HomeToolEntryContext.Poetry wraps as an entry context.
 */
package com.belnorel.app.feature.tools

data class PoetryEntryContext(
    val allIndex: Int,
)

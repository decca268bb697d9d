/*
 * Pairs a value of any type with the title shown for it.
 */
package com.belnorel.app.shared

data class AppChoiceItem<Value>(
    val value: Value,
    val title: String,
)

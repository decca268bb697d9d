/*
 * Pairs a task's text with its reason.
 */
package com.belnorel.app.feature.tools.homecare

data class HomeCareTermTask(
    val text: String,
    val why: String,
)

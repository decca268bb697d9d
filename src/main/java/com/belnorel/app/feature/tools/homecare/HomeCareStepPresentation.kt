/*
 * Holds the three strings shown for one step.
 */
package com.belnorel.app.feature.tools.homecare

data class HomeCareStepPresentation(
    val title: String,
    val detail: String,
    val systemName: String,
)

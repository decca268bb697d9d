/*
 * Holds one analysis step's short label, headline and detail text.
 */
package com.belnorel.app.feature.tools.homearrangement

internal data class AnalysisStep(val short: String, val headline: String, val detail: String)

/*
 * Wraps one minimum Dp; instances with equal minimums compare equal.
 */
package com.belnorel.app.feature.ask.slides

import androidx.compose.ui.unit.Dp

internal data class AskFlexId(val min: Dp)

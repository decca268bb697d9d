/*
 * Timing constants for the bubble's typing, hold and fade phases within one repeating cycle.
 */
package com.belnorel.app.feature.today.scene

/** Phases saisie/maintien/retrait de la bulle. */
internal object BubbleTiming {
    const val cycle = 15.0; const val typeStart = 0.1; const val actionPerChar = 0.085
    /**
     * fadeOutStart 14.65 is 0.35 before the 15.0 cycle length.
     */
    const val reasonPerChar = 0.06; const val reasonGap = 0.3; const val fadeIn = 0.18; const val fadeOutStart = 14.65
}

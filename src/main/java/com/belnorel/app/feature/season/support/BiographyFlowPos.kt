/*
 * Immutable data class pairing a Placeable with two integer coordinates.
 */
package com.belnorel.app.feature.season.support

import androidx.compose.ui.layout.Placeable

internal data class BiographyFlowPos(val p: Placeable, val x: Int, val y: Int)

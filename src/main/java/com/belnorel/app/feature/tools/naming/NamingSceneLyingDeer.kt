/*
 * Delegates to SeasonLyingDeer with the same size, reusing the season feature's lying deer.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import com.belnorel.app.feature.season.support.SeasonLyingDeer

@Composable
fun NamingSceneLyingDeer(size: Dp) {
    SeasonLyingDeer(size)
}

/*
 * Shows the last tapped gloss as a card inside the animated scope; the card's close callback
 * clears the page state's gloss.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.biography.ui.BiographyGlossCard

// 上次点到的释义卡片；关闭时清掉 state 里的 gloss。
@Composable
internal fun AnimatedVisibilityScope.TodayReferenceGlossContent(lastGloss: BiographyGloss?, state: TodayReferencePageState) {
    // A null lastGloss renders nothing.
    lastGloss?.let { gloss ->
        BiographyGlossCard(gloss, { state.gloss = null })
    }
}

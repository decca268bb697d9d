/*
 * Supplies the gloss overlay content and ignores the AnimatedVisibilityScope argument. It draws
 * the card only when gloss is non-null. Closing writes null back into state.gloss.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.feature.biography.ui.BiographyGloss

/**
 * 典故浮层的内容：有 [gloss] 时显示 [HomeGlossCard]，关闭时把 [HomePageState] 里的 gloss 清空。
 */
@Suppress("FunctionName")
internal fun HomeGlossCardContent(gloss: BiographyGloss?, state: HomePageState): @Composable (AnimatedVisibilityScope) -> Unit = { _ ->
    if (gloss != null) {
        // Remembered without keys, so the same close lambda and the first captured state are
        // reused on every recomposition.
        val close = remember { { state.gloss = null } }
        HomeGlossCard(gloss, close, Modifier.padding(bottom = 24.dp))
    }
}

/*
 * Renders one strip entry inside a lazy list by handing its index, data and actions to TermGroup.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.StripTermItem(index: Int, data: LifestyleData, actions: LifestyleActions) {
    TermGroup(data, index, actions)
}

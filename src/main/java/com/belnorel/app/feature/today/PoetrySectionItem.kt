/*
 * Renders one poetry pick, fetched by index from the pick list, as a fixed-width pressable card
 * inside a lazy list item. A tap first logs an analytics click, then hands the pick to the open
 * callback. The card's descendants are merged into one accessibility node, whose description joins
 * the pick's two lines and author before it goes through ChineseScript.display.
 */
package com.belnorel.app.feature.today

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.pressable

internal class PoetrySectionItem(
    private val items: List<PoetryTodayPick>,
    private val cardWidth: Float,
    private val onOpenPoetry: (PoetryTodayPick) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or the lookup throws.
        val pick = items[index]
        Box(
            modifier = Modifier
                .width(cardWidth.dp)
                .pressable(
                    pressedScale = 0.98f,
                    pressedAlpha = 0.7f,
                    onClick = {
                        Analytics.click("poetry_section_open_poetry")
                        onOpenPoetry(pick)
                    },
                )
                .semantics(mergeDescendants = true) {
                    contentDescription = ChineseScript.display(
                        "${pick.firstLine}，${pick.secondLine}。${pick.author}，进入诗词鉴赏",
                    )
                },
        ) {
            TodayPoemCard(pick)
        }
    }
}

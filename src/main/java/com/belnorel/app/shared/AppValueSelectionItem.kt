/*
 * Draws one row of a lazy single-value picker and highlights the row whose item equals the current
 * selection. A caller builds the class with the items, selection, label function and flags, then
 * calls Item for each index of its lazy list. Tapping a row only reports that row's item through
 * onSelect, and the caller must supply the new selection. Inactive rows end in a faint bottom
 * rule, and the active row drops it.
 */
package com.belnorel.app.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.black
import com.belnorel.app.design.sansStyle

internal class AppValueSelectionItem<T : Any>(
    private val items: List<T>,
    private val selection: T,
    private val onSelect: (T) -> Unit,
    private val usesConnectedSelectionBand: Boolean,
    private val display: (T) -> String,
    private val showsSelectionCheckmark: Boolean,
) {
    @Composable
    fun Item(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size or the lookup throws.
        val item = items[index]
        // Uses equals, so when items repeat an equal value, every copy shows as selected.
        val active = item == selection
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = ColumnRowHeight)
                .appFormPressable { onSelect(item) }
                .then(
                    if (active) {
                        // With a connected band the fill runs edge to edge with square corners.
                        // Otherwise continuousPaper draws it with a 10 dp radius.
                        if (usesConnectedSelectionBand) {
                            Modifier.background(AppTheme.interactionSurface)
                        } else {
                            Modifier.continuousPaper(
                                fill = AppTheme.interactionSurface,
                                radius = 10.dp,
                            )
                        }
                    } else {
                        Modifier
                    }
                ),
            contentAlignment = Alignment.CenterStart,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Takes the width left beside the checkmark and may shrink to 72% of 13.5, about
                // 9.7, to fit long labels.
                MinimumScaleText(
                    text = display(item),
                    style = sansStyle(13.5f, if (active) FontWeight.SemiBold else FontWeight.Normal),
                    color = AppTheme.textPrimary,
                    minScale = 0.72f,
                    modifier = Modifier.weight(1f),
                )
                // Needs both the active row and the caller's flag.
                if (active && showsSelectionCheckmark) {
                    SFSymbolIcon("checkmark", 9.dp, AppTheme.interactionAccent, weight = FontWeight.Bold)
                }
            }
            // Only inactive rows get the 0.6 dp divider, so no line cuts across the highlighted
            // fill.
            if (!active) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(0.6.dp)
                        .background(black(0.04f)),
                )
            }
        }
    }
}

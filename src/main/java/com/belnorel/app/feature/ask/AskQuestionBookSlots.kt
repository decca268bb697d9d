/*
 * Provides two lazy-list item slots, a heading row for the pinned section and a fixed gap at the
 * end of the list. Each is stored once in an object and passed to list items as the same lambda
 * instance.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType

/**
 * The header row is flagged as a heading so screen readers can jump to it, and mergeDescendants =
 * false leaves the symbol and the label as separate nodes.
 */
internal object AskQuestionBookSlots {
  // Heading row of the pinned section, marked as a heading for accessibility.
  @JvmField
  internal val pinnedSectionHeader: @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier.padding(top = 20.dp, bottom = 8.dp).semantics(mergeDescendants = false, properties = {
          heading()
        }),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
      // The vermilion accent is drawn at 85% alpha, which makes the pin softer than full
      // vermilion.
      AskSymbol("pin.fill", 10.dp, BiographyStyle.vermilion.copy(alpha = 0.85f))
      Text("置顶", style = TodayType.serif(12.0f, bold = true), color = BiographyStyle.ink2,
          letterSpacing = 1.sp)
    }
  }

  /**
   * Leaves 30dp after the last item so the list does not end flush with its bottom edge.
   */
  @JvmField
  internal val listBottomSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(30.dp))
  }
}

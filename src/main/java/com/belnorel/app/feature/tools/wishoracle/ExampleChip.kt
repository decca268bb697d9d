/*
 * Renders a tappable example chip in a plain style and chooses a sample lot from a resource
 * catalog.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.support.BiographyChip
import com.belnorel.app.feature.season.support.BiographyChipStyle

@Composable
internal fun ExampleChip(
  label: String,
  onClick: () -> Unit,
) {
  Box(
    Modifier.plainClickable {
      // The click is logged before onClick runs, so it is recorded even if the callback throws.
      Analytics.click("example_chip_fill")
      onClick()
    },
    contentAlignment = Alignment.TopStart,
  ) {
    BiographyChip(label, BiographyChipStyle.Plain)
  }
}

internal fun sampleLot(catalog: WishOracleResourceCatalog): WishOracleLot? {
  // Prefers the lot with id 50, else the first lot; returns null only when the catalog has no
  // lots.
  return catalog.lots.firstOrNull { it.id == 50 } ?: catalog.lots.firstOrNull()
}

/*
 * Draws the named symbol as an 11dp semibold icon in the current LocalContentColor, so its tint
 * follows whatever content color the caller provides.
 */
package com.belnorel.app.feature.profile.familyarchive

import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.belnorel.app.shared.SFSymbolIcon

@Composable
internal fun SymbolIcon(
    symbol: String,
) {
    SFSymbolIcon(
        systemName = symbol,
        size = 11.dp,
        color = LocalContentColor.current,
        weight = FontWeight.SemiBold,
    )
}

/*
 * Supplies checkmark content for an AnimatedVisibilityScope, drawn as a 9 dp bold symbol in the
 * theme's interaction accent color.
 */
package com.belnorel.app.shared

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTheme

internal val checkmarkIcon: @Composable AnimatedVisibilityScope.() -> Unit = { SFSymbolIcon(
                systemName = "checkmark",
                size = 9.dp,
                color = AppTheme.interactionAccent,
                weight = FontWeight.Bold,
            )
        }

/*
 * Holds a reusable composable that renders the 建档 label in capsule style, colored by the
 * surrounding LocalContentColor.
 */
package com.belnorel.app.shared

import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import com.belnorel.app.design.AppTypography

internal val createProfileLabel: @Composable () -> Unit = { AppText("建档", AppTypography.capsule, LocalContentColor.current) }

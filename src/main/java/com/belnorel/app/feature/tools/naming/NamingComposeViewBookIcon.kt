/*
 * Draws the heavy 11 dp "book.closed" symbol tinted with the ambient LocalContentColor, following
 * its container.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

@Composable
fun NamingComposeViewBookIcon() {
    val tint = LocalContentColor.current
    NamingSymbol("book.closed", 11.dp, tint, heavy = true)
}

/*
 * Draws the heavy "book.closed" symbol at 11 dp, always in white whatever the surrounding content
 * color.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun NamingAskFlowBookIcon() {
    NamingSymbol("book.closed", 11.dp, Color.White, heavy = true)
}

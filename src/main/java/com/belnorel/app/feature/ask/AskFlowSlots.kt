/*
 * Supplies the content of the primary ask button as one lambda held in an object, so every caller
 * reuses the same instance instead of building a new one.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.sansStyle

/**
 * The symbol and the label both take their color from LocalContentColor, so they follow whatever
 * content color the enclosing container sets.
 */
internal object AskFlowSlots {
  // Content of the primary "ask directly" button: symbol, gap, label.
  @JvmField
  internal val askDirectlyButtonContent: @Composable RowScope.() -> Unit = {
    val color: Color = LocalContentColor.current
    AskSymbol("sparkles", 14.dp, color, weight = FontWeight.SemiBold)
    Spacer(Modifier.width(6.dp))
    Text("直接提问", style = sansStyle(
        size = 16.0f,
        weight = FontWeight.SemiBold,
    ), color = color)
  }
}

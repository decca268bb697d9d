package com.belnorel.app.feature.ask.quota

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.sansStyle

// 「问得更深」标题，文字颜色由调用方传入。
internal val askDeeperTitle: @Composable (Color) -> Unit = { color ->
    Text("问得更深", color = color, style = sansStyle(15.0f, FontWeight.SemiBold))
}

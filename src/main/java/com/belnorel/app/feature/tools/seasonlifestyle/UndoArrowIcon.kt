package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.shared.SFSymbolIcon

/** 撤回箭头标记，胶囊内小字号。 */
internal val undoArrowIcon: @Composable () -> Unit = {
    SFSymbolIcon(
        systemName = "arrow.uturn.backward",
        size = 11.dp,
        color = LocalContentColor.current,
        weight = FontWeight.SemiBold,
    )
}

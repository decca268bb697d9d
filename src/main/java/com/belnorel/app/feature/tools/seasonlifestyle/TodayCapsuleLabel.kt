package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.runtime.Composable
import com.belnorel.app.ink.InkTopBarCapsuleLabel

/** 回到今天胶囊内容。 */
internal val todayCapsuleLabel: @Composable () -> Unit = {
    InkTopBarCapsuleLabel(
        text = "回到今天",
        icon = undoArrowIcon,
    )
}

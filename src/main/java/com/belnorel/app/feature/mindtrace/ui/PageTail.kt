/*
 * Shows a one-line footer note saying the entries are the user's own record, not a psychological
 * assessment, and suggesting they talk to someone or seek professional help when struggling.
 */
package com.belnorel.app.feature.mindtrace.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut

@Composable
fun PageTail() {
    // The 36 dp top padding sets the note apart from whatever sits above it in the parent layout.
    MtText("心迹只是你自己的记录，不是心理评估；撑不住的时候，找人说说或求助专业人士。",
        TodayType.serif(11f), BiographyStyle.ink3.copy(0.8f),
        Modifier.padding(top = 36.dp),
        maxLines = 1, minScale = 0.7f)
}

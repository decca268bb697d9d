package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.pressable

// DreamPill: a tappable labelled pill that wraps its content in a bordered, rounded row.
@Composable
fun DreamPill(onClick: () -> Unit, label: String, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The 32dp minimum height and the press handler sit on the outer Box, so the tappable area can
    // be taller than the visible pill. Screen readers get the label as ChineseScript.display
    // returns it, not the raw string.
    Box(modifier.heightIn(min = 32.dp).pressable(onClick = onClick).semantics { contentDescription = ChineseScript.display(label) }, contentAlignment = Alignment.Center) {
        // Padding comes after background and border, so both the fill and the outline enclose the
        // padding.
        Row(
            Modifier.background(BiographyStyle.paper, CircleShape).border(0.6.dp, BiographyStyle.hair, CircleShape).padding(horizontal = 10.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) { content() }
    }
}

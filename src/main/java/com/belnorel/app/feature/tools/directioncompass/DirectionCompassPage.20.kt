package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.profile.deps.BiographySealButton

@Composable
internal fun CompassTipLine(s: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // The row aligns to Top, so the fixed 9dp offset keeps the 4dp dot beside the first line
        // of a wrapped tip rather than centred on the whole block.
        Box(Modifier.padding(top = 9.dp).size(4.dp).background(BiographyStyle.ink3, CircleShape))
        Text(s, color = BiographyStyle.ink, style = TodayType.serif(14f).withLineSpacing(4f))
    }
}

/**
 * Holds no state: it puts the profile's name into the note and leaves what building a profile does
 * to onBuild.
 */
@Composable
fun CompassPreviewNote(
    profile: HomeProfile,
    modifier: Modifier = Modifier,
    onBuild: () -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        CompassParagraph(
            "这一页转的是示例档案「${profile.name}」的画。建一份自己的，罗盘石就立在自己的山前。",
            13f,
            BiographyStyle.ink2,
            3f,
        )
        // This button is the only caller of onBuild.
        BiographySealButton("建一份自己的档案", onClick = onBuild, symbol = "plus")
    }
}

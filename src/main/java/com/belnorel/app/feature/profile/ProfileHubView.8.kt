package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.white
import com.belnorel.app.design.withLineSpacing

@Composable
private fun Sheet(
    verticalPadding: Dp = 18.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // One shape is shared by shadow, clip and border so all three outlines line up.
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)

    // Order matters: the shadow comes before clip so the rounded shape doesn't cut it off.
    // Background and border follow clip so they take its outline. Padding comes last so content
    // sits inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .iosShadow(
                hex("2B2A52", 0.07f),
                14.dp,
                0.dp,
                6.dp,
                shape,
            )
            .clip(shape)
            .background(BiographyStyle.paper)
            .border(0.8.dp, white(0.7f), shape)
            .padding(horizontal = 18.dp, vertical = verticalPadding),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

@Composable
private fun Heading(
    text: String,
    modifier: Modifier = Modifier,
) {
    // IntrinsicSize.Min makes this box as tall as the text, which gives the bar's fillMaxHeight a
    // bounded height to fill.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        contentAlignment = Alignment.TopStart,
    ) {
        // Thin accent bar along the leading edge, as tall as the text.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxHeight()
                .width(2.5.dp)
                .background(BiographyStyle.ink3.copy(alpha = 0.6f), CircleShape),
        )
        // The 12dp start padding clears the 2.5dp bar, leaving a 9.5dp gap before the text.
        Text(
            text = text,
            modifier = Modifier.padding(start = 12.dp),
            color = BiographyStyle.ink3,
            style = TodayType.serif(13f).withLineSpacing(4f),
        )
    }
}

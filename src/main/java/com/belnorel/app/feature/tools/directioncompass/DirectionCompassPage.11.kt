package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow

// Section title followed by a hairline that fills the remaining width, then the trailing content.
@Composable
internal fun CompassSectionTitle(title: String, trailing: @Composable () -> Unit = {}) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = title,
            color = BiographyStyle.ink,
            style = TodayType.serif(15f, true),
        )
        Box(
            modifier =
                Modifier
                    .weight(1f)
                    .height(0.6.dp)
                    .background(BiographyStyle.hair),
        )
        trailing()
    }
}

// Framed, shadowed card that stacks its content vertically.
@Composable
internal fun CompassSheet(content: @Composable () -> Unit) {
    // One shape feeds the shadow, fill and border, so all three follow the same rounded outline.
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .iosShadow(hex("2B2A52").copy(alpha = 0.07f), 14.dp, 0.dp, 6.dp, shape)
                .background(BiographyStyle.paper, shape)
                .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
                .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        content()
    }
}

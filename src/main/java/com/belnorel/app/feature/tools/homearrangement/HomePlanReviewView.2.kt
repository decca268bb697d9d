package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.ink.InkTopBarBackButton

@Composable
private fun ReviewTopBar(onBack: () -> Unit) {
    val safe = LocalAppSafeInsets.current
    // Top padding comes before height, so the row is safe.top plus the enlarged bar height tall,
    // and the inset never eats into the bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = safe.top)
            .padding(
                horizontal = AppTopBarMetrics.horizontalPadding - 6.dp,
                vertical = 0.dp,
            )
            .height(AppTopBarMetrics.height + 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        InkTopBarBackButton(
            onClick = onBack,
            emphasizeAsDelayAction = true,
            delayLabel = "稍后处理",
            accessibilityHint = "先离开，识别结果会保留",
        )
        MtText(
            text = "核对识别结果",
            style = TodayType.serif(17f, bold = true),
            color = BiographyStyle.ink,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center,
        )
        // Reserves a trailing slot the size of a top-bar button hit target, so the weighted title
        // stops short of the right edge and sits opposite the back button.
        Spacer(Modifier.size(AppTopBarMetrics.buttonHitTargetSize))
    }
}

@Composable
private fun ReviewCard(content: @Composable () -> Unit) {
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    // Modifier order matters here. The shadow sits under the background, the border is drawn over
    // it, and the padding comes last so it only insets the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .iosShadow(color = hex("2B2A52").opacity(0.07), radius = 14.dp, y = 6.dp, shape = shape)
            .background(BiographyStyle.paper, shape)
            .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        content()
    }
}

@Composable
private fun CardTitle(
    title: String,
    trailing: String? = null,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MtText(title, TodayType.serif(15f, bold = true), BiographyStyle.ink)
        // Weighted hairline takes all width left over. Without a trailing label it runs to the
        // row's end.
        Box(
            Modifier
                .weight(1f)
                .height(0.6.dp)
                .background(BiographyStyle.hair),
        )
        if (trailing != null) {
            MtText(
                trailing,
                HomeArrangementTypography.numeric(12.5f, FontWeight.Medium),
                BiographyStyle.ink3,
            )
        }
    }
}

package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.season.support.biographyNumeral

/// A serif card title, optionally led by an ordinal seal, followed by a
/// hairline rule filling the rest of the row and the trailing content.
@Composable
internal fun DreamCardTitle(
    title: String,
    number: Int? = null,
    modifier: Modifier = Modifier,
    trailing: @Composable () -> Unit = {},
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // With no number, no seal is emitted, so spacedBy adds no gap before the title.
        if (number != null) DreamOrdinalSeal(number)
        Text(
            text = title,
            color = BiographyStyle.ink,
            style = TodayType.serif(size = 15f, italic = true),
            maxLines = 1,
            softWrap = false,
        )
        // Weighted children are measured last, so the rule takes only the width left after the
        // title and trailing content.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(0.6.dp)
                .background(BiographyStyle.hair),
        )
        // The default empty trailing emits nothing, so no extra gap follows the rule.
        trailing()
    }
}

/// A small, slightly tilted seal with an ink border carrying a card's ordinal.
@Composable
internal fun DreamOrdinalSeal(number: Int, size: Dp = 22.dp, modifier: Modifier = Modifier) {
    // Rotation only changes drawing, so the seal keeps its 22dp layout box and neighbouring items
    // do not shift.
    Box(
        modifier = modifier
            .size(size)
            .rotate(-2f)
            .border(
                width = 0.9.dp,
                color = BiographyStyle.ink3.dreamOpacity(0.6f),
                shape = ContinuousRoundedRectShape(4.dp),
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = biographyNumeral(number),
            color = BiographyStyle.ink2,
            style = TodayType.serifFixed(size = size.value * 0.55f, italic = true),
            maxLines = 1,
            softWrap = false,
        )
    }
}

/// A small italic serif prompt followed by a hairline rule.
@Composable
internal fun DreamAskLabel(title: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = title,
            color = BiographyStyle.ink2,
            style = TodayType.serifFixed(size = 12f, italic = true),
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .height(0.6.dp)
                .background(BiographyStyle.hair),
        )
    }
}

package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType

// A titled row with a divider and a sample tag, laid out above the sample body.
@Composable
internal fun DreamSampleLeaf(
    title: String,
    isDark: Boolean,
    modifier: Modifier = Modifier,
) {
    // Merging descendants makes the title, tag and body one accessibility node, so a screen reader
    // reads the whole leaf as a single item.
    Column(
        modifier = modifier.semantics(mergeDescendants = true) {},
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                color = BiographyStyle.ink,
                softWrap = false,
                maxLines = 1,
                style = TodayType.serifFixed(13f, medium = true),
            )
            // Weighted children are measured last, so this hairline takes only the width left
            // after the title and tag. A long single-line title can shrink it to zero.
            Box(Modifier.weight(1f).height(0.6.dp).background(BiographyStyle.hair))
            // The border comes before the padding, so the pill outline encloses the padded text.
            Text(
                text = "示例",
                modifier = Modifier
                    .border(0.7.dp, BiographyStyle.hair, CircleShape)
                    .padding(horizontal = 7.dp, vertical = 2.dp),
                color = BiographyStyle.ink3,
                style = TodayType.serifFixed(10f, medium = true),
            )
        }
        Box(
            modifier = Modifier.padding(horizontal = 4.dp).padding(bottom = 6.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            SampleLeafBody(isDark)
        }
    }
}

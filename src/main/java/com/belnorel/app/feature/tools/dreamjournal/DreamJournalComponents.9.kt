package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.tools.dreamjournal.art.DreamChevron

/**
 * Folded state is owned by the caller: this reports whether the text overflows maxLines, and the
 * caller passes it back as folded. Clipped text shows only while folded and not expanded.
 */
@Composable
internal fun DreamFoldText(
    text: String,
    expanded: Boolean,
    folded: Boolean,
    onFoldedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    size: Float = 13f,
    color: Color = BiographyStyle.ink2,
    maxLines: Int = 2,
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        if (folded && !expanded) {
            Text(
                text,
                style = TodayType.serif(size).withLineSpacing(3f),
                color = color,
                maxLines = maxLines,
                overflow = TextOverflow.Clip,
            )
        } else {
            DreamGentleText(text = text, size = size, color = color, lineSpacing = 3f)
        }
        // Invisible, zero-sized copy that only measures whether the text overflows maxLines.
        Text(
            text,
            modifier = Modifier.layout { measurable, constraints ->
                measurable.measure(constraints)
                layout(0, 0) {}
            },
            style = TodayType.serif(size).withLineSpacing(3f),
            maxLines = maxLines,
            overflow = TextOverflow.Clip,
            color = Color.Transparent,
            onTextLayout = { layout ->
                if (!expanded && layout.hasVisualOverflow != folded) {
                    // Reports only while not expanded and only when the value differs from folded,
                    // so a repeated layout pass makes no extra call. While expanded, folded keeps
                    // its last value.
                    onFoldedChange(layout.hasVisualOverflow)
                }
            },
        )
    }
}

@Composable
internal fun DreamFoldMark(expanded: Boolean, modifier: Modifier = Modifier) {
    Box(modifier.size(20.dp), contentAlignment = Alignment.Center) {
        // The chevron points down exactly when expanded is true.
        DreamChevron(down = expanded, size = 14.dp)
    }
}

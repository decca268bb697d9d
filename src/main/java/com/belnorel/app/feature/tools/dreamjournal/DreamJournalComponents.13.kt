package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.feature.season.support.BiographyGentle

// Lays out a label in a full-width box and wraps it in a balanced or gentle biography wrapper.
@Composable
fun DreamGentleText(
    text: String,
    modifier: Modifier = Modifier,
    size: Float = 14f,
    italic: Boolean = false,
    color: Color = BiographyStyle.ink,
    spacing: Float = 4f,
    centered: Boolean = false,
    balanced: Boolean = false,
) {
    // Built once as a composable lambda so both wrappers render the same Text. Line height is 1.5
    // times the font size, so the default 14 gives 21sp.
    val label = @Composable {
        Text(
            text = text,
            fontSize = size.sp,
            lineHeight = (size * 1.5f).sp,
            fontStyle = if (italic) FontStyle.Italic else FontStyle.Normal,
            color = color,
            letterSpacing = spacing.sp,
            textAlign = if (centered) TextAlign.Center else TextAlign.Start,
        )
    }

    // Content alignment follows centered, like textAlign, so centered text is centred both in the
    // box and within its own lines.
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = if (centered) Alignment.TopCenter else Alignment.TopStart,
    ) {
        // Only one wrapper is ever used.
        if (balanced) BiographyBalanced { label() } else BiographyGentle { label() }
    }
}

package com.belnorel.app.feature.biography.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import kotlin.Pair

@Composable
fun BiographyAside(text: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .padding(start = 6.dp, top = 2.dp)
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier
                .width(1.2.dp)
                .fillMaxHeight()
                .background(BiographyStyle.vermilion.copy(alpha = 0.35f)),
        )
        Text(
            text,
            color = BiographyStyle.ink3,
            style = TodayType.serif(11f).withLineSpacing(3f),
        )
    }
}

// Turns curly single and double quotes into CJK corner brackets.
fun biographyNormalizeQuotes(t: String): String =
    t.replace("\u2018", "\u300c").replace("\u2019", "\u300d").replace("\u201c", "\u300c").replace("\u201d", "\u300d")

// Splits the text at the first "，你" into a scene part and the rest (starting at "你"),
// when both sides have at least four characters.
fun biographySplitScene(text: String): Pair<String?, String> {
    val idx = text.indexOf("\uff0c\u4f60")
    // The comma is dropped from both halves. In a 10-character text with the comma at index 5, the
    // scene is 5 characters and the rest is 4, so it splits. A comma at index 3 leaves the scene
    // too short.
    return if (idx >= 4 && text.substring(idx + 1).length >= 4) {
        text.substring(0, idx) to text.substring(idx + 1)
    } else {
        // Without a match, indexOf gives -1, which fails the check, so the whole text comes back
        // unsplit with no scene.
        null to text
    }
}

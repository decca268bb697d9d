package com.belnorel.app.feature.tools.poetry

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.support.BiographyWaitingLine
import kotlinx.coroutines.launch

@Composable
private fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text, modifier = modifier, color = BiographyStyle.ink2,
        style = TodayType.serif(13f, weight = true).copy(letterSpacing = 1.5.sp),
    )
}

@Composable
private fun Prose(text: String) {
    Text(
        text = readable(text),
        color = BiographyStyle.ink,
        style = TodayType.serif(15f).copy(letterSpacing = 0.3.sp).withLineSpacing(extraPt = 7f),
    )
}

// Indents with two ideographic spaces; the last four code points are glued with word joiners
// so a short tail never wraps onto a line by itself.
fun readable(text: String): String {
    // Works on code points rather than chars so a surrogate pair is never split by an inserted
    // joiner.
    val points = text.codePoints().toArray()
    // Texts of eight or fewer code points only get the indent.
    val out = if (points.size <= 8) text else {
        val head = StringBuilder()
        for (i in 0 until (points.size - 4)) head.appendCodePoint(points[i])
        // For ten code points, the first six are copied as is and the last four are joined by
        // three word joiners.
        head.append(points.takeLast(4).joinToString("\u2060") { String(Character.toChars(it)) })
        head.toString()
    }
    return "\u3000\u3000" + out
}

@Composable
private fun Hairline(modifier: Modifier = Modifier) {
    Box(
        modifier
            .fillMaxWidth()
            .height(0.6.dp)
            .background(BiographyStyle.hair),
    )
}

@Composable
private fun WaitingSheet(library: PoetryAppreciationLibrary) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // Read once into a local so the null check smart-casts and the shown text matches the
        // checked value.
        val errorMessage = library.errorMessage
        if (errorMessage != null) {
            Text(
                text = errorMessage,
                color = BiographyStyle.ink,
                style = TodayType.serif(15f).withLineSpacing(extraPt = 4f),
            )
            // This scope lives only while the error branch is composed, so a running retry is
            // cancelled once the error clears or the sheet leaves.
            val scope = rememberCoroutineScope()
            BiographySealButton(
                "再试一次",
                icon = "arrow.clockwise",
                loading = false,
                onClick = {
                    Analytics.click("waiting_sheet_library_retry")
                    scope.launch { library.retry() }
                },
            )
        } else {
            BiographyWaitingLine("元气在翻今天这一首")
        }
    }
}

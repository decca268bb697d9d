/*
 * Renders the quote card of a wish-oracle reading and splits quote text into display lines.
 * QuoteSheet branches on the reading's method: Choice readings get a title and the coin evidence,
 * while other readings get a source title, the quote lines beside a thin left rule, and an
 * optional story. quoteLines does the splitting for the quote column.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing

@Composable
internal fun QuoteSheet(state: WishOracleState, reading: WishOracleReading) {
    // The early return keeps Choice readings from showing a quote or story, even if either is set.
    if (reading.method == WishOracleMethod.Choice) {
        CardTitle("两个选项")
        CoinEvidence(state, reading)
        return
    }
    CardTitle(reading.quoteSource ?: "原文")
    // A null quote skips only this column, and the story below still renders.
    reading.quote?.let { quote ->
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .drawBehind { drawRect(BiographyStyle.hair, size = Size(1.2.dp.toPx(), size.height)) }
                .padding(start = 14.dp)
        ) {
            quoteLines(quote).forEach { line ->
                Text(line, color = BiographyStyle.ink, style = TodayType.serif(17f).withLineSpacing(6f))
            }
        }
    }
    reading.story?.let { (title, detail) ->
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            Text(title, color = BiographyStyle.ink, style = TodayType.serif(14f, true))
            Text(detail, color = BiographyStyle.ink2, style = TodayType.serif(14f).withLineSpacing(4f))
        }
    }
}

fun quoteLines(quote: String): List<String> {
    // Only tabs and space separators are trimmed; line breaks are kept.
    fun isSpace(c: Char): Boolean = c == '\t' || Character.getType(c) == Character.SPACE_SEPARATOR.toInt()

    val breaks = setOf('，', '。', '；', '？', '！', ',')
    val lines = mutableListOf<String>()
    val current = StringBuilder()
    // Each character is appended before the check, so a break mark ends its own line: "a，b" gives
    // ["a，", "b"].
    quote.forEach { ch ->
        current.append(ch)
        if (ch in breaks) {
            // Every break adds a line, even one that trims down to just the mark.
            lines += current.toString().trim { isSpace(it) }
            current.clear()
        }
    }
    // The tail is added only if it is non-blank after trimming, so a trailing break adds no empty
    // line.
    if (current.toString().trim { isSpace(it) }.isNotEmpty()) lines += current.toString().trim { isSpace(it) }
    // A quote that yields no lines, whether empty or only spaces, comes back whole and untrimmed
    // as one line.
    return lines.ifEmpty { listOf(quote) }
}

/*
 * Private Compose pieces for a home-care bottom sheet. They cover a parchment card pinned to the
 * bottom edge, an uppercase section heading, a line-drawn house glyph, numbered step lines and
 * journal entries with a relative time stamp. Each row merges its children into one accessibility
 * node whose description is built from the same data it shows.
 */
package com.belnorel.app.feature.tools.homecare

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.shared.AppLightInteractionRecord
import java.time.Instant
import java.util.Locale

// A sheet: a parchment card with an iron-keyed border, anchored at the bottom.
@Composable
private fun HomeCareSheet(content: @Composable () -> Unit) {
    val stoneColor = stone
    // The full-size box with BottomCenter alignment pins the card to the bottom edge, leaving the
    // rest of the area empty.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        // Card. Its own clicks are swallowed so they do not reach what lies behind it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(parchment)
                .border(1.dp, stoneColor.copy(alpha = 0.38f))
                .clickable(onClick = {})
                .padding(horizontal = 22.dp)
                .padding(top = 22.dp, bottom = 24.dp)
                .windowInsetsPadding(WindowInsets.navigationBars),
            content = { content() }
        )
    }
}

/**
 * The heading() semantics let screen-reader users jump between section titles.
 */
@Composable
private fun HomeCareSectionTitle(text: String) {
    // Uppercasing uses the device locale's casing rules, so results can differ by locale, for
    // example Turkish dotted and dotless i.
    Text(
        text = text.uppercase(Locale.getDefault()),
        color = ironLt,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.8.sp,
        modifier = Modifier.semantics { heading() }
    )
}

// A home with a window half-lit.
@Composable
private fun HomeCareHouseIcon(modifier: Modifier = Modifier) {
    val ironNow = iron
    Canvas(modifier = modifier) {
        // The walls span 24% to 76% of the width and run from 48% to 92% of the height (0.48 +
        // 0.44).
        val houseTop = size.height * 0.48f
        drawRect(
            color = ironNow,
            topLeft = Offset(size.width * 0.24f, houseTop),
            size = Size(size.width * 0.52f, size.height * 0.44f),
            style = Stroke(width = 1.5.dp.toPx())
        )
        // This line and the next both run from a wall's top corner to the apex at 50% width and
        // 20% height, forming the roof.
        drawLine(
            color = ironNow,
            start = Offset(size.width * 0.24f, houseTop),
            end = Offset(size.width * 0.5f, size.height * 0.2f),
            strokeWidth = 1.5.dp.toPx()
        )
        drawLine(
            color = ironNow,
            start = Offset(size.width * 0.76f, houseTop),
            end = Offset(size.width * 0.5f, size.height * 0.2f),
            strokeWidth = 1.5.dp.toPx()
        )
        val halfW = size.width * 0.14f
        val halfH = size.height * 0.14f
        // The shape is a filled diamond centred horizontally. It spans 36% to 64% of the width and
        // runs from houseTop + 4% to houseTop + 32%, which is 52% to 80% of the height when
        // houseTop is at 48%.
        val patch = Path().apply {
            moveTo(size.width * 0.5f, houseTop + size.height * 0.04f)
            lineTo(size.width * 0.5f + halfW, houseTop + size.height * 0.04f + halfH)
            lineTo(size.width * 0.5f, houseTop + size.height * 0.04f + halfH * 2f)
            lineTo(size.width * 0.5f - halfW, houseTop + size.height * 0.04f + halfH)
            close()
        }
        drawPath(patch, color = ironNow, style = Fill)
    }
}

/**
 * The row shows index + 1, so index 0 appears as "1". Its merged node uses step.say as its
 * description.
 */
@Composable
private fun HomeCareStepRow(index: Int, step: HomeCareStepPresentation) {
    // A numbered, low-chrome line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { contentDescription = step.say },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // requiredWidth fixes the number column at 24dp regardless of incoming constraints, so
        // step text lines up for one- and two-digit numbers.
        Text(
            text = "${index + 1}",
            color = iron,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.requiredWidth(width = 24.dp)
        )
        // weight(1f) gives the step text all the width left after the number column, so long text
        // wraps.
        PageSystemText(
            text = step.say,
            color = stone,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 19.sp,
            modifier = Modifier.weight(1f)
        )
    }
}

@Composable
private fun HomeCareJournalRow(
    record: AppLightInteractionRecord,
    now: Instant
) {
    // The key uses whole minutes since the epoch, so the stamp is recomputed at most once a minute
    // per record. For example, now values of 120_000 and 179_999 ms both give key 2 and keep the
    // same text, while 180_000 gives key 3. Inside a minute, the stamp reflects the now value from
    // the first composition in that minute.
    val stamp = remember(record, now.toEpochMilli() / 60_000L) {
        HomeCareText.journalAgo(epochMillis = record.occurredAtEpochMillis, nowEpochMillis = now.toEpochMilli())
    }
    // Screen readers hear "summary, stamp" as one item.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { contentDescription = "${record.summary}, $stamp" },
        verticalAlignment = Alignment.Top
    ) {
        // The marker is a 14dp-wide canvas pushed down 5.5dp. drawRect with no size outlines the
        // whole drawing area.
        Canvas(
            modifier = Modifier
                .requiredWidth(width = 14.dp)
                .padding(top = 5.5.dp)
        ) {
            drawRect(iron, style = Stroke(width = 1.2.dp.toPx()))
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            // Only the visible text falls back to a dash. The spoken description built above uses
            // record.summary as it is.
            PageSystemText(
                text = record.summary.ifBlank { "—" },
                color = stone,
                fontSize = 13.sp,
                lineHeight = 17.sp
            )
            PageSystemText(text = stamp, color = ironSoft, fontSize = 10.sp)
        }
    }
}

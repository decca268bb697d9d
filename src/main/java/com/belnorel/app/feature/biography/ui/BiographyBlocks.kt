/*
 * Compose building blocks for the biography screens: a list of relatives, yearly plan cards, a
 * two-column grid of lucky tiles and a horizontally scrolling strip of DaYun cells. The relative
 * and year composables lay out BiographyRulebook items and hand their paragraph text to
 * BiographyRelativeBody and BiographyYearItemBody inside BiographyBalanced. Each optional lucky
 * string goes to its own private body composable. The colour and number bodies share splitLucky to
 * cut a string into tokens, while swatch and directionAngle map text to a colour or an angle by
 * the first matching entry in an ordered table. The DaYun strip keeps its measured width in
 * remembered state so that an effect can scroll the current cell toward the middle once that width
 * is known.
 */
package com.belnorel.app.feature.biography.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.BiographyRulebook
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.feature.season.support.BiographyChip
import com.belnorel.app.feature.season.support.BiographyChipStyle
import com.belnorel.app.feature.season.support.BiographyFlow
import com.belnorel.app.shared.SFSymbolIcon

/**
 * Holder for clean, a text normaliser with no UI of its own.
 */
object BiographyBlocks {
    /**
     * Trims the input and returns null when it is null, empty after trimming, or equal to one of
     * the four listed placeholder strings; otherwise it returns the trimmed text, so "  abc "
     * becomes "abc". A null result suits the nullable parameters of BiographyLuckyTiles, where
     * null leaves the tile out.
     */
    fun clean(s: String?): String? = s?.trim()?.takeIf { it.isNotEmpty() && it != "暂无" && it != "无" && it != "-" && it != "—" }
}

/** Shared block-drawing composables for the biography screens. */


// Colour-name token to swatch colour; the first token contained in a name wins.
private val swatchTable: List<Pair<String, Color>> = listOf(
    "" to Color(0.78f, 0.3f, 0.26f),
    "" to Color(0.52f, 0.38f, 0.6f),
    "" to Color(0.89f, 0.62f, 0.66f),
    "" to Color(0.88f, 0.55f, 0.25f),
    "" to Color(0.89f, 0.74f, 0.3f),
    "" to Color(0.4f, 0.58f, 0.4f),
    "" to Color(0.4f, 0.65f, 0.62f),
    "" to Color(0.32f, 0.47f, 0.68f),
    "" to Color(0.97f, 0.96f, 0.93f),
    "" to Color(0.18f, 0.17f, 0.2f),
    "" to Color(0.62f, 0.62f, 0.62f),
    "" to Color(0.8f, 0.65f, 0.3f),
    "" to Color(0.76f, 0.77f, 0.79f),
    "" to Color(0.52f, 0.38f, 0.28f),
    "" to Color(0.52f, 0.38f, 0.28f),
    "" to Color(0.52f, 0.38f, 0.28f),
)

// MARK: - RelativeRows

@Composable
fun BiographyRelativeRows(items: List<BiographyRulebook.Relative>, modifier: Modifier = Modifier) {
    // The caller's modifier is applied first and then forced to full width, so padding or offsets
    // passed in still take effect.
    Column(modifier = modifier.fillMaxWidth()) {
        items.forEachIndexed { index, item ->
            // Seal beside label, head, detail and tip
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The seal sits 2 dp lower so its top lines up with the first text line beside it,
                // which is top-aligned.
                Box(
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .size(34.dp)
                        .background(BiographyStyle.vermilion.copy(alpha = 0.88f), ContinuousRoundedRectShape(7.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    // A seal longer than one character drops from size 16 to 12 so that it fits
                    // the 34 dp square; for example, a two-character seal uses 12.
                    Text(
                        item.seal,
                        color = cream,
                        style = TodayType.serifFixed(size = if (item.seal.length > 1) 12f else 16f, weight = true),
                    )
                }
                // weight(1f) gives this column all the width left after the 34 dp seal and the 14
                // dp gap, so long text wraps instead of widening the row.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        Text(item.label, color = BiographyStyle.ink3, style = TodayType.serifFixed(size = 11f))
                        Text(item.head, color = BiographyStyle.ink, style = TodayType.serif(size = 18f, weight = true))
                    }
                    BiographyBalanced { BiographyRelativeBody(item) }
                    // Tip row
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(BiographyStyle.vermilion.copy(alpha = 0.05f), ContinuousRoundedRectShape(10.dp))
                            .padding(horizontal = 12.dp, vertical = 9.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("", color = BiographyStyle.vermilion, style = TodayType.serifFixed(size = 10f, weight = true))
                        // The weighted Box gives the tip all the width left beside the fixed
                        // label, so it wraps within the tinted row.
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                            BiographyBalanced {
                                Text(item.tip, color = BiographyStyle.ink, style = TodayType.serif(size = 13f).withLineSpacing(5f))
                            }
                        }
                    }
                }
            }
            // A hairline is drawn only between entries. With three items, indices 0 and 1 get one
            // and index 2 does not; a single item gets none, and an empty list draws nothing.
            if (index < items.size - 1) {
                Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
            }
        }
    }
}

// MARK: - YearPlanCards

@Composable
fun BiographyYearPlanCards(items: List<BiographyRulebook.YearItem>, modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        for (item in items) {
            // The shape is built per card so that background and border use the same outline.
            val shape = ContinuousRoundedRectShape(16.dp)
            // The current year stands out through three switches on isNow: background alpha 0.62
            // instead of 0.45, a 0.9 dp border instead of 0.6 dp, and a vermilion border instead
            // of hair.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Color.White.copy(alpha = if (item.isNow) 0.62f else 0.45f),
                        shape,
                    )
                    .border(
                        width = if (item.isNow) 0.9.dp else 0.6.dp,
                        color = if (item.isNow) BiographyStyle.vermilion.copy(alpha = 0.3f) else BiographyStyle.hair,
                        shape = shape,
                    )
                    .padding(horizontal = 18.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Head row: year, gan-zhi, age, then chips
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    Text(
                        item.year.toString(),
                        color = BiographyStyle.ink,
                        style = TodayType.sansFixed(size = 22f, weight = FontWeight.SemiBold),
                    )
                    Text(item.ganZhi, color = BiographyStyle.vermilion, style = TodayType.serifFixed(size = 13f, weight = true))
                    // When age is null, its label is left out, and the spacer moves up against the
                    // gan-zhi text.
                    item.age?.let {
                        Text("${it}", color = BiographyStyle.ink3, style = TodayType.serifFixed(size = 11f))
                    }
                    // This empty weighted Box takes up all free width and pushes the chips to the
                    // end of the row. Without it, the chips would sit right after the age.
                    Box(modifier = Modifier.weight(1f))
                    // The accent chip for the current year always comes before the dim chips. Each
                    // mark gets one chip, in list order, and an empty marks list adds nothing.
                    if (item.isNow) BiographyChip("", BiographyChipStyle.Accent)
                    for (mark in item.marks) BiographyChip(mark, BiographyChipStyle.Dim)
                }

                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(item.head, color = BiographyStyle.ink, style = TodayType.serif(size = 19f, weight = true))
                    BiographyBalanced { BiographyYearItemBody(item) }
                }

                // Hairline
                Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))

                Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    Text(
                        "",
                        color = BiographyStyle.vermilion.copy(alpha = 0.9f),
                        style = TodayType.serifFixed(size = 11f, weight = true),
                    )
                    BiographyBalanced {
                        Text(item.act, color = BiographyStyle.ink, style = TodayType.serif(size = 15f).withLineSpacing(6f))
                    }
                }

                // The reminder and the note are each drawn only when non-null, reminder first,
                // both in the same small muted style.
                item.reminder?.let {
                    Text(
                        it,
                        color = BiographyStyle.ink3,
                        style = TodayType.serif(size = 12f).withLineSpacing(4f),
                    )
                }
                item.note?.let {
                    Text(
                        it,
                        color = BiographyStyle.ink3,
                        style = TodayType.serif(size = 12f).withLineSpacing(4f),
                    )
                }
            }
        }
    }
}

// MARK: - LuckyTiles

@Composable
fun BiographyLuckyTiles(
    direction: String?,
    color: String?,
    time: String?,
    numbers: String?,
    modifier: Modifier = Modifier,
) {
    // Only non-null parameters produce a tile, always in the order direction, colour, time,
    // numbers. Each entry pairs a label with a deferred body lambda, so bodies compose inside
    // LuckyTile rather than here.
    val all = buildList<Pair<String, @Composable () -> Unit>> {
        direction?.let { add("" to @Composable { DirectionBody(it) }) }
        color?.let { add("" to @Composable { ColorBody(it) }) }
        time?.let { add("" to @Composable { TimeBody(it) }) }
        numbers?.let { add("" to @Composable { NumberBody(it) }) }
    }
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Tiles are grouped two per row. With three non-null values, the rows are [direction,
        // colour] and [time]; with none, the column stays empty.
        for (row in all.chunked(2)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for ((label, body) in row) {
                    LuckyTile(
                        label = label,
                        modifier = Modifier.weight(1f),
                        body = body,
                    )
                }
                // A lone tile in the last row gets a weighted empty partner, so it keeps half the
                // width instead of stretching across the row.
                if (row.size == 1) {
                    Box(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * This is the card frame shared by every lucky tile: at least 88 dp tall, with the label above the
 * caller's body. The caller's modifier comes first, so the row's weight applies before background
 * and padding. Tiles in one row can still differ in height, because the row aligns them to the top
 * and does not stretch them.
 */
@Composable
private fun LuckyTile(label: String, modifier: Modifier, body: @Composable () -> Unit) {
    val shape = ContinuousRoundedRectShape(14.dp)
    Column(
        modifier = modifier
            .heightIn(min = 88.dp)
            .background(Color.White.copy(alpha = 0.5f), shape)
            .border(0.6.dp, BiographyStyle.hair, shape)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            label,
            color = BiographyStyle.vermilion.copy(alpha = 0.9f),
            style = TodayType.serifFixed(size = 11f, weight = true).copy(letterSpacing = 1.sp),
        )
        body()
    }
}

/**
 * Shows the direction text. When directionAngle finds a token, it also shows a 26 dp ring with a
 * north-pointing icon rotated clockwise by that angle; for example, 90 turns it a quarter turn.
 * When no token matches, only the text appears.
 */
@Composable
private fun DirectionBody(value: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(value, color = BiographyStyle.ink, style = TodayType.serif(size = 22f, weight = true))
        directionAngle(value)?.let { deg ->
            Box(
                modifier = Modifier
                    .size(26.dp)
                    .border(0.8.dp, BiographyStyle.ink3.copy(alpha = 0.4f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                SFSymbolIcon(
                    name = "location.north.fill",
                    size = 11.dp,
                    tint = BiographyStyle.vermilion,
                    modifier = Modifier.rotate(deg.toFloat()),
                    weight = FontWeight.SemiBold,
                )
            }
        }
    }
}

// Compass angle of the first direction token contained in the text.
private fun directionAngle(value: String): Double? {
    // Order matters because the first contained token wins. The 45, 135, 225 and 315 entries are
    // checked before 90, 180, 270 and 0, so text containing tokens from both groups gets the
    // earlier angle.
    val table = listOf(
        "" to 45.0,
        "" to 135.0,
        "" to 225.0,
        "" to 315.0,
        "" to 90.0,
        "" to 180.0,
        "" to 270.0,
        "" to 0.0,
    )
    // Returns at the first token the text contains. If none matches, the result is null, and
    // DirectionBody then skips the compass ring.
    for ((token, angle) in table) {
        if (value.contains(token)) return angle
    }
    return null
}

@Composable
private fun ColorBody(value: String) {
    // Each name from splitLucky becomes one swatch-and-label pair, and BiographyFlow lets the
    // pairs wrap onto new lines with 6 dp between lines.
    val names = splitLucky(value)
    BiographyFlow(spacing = 10.dp, lineSpacing = 6.dp) {
        for (name in names) {
            // When the name ends with the listed suffix, its last character is dropped for the
            // label only. The swatch below still receives the full name.
            val shown = if (name.endsWith("")) name.dropLast(1) else name
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A faint black border keeps light swatch colours visible against the pale tile.
                Box(
                    modifier = Modifier
                        .size(14.dp)
                        .background(swatch(name), CircleShape)
                        .border(0.6.dp, Color.Black.copy(alpha = 0.12f), CircleShape),
                )
                Text(shown, color = BiographyStyle.ink, style = TodayType.serif(size = 17f, weight = true))
            }
        }
    }
}

@Composable
private fun TimeBody(value: String) {
    // The value is split on the listed separators, and empty pieces are dropped. The first piece
    // is the large line, the second is the small hour line, and any further pieces are ignored.
    val parts = value.split(*charArrayOf()).filter { it.isNotEmpty() }
    // getOrNull means an input with no pieces gives an empty large line instead of throwing.
    val gz = (parts.getOrNull(0) ?: "").trim()
    val hour = if (parts.size > 1) parts[1].trim(*charArrayOf()) else null
    Column(modifier = Modifier, verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(gz.replace("", ""), color = BiographyStyle.ink, style = TodayType.serif(size = 22f, weight = true))
        // The hour line appears only when a second piece exists and is not empty after trimming.
        if (!hour.isNullOrEmpty()) {
            Text(hour, color = BiographyStyle.ink3, style = TodayType.serifFixed(size = 11f))
        }
    }
}

@Composable
private fun NumberBody(value: String) {
    val tokens = splitLucky(value)
    // Tokens sit in one Row that does not wrap, unlike the flow in ColorBody. Each token gets a
    // fixed 30 dp circle whatever its length.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (token in tokens) {
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .background(BiographyStyle.vermilion.copy(alpha = 0.07f), CircleShape)
                    .border(0.8.dp, BiographyStyle.vermilion.copy(alpha = 0.4f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    token,
                    color = BiographyStyle.ink,
                    style = TodayType.sansFixed(size = 16f, weight = FontWeight.SemiBold),
                )
            }
        }
    }
}

/**
 * Splits on the listed separator characters, trims each piece and removes empty ones, so runs of
 * separators or trailing separators add no blank tokens.
 */
private fun splitLucky(value: String): List<String> =
    value.split(*"".toCharArray()).map { it.trim() }.filter { it.isNotEmpty() }

/**
 * Walks swatchTable in order and returns the colour of the first token the name contains. If none
 * matches, it falls back to ink3.
 */
private fun swatch(name: String): Color {
    for ((token, c) in swatchTable) {
        if (name.contains(token)) return c
    }
    return BiographyStyle.ink3
}

// MARK: - DaYunStrip

/** Scrolling DaYun strip. Auto-scrolls so the current cell is roughly
 *  centred once the strip's width is known. The current cell is painted
 *  vermilion with cream text. */
@Composable
fun BiographyDaYunStrip(cells: List<BiographyDaYunCell>, modifier: Modifier = Modifier) {
    val scroll = rememberScrollState()
    // These pixel values must match the 60 dp cell width and the 6 dp spacedBy gap used below;
    // otherwise the centring offset drifts away from the real cell positions.
    val cellWidth = with(LocalDensity.current) { 60.dp.roundToPx() }
    val spacing = with(LocalDensity.current) { 6.dp.roundToPx() }
    // Stays 0 until onSizeChanged reports a width, and the effect waits for that.
    val containerWidth = remember { mutableIntStateOf(0) }

    // Keyed on cells and width, so the effect runs again when the data changes or the first
    // measurement arrives. The first run, with width 0, returns early.
    LaunchedEffect(cells, containerWidth.intValue) {
        val target = cells.indexOfFirst { it.isCurrent }
        if (target < 0 || containerWidth.intValue <= 0) return@LaunchedEffect
        // This offset centres the current cell and is clamped at 0. At density 1 with a 300 px
        // viewport, index 5 gives 5*66 + 30 - 150 = 210. Index 1 gives 66 + 30 - 150 = -54, which
        // is clamped to 0. If no cell is current, the effect does not scroll.
        val x = (target * (cellWidth + spacing) + cellWidth / 2 - containerWidth.intValue / 2).coerceAtLeast(0)
        scroll.scrollTo(x)
    }

    // onSizeChanged sits before horizontalScroll, so it reports the visible width rather than the
    // full scrolling content width. The centring formula needs that visible width.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .onSizeChanged { containerWidth.intValue = it.width }
            .horizontalScroll(scroll)
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (cell in cells) {
            // Each cell uses a fixed 60 by 64 dp size, so long text cannot change the cell width
            // that the scroll offset assumes.
            val shape = ContinuousRoundedRectShape(10.dp)
            val current = cell.isCurrent
            Column(
                modifier = Modifier
                    .size(width = 60.dp, height = 64.dp)
                    .background(
                        if (current) BiographyStyle.vermilion else Color.White.copy(alpha = 0.5f),
                        shape,
                    )
                    .border(0.7.dp, BiographyStyle.hair, shape),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(3.dp, Alignment.CenterVertically),
            ) {
                val title = cell.title
                // The title line is left out when title is null or empty. The remaining two lines
                // stay vertically centred through the CenterVertically arrangement.
                if (!title.isNullOrEmpty()) {
                    // A single clipped line with no wrapping keeps a long title from growing the
                    // fixed-size cell.
                    Text(
                        title,
                        color = if (current) cream.copy(alpha = 0.9f) else BiographyStyle.ink3,
                        style = TodayType.serifFixed(size = 9.5f),
                        overflow = TextOverflow.Clip,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
                Text(
                    cell.ganZhi,
                    color = if (current) cream else BiographyStyle.ink,
                    style = TodayType.serifFixed(size = 15f, weight = true),
                )
                Text(
                    cell.startAge.toString(),
                    color = if (current) cream.copy(alpha = 0.85f) else BiographyStyle.ink3,
                    style = TodayType.sansFixed(size = 10f),
                )
            }
        }
    }
}

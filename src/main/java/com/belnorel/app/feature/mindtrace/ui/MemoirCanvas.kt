/*
 * Renders the views of a mood-memory feature in Compose: a full page for one stored memory, a
 * fixed-ratio share card of it, a hexagon strip summarising recent notes, a bottom sheet over a
 * dimming scrim, and a sheet listing mirror samples. Both memory views read the same MemoryStory
 * fields (timestamp, mood level, quote or label, note). Both map the level to a colour through
 * memoirTint, so a memory's accent matches wherever it is shown. analyzeMaskFrame stands apart
 * from the UI: it decodes and downsizes an image from a content Uri, then runs a FrameDetector on
 * the IO dispatcher to get a mask preset.
 */
package com.belnorel.app.feature.mindtrace.ui

import android.content.Context
import android.graphics.ImageDecoder
import android.net.Uri
import androidx.annotation.RequiresApi
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.sp
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.mindtrace.data.MoodNote
import java.time.Instant
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Full-page view of one memory: a header with a back button and date, a tinted halo behind the
 * mood face, the quote, then the reason and note, an intensity bar, and a footer. The footer is
 * pushed to the bottom by the weighted Spacer.
 */
@Composable
private fun MemoirCanvas(story: MemoryStory, highlight: String?, onBack: () -> Unit) {
    // Keyed on the timestamp so the date is only re-derived when a different memory is shown, not
    // on every recomposition.
    val memoryDate = remember(story.layers.ts) { MasarDate.from(Instant.ofEpochMilli(story.layers.ts)) }
    val reliefColor = memoirTint(story.read.level)
    // Falls back to the mood label when no quote was saved, so the quote line always has text.
    val words = story.read.quote ?: story.read.label
    val hasWhy = story.why != null
    // The footer rule appears only when at least one of chips, why-text or the resonated marker
    // exists.
    val showFooterDivider = story.chips.isNotEmpty() || hasWhy || story.layers.resonated
    Column(Modifier.fillMaxSize().padding(horizontal = 26.dp).padding(top = 8.dp, bottom = 22.dp)) {
        Row(Modifier.padding(bottom = 8.dp)) {
            Box(Modifier.size(38.dp).semantics { contentDescription = readyLabel("رجوع") }.clip(CircleShape)
                .clickable(onClick = onBack),
                contentAlignment = Alignment.Center) {
                ChevronRight(12.dp, BiographyStyle.ink3, flip = true)
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            Text(readyLabel(memoryDate.label.uppercase()), color = BiographyStyle.ink3,
                style = BiographyStyle.sans(11.sp), letterSpacing = 1.1.sp)
        }
        // The halo circle is drawn behind the content at 47% of the box width. Its centre sits at
        // 45% of the height, slightly above the middle, so the face appears to rest low in it.
        Box(Modifier.padding(top = 16.dp).height(118.dp).semantics { contentDescription = readyLabel("صورة ذكرى") }.drawBehind {
            drawCircle(color = reliefColor.copy(alpha = 0.13f), radius = size.width * .47f,
                center = Offset(size.width * .5f, size.height * .45f))
        }, contentAlignment = Alignment.Center) {
            TodayMoodFace(story.read.level, 82.dp, faded = true)
        }
        // The thanks line is shown only when a highlight name is passed in.
        if (highlight != null) {
            Row(Modifier.padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(6.dp).clip(CircleShape).background(BiographyStyle.up))
                Text(" شكرتَ $highlight هنا", color = BiographyStyle.ink2, style = BiographyStyle.sans(12.sp))
            }
        }
        Text(
            "— $words —",
            modifier = Modifier.padding(top = 14.dp, start = 12.dp, end = 12.dp).semantics { contentDescription = readyLabel(words) },
            color = BiographyStyle.ink,
            textAlign = TextAlign.Center,
            style = BiographyStyle.serif(18.sp),
            fontStyle = FontStyle.Italic,
            lineHeight = 28.sp,
            letterSpacing = 0.3.sp
        )
        Column(Modifier.fillMaxWidth().padding(top = 20.dp, start = 12.dp, end = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            // The reason row is composed only when the read has a reason; otherwise nothing takes
            // its space.
            story.read.reason?.let { reason ->
                FlowRow(horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally),
                    modifier = Modifier.fillMaxWidth()) {
                    Text("سبب اليوم:", color = BiographyStyle.ink3, style = BiographyStyle.sans(11.5.sp),
                        modifier = Modifier.align(Alignment.CenterVertically))
                    Chip(reason.label, reason.emojiKey, active = true, modifier = Modifier.height(28.dp))
                }
            }
            // The note is capped at three lines with an ellipsis so a long note cannot push the
            // footer off screen.
            story.note?.let { value ->
                Text(value, color = BiographyStyle.ink3, textAlign = TextAlign.Center,
                    style = BiographyStyle.serif(13.5.sp), lineHeight = 24.sp,
                    maxLines = 3, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 10.dp, start = 4.dp, end = 4.dp))
            }
        }
        // The short separator needs both a note and chips; with either missing, no rule is drawn.
        if (story.note != null && story.chips.isNotEmpty()) {
            Row(Modifier.padding(top = 8.dp).width(50.dp).height(1.dp).background(BiographyStyle.hair)) {}
        }
        // Draws five segments in total when intensity is within 0..4: intensity + 1 tinted, the
        // rest neutral. For example, intensity 2 gives 3 tinted and 2 plain. Above 4 the second
        // repeat gets a negative count and draws nothing.
        Row(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            repeat(story.layers.intensity + 1) { Box(Modifier.width(17.dp).height(5.dp).clip(CircleShape).background(reliefColor)) }
            repeat(4 - story.layers.intensity) { Box(Modifier.width(17.dp).height(5.dp).clip(CircleShape).background(BiographyStyle.hair2)) }
        }
        // Takes all leftover height in the column, so everything after it sits at the bottom of
        // the page.
        Spacer(Modifier.weight(1f))
        if (showFooterDivider) {
            Box(Modifier.padding(bottom = 12.dp).fillMaxWidth(.86f).height(1.dp).background(BiographyStyle.hair))
        }
        Row(Modifier.fillMaxWidth().alpha(.74f), verticalAlignment = Alignment.Bottom) {
            Column(Modifier.weight(1f)) {
                Text(readyLabel(memoryDate.time), color = BiographyStyle.ink3, style = BiographyStyle.sans(10.sp))
                MemoryLocationLine(story)
                // hasWhy is computed once above and reused for the footer divider and this line.
                if (hasWhy) {
                    Text("رفيف: ${story.why}", maxLines = 2, overflow = TextOverflow.Ellipsis, color = BiographyStyle.ink3,
                        style = BiographyStyle.serif(10.5.sp, FontStyle.Italic), lineHeight = 18.sp,
                        modifier = Modifier.padding(top = 5.dp).fillMaxWidth(.86f))
                }
                if (story.layers.resonated) Text("✦ صدى مشترك", color = reliefColor, style = BiographyStyle.sans(10.sp), fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 5.dp))
            }
            Row(Modifier.semantics { contentDescription = readySentence("من مصفاة مزاجِك") }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                Box(Modifier.size(11.dp, 12.dp).clip(GossamerHalfTopShape).background(BiographyStyle.ink3))
                Text("مصفاة مزاجِك", color = BiographyStyle.ink3, style = BiographyStyle.serif(9.5.sp, FontStyle.Italic))
            }
        }
    }
}

/**
 * Share card sized at 68% of the available width with a 0.72 width-to-height ratio. It repeats the
 * memory's date, mood face and quote, and shows the note only when it has visible text.
 */
@Composable
private fun MemoryShareCard(story: MemoryStory) {
    val memoryDate = remember(story.layers.ts) { MasarDate.from(Instant.ofEpochMilli(story.layers.ts)) }
    val accent = memoirTint(story.read.level)

    Column(
        Modifier
            .fillMaxWidth(0.68f)
            .aspectRatio(0.72f)
            .clip(RoundedCornerShape(28.dp))
            .background(BiographyStyle.paper, RoundedCornerShape(28.dp))
            .padding(horizontal = 20.dp)
            .padding(top = 18.dp, bottom = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Date and time are combined on one line here, while the full page shows them separately.
        Text(
            readyLabel("${memoryDate.label.uppercase()} · ${memoryDate.time}"),
            color = BiographyStyle.ink3,
            style = BiographyStyle.sans(8.5.sp),
            letterSpacing = 1.sp
        )

        Box(
            Modifier.padding(top = 6.dp).size(112.dp).drawBehind {
                // Uses minDimension rather than width; on this 112dp square the two are equal, so
                // the halo matches the full page's proportions.
                drawCircle(
                    color = accent.copy(alpha = 0.13f),
                    radius = size.minDimension * 0.47f,
                    center = Offset(size.width * 0.5f, size.height * 0.45f)
                )
            },
            contentAlignment = Alignment.Center
        ) {
            TodayMoodFace(story.read.level, 76.dp, faded = true)
        }

        Spacer(Modifier.height(18.dp))
        Text(
            "— ${story.read.quote ?: story.read.label} —",
            color = BiographyStyle.ink,
            textAlign = TextAlign.Center,
            style = BiographyStyle.serif(18.sp),
            fontStyle = FontStyle.Italic,
            lineHeight = 31.sp,
            letterSpacing = 0.3.sp
        )

        // Unlike the full page, a blank note is skipped here, and a shown note is limited to two
        // lines.
        if (!story.note.isNullOrBlank()) {
            Spacer(Modifier.height(12.dp))
            Text(
                story.note,
                color = BiographyStyle.ink3,
                textAlign = TextAlign.Center,
                style = BiographyStyle.serif(13.5.sp),
                lineHeight = 24.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Pushes the caption to the bottom edge of the fixed-ratio card.
        Spacer(Modifier.weight(1f))
        Text(
            "شارك حفظ الشعور",
            color = BiographyStyle.ink3,
            style = BiographyStyle.sans(9.5.sp, FontWeight.Bold),
            letterSpacing = 0.6.sp
        )
    }
}

/**
 * Shows the approximate location with a small drawn icon. It returns before emitting anything when
 * the text is empty or whitespace, so no row or padding is added.
 */
@Composable
private fun MemoryLocationLine(story: MemoryStory) {
    if (story.layers.locationApprox.isBlank()) return

    Row(
        Modifier.padding(top = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The icon is drawn in fractions of the 9dp canvas so it scales with the size.
        Canvas(Modifier.size(9.dp)) {
            val stroke = 1.55f.dp.toPx()
            val width = size.width
            val height = size.height
            val line = BiographyStyle.ink3
            // Four cubic segments run from the top centre around the left side down to the bottom
            // centre (0.5w, h), then up the right side and back. This forms a closed teardrop
            // outline narrowing downward.
            drawPath(
                path = Path().apply {
                    moveTo(width * 0.5f, height * 0.06f)
                    cubicTo(width * 0.18f, height * 0.06f, width * 0.02f, height * 0.27f, width * 0.02f, height * 0.48f)
                    cubicTo(width * 0.02f, height * 0.72f, width * 0.5f, height * 1.02f, width * 0.5f, height)
                    cubicTo(width * 0.5f, height * 1.02f, width * 0.98f, height * 0.72f, width * 0.98f, height * 0.48f)
                    cubicTo(width * 0.98f, height * 0.27f, width * 0.82f, height * 0.06f, width * 0.5f, height * 0.06f)
                },
                color = line,
                style = Stroke(width = stroke, join = StrokeJoin.Round)
            )
            // A filled dot at 48% of the height marks the middle of the outline.
            drawCircle(line, radius = 0.95f.dp.toPx(), center = Offset(width * 0.5f, height * 0.48f))
        }
        Text(
            story.layers.locationApprox,
            color = BiographyStyle.ink3,
            style = BiographyStyle.sans(10.sp)
        )
    }
}

/**
 * Draws up to 13 hexagon cells, one per note, coloured by each note's level. With no notes, it
 * draws 13 neutral 42dp placeholders instead.
 */
@Composable
private fun MemoirDots(memories: List<MoodNote>) {
    val visible = memories.take(13)
    if (visible.isEmpty()) {
        // The placeholder spacing works out as (255 - 13*42)/3 = -97dp, so max always picks 2dp
        // here.
        Row(Modifier.semantics { contentDescription = readySentence("سجل إحساسك الأول لتبدأ رحلة المزاج") }, horizontalArrangement = Arrangement.spacedBy(max(2.dp, (255.dp - 13 * 42.dp) / 3))) {
            repeat(13) { Box(Modifier.size(42.dp).clip(BiographyHexagonShape).background(BiographyStyle.line)) }
        }
        return
    }
    // Nine or fewer notes get 34dp cells with a 1.5dp border; ten to thirteen shrink to 22dp with
    // a 1dp border so the row stays compact.
    val size = if (visible.size <= 9) 34.dp else 22.dp
    val border = if (visible.size <= 9) 1.5.dp else 1.dp
    // Dot radius is 3.5% of the cell but at least 1dp. A 34dp cell gives 1.19dp; a 22dp cell would
    // give 0.77dp and is raised to 1dp.
    val ring = max(1.dp, size * 0.035f)
    // Gaps spread the cells across 255dp: 5 cells of 34dp leave 85dp / 4 = 21.25dp each.
    // coerceAtLeast(1) avoids dividing by zero for a single cell, and max keeps at least 2dp when
    // cells overflow (13 * 22dp = 286dp).
    Row(Modifier.semantics { contentDescription = readySentence("${visible.size} مهمة مخلصة محفوظة") }, horizontalArrangement = Arrangement.spacedBy(max(2.dp, (255.dp - visible.size * size) / (visible.size - 1).coerceAtLeast(1)))) {
        visible.forEach { memory ->
            Box(Modifier.size(size).clip(BiographyHexagonShape).background(memoirTint(memory.level).copy(alpha = 0.22f)).border(border, memoirTint(memory.level))) {
                // this.size is the canvas size here, not the local cell size value, which it
                // shadows.
                Canvas(Modifier.matchParentSize()) {
                    val center = Offset(this.size.width / 2f, this.size.height / 2f)
                    val radius = this.size.minDimension * 0.32f
                    // Level + 1 dots are drawn along a top row and a bottom row, spaced 2r /
                    // level. Level 3 places them at -r, -r/3, r/3 and r. max(1, level) keeps level
                    // 0 from dividing by zero and leaves one dot at -r.
                    repeat(memory.level + 1) { index ->
                        drawCircle(color = memoirTint(memory.level), radius = ring.toPx(), center = center + Offset(-radius + index * (2f * radius / max(1, memory.level)), -radius))
                        drawCircle(color = memoirTint(memory.level), radius = ring.toPx(), center = center + Offset(-radius + index * (2f * radius / max(1, memory.level)), radius))
                    }
                    // A middle row of three smaller, lighter dots at -r, 0 and r is drawn for
                    // every level.
                    repeat(3) { index ->
                        drawCircle(color = memoirTint(memory.level).copy(alpha = 0.6f), radius = (ring * 0.65f).toPx(), center = center + Offset(-radius + index * radius, 0f))
                    }
                }
            }
        }
    }
}

/**
 * A modal sheet: a full-screen tinted scrim that calls onClose when tapped, with a fixed-height
 * panel anchored to its bottom centre.
 */
@Composable
private fun BottomSheet(height: Dp, label: String, onClose: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Both clickables pass a null indication with their own interaction source, so taps show no
    // ripple.
    Box(Modifier.fillMaxSize().background(Color(0xFF281E28).copy(alpha = 0.42f))
        .semantics { contentDescription = readySentence("إغلاق $label") }
        .clickable(remember { MutableInteractionSource() }, null, onClick = onClose), contentAlignment = Alignment.BottomCenter) {
        // The panel's empty click handler consumes taps inside it; without it, a tap on the sheet
        // would reach the scrim and close it.
        Surface(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp).fillMaxWidth().height(height)
                .semantics { this.contentDescription = readySentence(label) }
                .clickable(remember { MutableInteractionSource() }, null) {},
            shape = ContinuousRoundedRectShape(28.dp, bottomStart = 0.dp, bottomEnd = 0.dp), color = BiographyStyle.paper,
            border = BorderStroke(1.dp, BiographyStyle.hair),
            shadowElevation = 18.dp
        ) {
            Column(Modifier.padding(18.dp, 10.dp), content = content)
        }
    }
}

private data class MoodReason(val level: Int, val emojiKey: String, val label: String)
private enum class ShareIntent { QUOTE, WHY, LETTER }
/**
 * Three fixed states of a mask analysis; as objects, each can be compared by identity in a when.
 */
private sealed interface MaskResult { object Waiting : MaskResult; object Success : MaskResult; object Error : MaskResult }
/**
 * Pairs the analysis state with the preset shown alongside it.
 */
private data class MaskResultCardState(val state: MaskResult, val preset: BiographyMaskPreset)

/**
 * Decodes the image at uri and returns the detector's preset for it.
 */
@RequiresApi(26)
private suspend fun analyzeMaskFrame(detector: FrameDetector, context: Context, uri: Uri): BiographyMaskPreset {
    val source = ImageDecoder.createSource(context.contentResolver, uri)
    /**
     * A mutable software bitmap is requested so its pixels can be read and changed on the CPU
     * rather than living only in GPU memory.
     */
    val bitmap = ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
        decoder.isMutableRequired = true
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
        val target = 720
        val longest = maxOf(decoder.info.size.width, decoder.info.size.height)
        // Only larger images are scaled, keeping the aspect ratio with integer maths: 1440x1080
        // gives a longest side of 1440, so the target is 1440*720/1440 = 720 by 1080*720/1440 =
        // 540. Images already at or under 720 keep their size.
        if (longest > target) {
            decoder.setTargetSize(
                decoder.info.size.width * target / longest,
                decoder.info.size.height * target / longest
            )
        }
    }
    /**
     * Decoding above runs on the caller's dispatcher; only the detection step is moved to the IO
     * dispatcher.
     */
    return withContext(Dispatchers.IO) { detector.detect(bitmap + extractDominantColor(bitmap)) }
}

/**
 * Shows the mirror body text followed by one card per sample from the reader.
 */
@Composable
internal fun MirrorSheet(
    model: MindTracePageModel,
    reader: MindTraceReader,
) {
    // Samples are recomputed only when the reader's references or the profile id change, not on
    // every recomposition.
    val mirror = remember(reader.references, model.profile.id) {
        reader.mirrorSamples()
    }
    Sheet(Modifier.animateFold()) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            BiographyKicker("自我映射 · 推断")
            Text(
                model.mirror.body,
                style = TodayType.serif(13f, false),
                color = BiographyStyle.ink3,
                lineHeight = 21.2.sp,
            )
            mirror.forEach { sample ->
                MirrorSampleCard(sample)
            }
        }
    }
}

/**
 * A card on a soft diagonal gradient with four stacked texts: title, body, evidence and boundary.
 * The title is held to one line and the body is justified.
 */
@Composable
private fun MirrorSampleCard(sample: MirrorSample) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.linearGradient(
                    listOf(
                        BiographyStyle.accentSoft.copy(alpha = 0.42f),
                        BiographyStyle.paper3.copy(alpha = 0.36f),
                    ),
                ),
                RoundedCornerShape(12.dp),
            )
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        MtText(
            sample.title,
            style = TodayType.serifFixed(11f, true),
            color = BiographyStyle.accent,
            letterSpacing = 1f,
            maxLines = 1,
            modifier = Modifier.fillMaxWidth(),
        )
        MtText(
            sample.text,
            style = TodayType.serif(13f, false),
            color = BiographyStyle.ink2,
            textAlign = TextAlign.Justify,
            lineSpacing = 5f,
            modifier = Modifier.fillMaxWidth(),
        )
        // The evidence value is shown after a fixed label prefix in the smaller fixed-size serif.
        MtText(
            "证据：${sample.evidence}",
            style = TodayType.serifFixed(10f, false),
            color = BiographyStyle.ink3,
            modifier = Modifier.fillMaxWidth(),
        )
        MtText(
            sample.boundary,
            style = TodayType.serif(10.5f, false),
            color = BiographyStyle.ink4,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

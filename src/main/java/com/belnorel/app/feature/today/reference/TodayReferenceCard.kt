/*
 * Shows a tappable card with the day's reading for one profile, plus a create-profile button below
 * the card when the profile is only a sample. TodayReferenceCard keeps one
 * TodayReferenceBriefModel for as long as it stays in composition and relaunches its load whenever
 * a combined refresh key changes. It then renders whatever book and phase the model holds at that
 * moment. ReferenceContent shows the mood, plain-text and hours rows when a day is present, and a
 * phase-driven Placeholder otherwise. The accessibility label and the card background come from
 * the private helpers at the end of the file.
 */
package com.belnorel.app.feature.today.reference

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.api.TodayDayTone
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.ContinuousCapsuleShape
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.balancedLines
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.support.MinScaleText
import com.belnorel.app.feature.today.support.TodayCal
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight

import java.time.Instant

@Composable
fun TodayReferenceCard(
    profile: HomeProfile,
    hasFormalProfile: Boolean,
    date: Instant,
    tone: TodayTone,
    onOpen: () -> Unit,
    onCreateProfile: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val session = LocalAppSession.current
    // The model is remembered without keys, so the same instance survives changes of profile or
    // day; fresh data comes only from the LaunchedEffect below.
    val model = remember { TodayReferenceBriefModel() }
    val auth = session.userSession.collectAsState()
    // A signed-out session gives the key part "none", so signing in or out still changes
    // refreshKey and triggers a reload.
    val identity = auth.value?.let { "${it.identityType}|${it.identityId}" } ?: "none"
    // Reloads when the profile, its formal state, the signed-in identity or the day changes.
    val refreshKey = "${profile.id}|$hasFormalProfile|$identity|${TodayCal.isoDay(date)}"
    val sample = !hasFormalProfile
    val book = model.book
    val day = book?.day
    // Every copy.t lookup in this file passes its own fallback text, and book?.copy is null until
    // a book has loaded.
    val copy = TodayCopy(book?.copy)
    // The label is rebuilt on every recomposition from the same profile, sample flag and day that
    // the visible content uses, so screen readers follow what is on screen.
    val description = accessibilityText(profile, sample, day)
    // When the key changes, the running load is cancelled and a new one starts. For example,
    // passing midnight changes the isoDay part, and a new load runs for the same profile.
    // auth.value is read when the effect launches, not later.
    LaunchedEffect(refreshKey) { model.load(profile, hasFormalProfile, auth.value) }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        // The whole card is one press target. The analytics click is logged before onOpen runs.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .pressable { Analytics.click("today_reference_card_open"); onOpen() }
                .semantics { contentDescription = ChineseScript.display(description) },
            contentAlignment = Alignment.TopStart,
        ) { ReferenceContent(profile, sample, day, book, model.phase, copy, tone) }
        // The create button sits outside the pressable Box, so tapping it never also fires onOpen.
        if (!hasFormalProfile) CreateButton(onCreateProfile)
    }
}

@Composable
private fun ReferenceContent(profile: HomeProfile, sample: Boolean, day: TodayDayBook.Day?, book: TodayDayBook?, phase: TodayReferenceBriefModel.Phase, copy: TodayCopy, tone: TodayTone) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = todayCardHeight)
            .referenceCardBackground(),
        contentAlignment = Alignment.TopStart,
    ) {
        // A large, nearly transparent watermark character. A sample shows a fixed character;
        // otherwise it shows the last character of weatherWord, or a fixed fallback when there is
        // no day or no weatherWord. The offset pushes it past the bottom-end corner, and the clip
        // in referenceCardBackground cuts off the overflow.
        Text(
            text = if (sample) "样" else (day?.weatherWord?.takeLast(1) ?: "参"),
            color = seal.copy(alpha = 0.03f),
            style = TodayType.serif(96f),
            maxLines = 1,
            softWrap = false,
            modifier = Modifier.align(Alignment.BottomEnd).offset(x = 14.dp, y = 26.dp),
        )
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Header(profile, sample, day, copy, tone)
            // The three detail rows need a loaded day. Without one, the Placeholder text is chosen
            // from the model's phase.
            if (day != null) {
                // A missing week becomes an empty list, and MoodRow then leaves the curve area
                // blank.
                MoodRow(day, book?.week.orEmpty(), tone, Modifier.padding(top = 5.dp))
                PlainLine(day, tone, Modifier.padding(top = 5.dp))
                HoursLine(day, copy, tone, Modifier.padding(top = 4.dp))
            } else {
                Placeholder(day, phase, sample, tone, Modifier.padding(top = 10.dp))
            }
        }
    }
}

@Composable
private fun Header(profile: HomeProfile, sample: Boolean, day: TodayDayBook.Day?, copy: TodayCopy, tone: TodayTone) {
    // With a day, the title joins the name, the gan-zhi day and the weather word with middle dots;
    // before loading it is only the name.
    val title = if (day != null) "${profile.name} · ${day.ganZhi}日 · ${day.weatherWord}" else profile.name
    Row(modifier = Modifier.fillMaxWidth().height(18.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = title,
            color = tone.ink2,
            style = TodayType.serif(12.5f).copy(letterSpacing = 0.5.sp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false),
        )
        if (sample) {
            Spacer(Modifier.width(6.dp))
            Text(
                text = copy.t("sampleTag", "示例"),
                color = seal.copy(alpha = 0.85f),
                style = TodayType.sans(10f, FontWeight.Medium).copy(letterSpacing = 1.sp),
                maxLines = 1,
                softWrap = false,
                modifier = Modifier.border(0.7.dp, seal.copy(alpha = 0.45f), ContinuousCapsuleShape(30.dp)).padding(horizontal = 6.dp, vertical = 1.5.dp),
            )
        }
        // This weighted spacer takes all leftover width and keeps at least 6dp, so DetailHint is
        // pinned to the trailing edge. Because the title uses fill = false, the title gives up
        // width and ellipsizes first when the row is tight.
        Spacer(Modifier.width(6.dp).weight(1f, true).widthIn(min = 6.dp))
        DetailHint(copy)
    }
}

@Composable
private fun DetailHint(copy: TodayCopy) {
    val shape = ContinuousCapsuleShape(30.dp)
    Row(
        modifier = Modifier.clip(shape).background(seal.copy(alpha = 0.07f)).border(0.7.dp, seal.copy(alpha = 0.38f), shape).padding(start = 9.dp, top = 3.dp, end = 7.dp, bottom = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = copy.t("cardDetail", "详情"),
            color = seal.copy(alpha = 0.92f),
            style = TodayType.sans(11f, FontWeight.Medium).copy(letterSpacing = 0.6.sp),
            maxLines = 1,
            softWrap = false,
        )
        InkGlyph(InkGlyphKind.Forward, iconSize = 9.dp, weight = InkGlyphWeight.Bold, color = seal.copy(alpha = 0.92f))
    }
}

@Composable
private fun MoodRow(day: TodayDayBook.Day, week: List<TodayDayBook.WeekDay>, tone: TodayTone, modifier: Modifier = Modifier) {
    // When the day has no explicit mood, one is derived from its tone through
    // TodayDayTone.fallbackMood. The week entries below use the same rule.
    val moodTone = day.mood ?: TodayDayTone(day.tone).fallbackMood
    Row(modifier = modifier.fillMaxWidth().height(32.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        TodayMoodFace(moodTone, faceSize = 32.dp, color = tone.ink)
        Spacer(Modifier.width(8.dp))
        Text(
            text = day.toneWord,
            color = tone.ink,
            style = TodayType.serif(22f, bold = true),
            softWrap = false,
            maxLines = 1,
        )
        Spacer(Modifier.width(8.dp))
        TodayMoodMeter(moodTone, color = tone.ink, width = 4.5.dp, height = 18.dp, modifier = Modifier.padding(start = 2.dp))
        // The curve box takes whatever width the face, word and meter leave, and right-aligns the
        // curve inside it, capped at 150dp.
        Box(modifier = Modifier.weight(1f).padding(start = 8.dp), contentAlignment = Alignment.CenterEnd) {
            // A curve needs at least two points, so a week of zero or one entries draws nothing.
            if (week.size > 1) {
                val moods = week.map { it.mood ?: TodayDayTone(it.tone).fallbackMood }
                // indexOfFirst returns -1 when no entry is marked isToday, and coerceAtLeast(0)
                // then highlights the first point instead of passing a negative index.
                val todayIndex = week.indexOfFirst { it.isToday }.coerceAtLeast(0)
                TodayMoodCurve(
                    levels = moods,
                    level = todayIndex,
                    color = tone.ink,
                    accent = seal,
                    height = 30.dp,
                    modifier = Modifier.widthIn(max = 150.dp).fillMaxWidth(),
                )
            }
        }
    }
}

@Composable
private fun PlainLine(day: TodayDayBook.Day, tone: TodayTone, modifier: Modifier = Modifier) {
    // Both a null and an empty plain fall back to headline, so the line is never blank while
    // headline has text.
    val text = day.plain.takeUnless { it.isNullOrEmpty() } ?: day.headline
    val style = TodayType.serif(12.5f).withLineSpacing(2f).copy(color = tone.ink2)
    Text(
        text = text,
        modifier = modifier.balancedLines(text, style),
        style = style,
    )
}

@Composable
private fun HoursLine(day: TodayDayBook.Day, copy: TodayCopy, tone: TodayTone, modifier: Modifier = Modifier) {
    // Only hours whose kind is exactly "good" are kept, in list order, and at most two of them.
    // Given three good hours, the first two labels are shown joined by the ideographic comma.
    val good = day.hours.filter { it.kind == "good" }.take(2).map { it.label }
    if (good.isNotEmpty()) {
        Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = copy.t("secHours", "好时辰"),
                color = seal.copy(alpha = 0.9f),
                style = TodayType.serifFixed(10f, bold = true),
                maxLines = 1,
                softWrap = false,
                modifier = Modifier.border(0.7.dp, seal.copy(alpha = 0.5f), ContinuousRoundedRectShape(3.dp)).padding(horizontal = 5.dp, vertical = 1.dp),
            )
            // fill = false lets a short list of hours take only its natural width rather than
            // stretching across the row.
            MinScaleText(
                text = good.joinToString("、"),
                style = TodayType.serif(12f).copy(color = tone.ink2),
                modifier = Modifier.weight(1f, fill = false),
                minScale = 0.85f,
            )
        }
    } else {
        // With no good hours, the headline is shown instead in the lighter ink3, cut to one line.
        Text(
            text = day.headline,
            color = tone.ink3,
            style = TodayType.serif(12f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = modifier.fillMaxWidth(),
        )
    }
}

@Composable
private fun Placeholder(day: TodayDayBook.Day?, phase: TodayReferenceBriefModel.Phase, sample: Boolean, tone: TodayTone, modifier: Modifier = Modifier) {
    // A day headline wins over the phase. Otherwise Loading and Failed get their own messages
    // (Failed also differs between sample and real profiles), and every other phase shares the
    // last message.
    val title = day?.headline ?: when (phase) {
        TodayReferenceBriefModel.Phase.Loading -> "元气在翻今天这一页……"
        TodayReferenceBriefModel.Phase.Failed -> if (sample) "留下生辰，今天这一页按你来写。" else "今天这一页还没翻开，点开再试。"
        else -> "点开，看今天怎么安排。"
    }
    // The hint depends only on the sample flag, not on the phase.
    val hint = if (sample) "示例档案，建档后换成你的" else "点开看好时辰与接下来七天"
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        Text(
            text = title,
            color = tone.ink3,
            style = TodayType.serif(17f, bold = true).withLineSpacing(3f),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = hint,
            color = tone.ink3,
            style = TodayType.serif(13f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun CreateButton(onCreateProfile: () -> Unit) {
    val shape = ContinuousRoundedRectShape(13.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(38.dp)
            .pressable { Analytics.click("create_button_create_profile"); onCreateProfile() }
            .iosShadow(seal.copy(alpha = 0.16f), 5.dp, 0.dp, 2.dp, shape)
            .clip(shape)
            .background(seal.copy(alpha = 0.94f))
            .drawWithContent {
                drawContent()
                // The stroke is inset by half its width so it lies fully inside the bounds. For
                // example, a 0.8dp stroke gives a 0.4dp inset and a corner radius of 12.6dp, which
                // keeps it concentric with the 13dp clip.
                val sw = 0.8.dp.toPx()
                val inset = sw / 2f
                // The gradient ends at half the height, so the white highlight shows only on the
                // upper part of the outline.
                drawRoundRect(
                    brush = Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.22f), Color.White.copy(alpha = 0f)), 0f, size.height / 2f),
                    topLeft = Offset(inset, inset),
                    size = Size(size.width - sw, size.height - sw),
                    cornerRadius = CornerRadius(13.dp.toPx() - inset, 13.dp.toPx() - inset),
                    style = Stroke(width = sw),
                )
            }
            .semantics { contentDescription = ChineseScript.display("建档，生成心情") },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        InkGlyph(InkGlyphKind.Add, iconSize = 11.dp, weight = InkGlyphWeight.Bold, color = hex("FFF3E6"))
        Spacer(Modifier.width(7.dp))
        Text(
            text = "建档，生成心情",
            color = hex("FFF3E6"),
            style = TodayType.serif(14f, bold = true).copy(letterSpacing = 1.5.sp),
            maxLines = 1,
        )
    }
}

/**
 * The layers are drawn in this order: the shadow outside the shape, then the clip, which also
 * clips the card's children such as the watermark, then the background gradients behind the
 * content, then two outlines on top of it.
 */
private fun Modifier.referenceCardBackground(): Modifier {
    val shape = ContinuousRoundedRectShape(referenceRadius)
    val shadow = hex("2B2723", 0.13f)
    val green = hex("DCE6D6")
    val peach = hex("F6D9B4")
    val border = hex("8E8984", 0.14f)
    val gloss = hex("8E8984", 0.2f)
    return this
        .iosShadow(shadow, 16.dp, 0.dp, 8.dp, shape)
        .clip(shape)
        .drawBehind {
            // The base is a vertical wash over the full height. The two radial glows follow it,
            // one centred on the top-right corner and one on the bottom-left, and each fades to
            // transparent at its radius.
            drawRect(brush = Brush.verticalGradient(listOf(hex("FFFEFC"), hex("F6F2EA")), startY = 0f, endY = size.height))
            drawRect(brush = Brush.radialGradient(listOf(green.copy(alpha = 0.62f), green.copy(alpha = 0f)), center = Offset(size.width, 0f), radius = 230.dp.toPx()))
            drawRect(brush = Brush.radialGradient(listOf(peach.copy(alpha = 0.34f), peach.copy(alpha = 0f)), center = Offset(0f, size.height), radius = 170.dp.toPx()))
        }
        .drawWithContent {
            drawContent()
            // The inner hairline sits 5dp inside the edge. Its corner radius is the card radius
            // minus the same 5dp (18dp − 5dp = 13dp), so both outlines stay concentric.
            val inset = 5.dp.toPx()
            val inner = (referenceRadius - 5.dp).toPx()
            drawRoundRect(color = border, topLeft = Offset(inset, inset), size = Size(size.width - inset * 2, size.height - inset * 2), cornerRadius = CornerRadius(inner, inner), style = Stroke(width = 0.5.dp.toPx()))
            // The outer gloss stroke is inset by half its width, like the button's, and fades from
            // near-white at the top to the grey gloss at the bottom.
            val sw = 0.9.dp.toPx()
            val inset2 = sw / 2f
            drawRoundRect(
                brush = Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.95f), gloss), startY = 0f, endY = size.height),
                topLeft = Offset(inset2, inset2),
                size = Size(size.width - sw, size.height - sw),
                cornerRadius = CornerRadius(referenceRadius.toPx() - inset2, referenceRadius.toPx() - inset2),
                style = Stroke(width = sw),
            )
        }
}

/**
 * The parts are joined with the full-width comma. The fixed opening label is always present, so a
 * real profile with no day yet yields just that one label. A sample adds the profile name, and a
 * loaded day adds its summary, headline and, if there is one, its action text.
 */
private fun accessibilityText(profile: HomeProfile, sample: Boolean, day: TodayDayBook.Day?): String = buildList {
    add("今日心情")
    if (sample) add("示例，${profile.name}")
    day?.let {
        add("${it.ganZhi}日，${it.weatherWord}，${it.toneWord}")
        add(it.headline)
        it.action?.let { action -> add("今天一件事：${action.doText}") }
    }
}.joinToString("，")

/**
 * One radius drives the card shape, the gloss stroke and the inner hairline. Changing it moves all
 * three together, and the hairline stays 5dp smaller.
 */
private val referenceRadius = 18.dp
private val seal = TodayPalette.seal
/**
 * This is a public minimum height: the card can grow taller when its content needs more room.
 */
val todayCardHeight = 136.dp

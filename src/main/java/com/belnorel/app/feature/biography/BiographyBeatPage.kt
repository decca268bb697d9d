/*
 * Renders one page of a staged biography walkthrough. BiographyBeatPage runs a timed entrance
 * counter, bundles its inputs into a BeatCtx, and hands three density tiers of the same content to
 * ViewThatFitsVertical, which keeps the first tier that fits the available height. Each tier calls
 * BeatContent, which picks a per-kind layout by beat kind; the slot number (0 roomiest, 2
 * tightest) trims lines, captions and details. Every block is wrapped in biographyRise and gated
 * on the shared stage counter, so blocks reveal in sequence. evidenceModel collects chips, bars
 * and captions from the draft and view model for the evidence block EvidenceOrPointer draws.
 */
package com.belnorel.app.feature.biography

import com.belnorel.app.feature.biography.ui.cream
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.hex
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.season.support.BiographyKicker
import com.belnorel.app.shared.rememberReduceMotion
import kotlinx.coroutines.delay
import androidx.compose.ui.Alignment
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.ui.BiographyChartTable
import com.belnorel.app.feature.biography.ui.BiographyHourNote
import com.belnorel.app.feature.season.support.BiographyBalanced
import kotlin.text.indexOf
import kotlin.text.substring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.feature.season.support.BiographyPassage
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.foundation.layout.Row
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.support.BiographyWaitingLine
import kotlin.collections.take
import androidx.compose.foundation.layout.size
import androidx.compose.ui.text.font.FontWeight
import com.belnorel.app.shared.SFSymbolIcon
import androidx.compose.foundation.layout.height
import com.belnorel.app.feature.biography.ui.BiographyElementBar
import com.belnorel.app.feature.season.support.BiographyChipRow
import com.belnorel.app.feature.season.support.BiographyChipStyle

/**
 * Fade-and-rise-from-blur reveal: the content settles up out of a soft focus as [shown] turns true.
 */
fun Modifier.biographyRise(shown: Boolean): Modifier = composed {
    // The target follows shown on every recomposition, so setting shown back to false plays the
    // same 600 ms tween in reverse and fades the content out again.
    val enter = animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = tween(600, easing = easeOut),
        label = "biographyRise",
    )
    // The blur radius falls linearly from 3 dp at enter 0 to 0 at enter 1; at enter 0.5 it is 1.5
    // dp.
    val blur = (1f - enter.value) * 3f
    // Alpha tracks enter directly, and the offset starts 10 dp below and ends at 0. The blur
    // modifier is dropped once the radius falls under 0.05, so settled content carries no blur
    // layer.
    graphicsLayer { alpha = enter.value; translationY = (1f - enter.value) * 10.dp.toPx() }
        .then(if (blur > 0.05f) Modifier.blur(blur.dp) else Modifier)
}

/**
 * ViewThatFits, vertical edition: renders the first of [tiers] that fits the parent's height.
 * Tiers are ordered most to least generous; the last is rendered regardless, so something is
 * always drawn.
 */
@Composable
fun ViewThatFitsVertical(modifier: Modifier = Modifier, tiers: List<@Composable () -> Unit>) {
    // SubcomposeLayout composes and measures tiers on demand, so a tighter tier is composed only
    // after the roomier one before it has overflowed.
    SubcomposeLayout(modifier) { constraints ->
        val available = if (constraints.hasBoundedHeight) constraints.maxHeight else Int.MAX_VALUE
        // Height is left unbounded so each tier reports its natural height for comparison with
        // available; width keeps the parent's maximum so text wraps as it will when placed.
        val measureConstraints = Constraints(maxWidth = constraints.maxWidth, maxHeight = Int.MAX_VALUE)

        // A tier's height is the tallest of its measured children, or 0 if it emits none.
        var final = subcompose("tier0", tiers[0]).map { it.measure(measureConstraints) }
        var finalHeight = final.maxOfOrNull { it.height } ?: 0
        // The loop ends at the first tier that fits; if none fits, the last tier measured is kept.
        // With available 800 and tier heights 950 and 780, tier 1 is placed and tier 2 is never
        // composed.
        for (index in 1..tiers.lastIndex) {
            if (finalHeight <= available) break
            final = subcompose("tier$index", tiers[index]).map { it.measure(measureConstraints) }
            finalHeight = final.maxOfOrNull { it.height } ?: 0
        }

        // Width is the parent's bound when there is one, otherwise the widest child of the chosen
        // tier.
        val width = if (constraints.hasBoundedWidth) constraints.maxWidth else final.maxOfOrNull { it.width } ?: 0
        // An overflowing last tier is clamped to the available height rather than reporting more
        // than the parent allows; with unbounded height the natural height is used.
        val height = if (available != Int.MAX_VALUE) minOf(finalHeight, available) else finalHeight
        // Every child of the chosen tier is placed at the origin; the tiers below supply their own
        // Column to stack content.
        layout(width, height) { final.forEach { it.placeRelative(0, 0) } }
    }
}

// ── One beat ────────────────────────────────────────────────────────────────────

@Composable
fun BiographyBeatPage(
    index: Int,
    total: Int,
    beat: BiographyBeat,
    draft: BiographyDraft,
    profile: HomeProfile,
    viewModel: BiographyViewModel,
    revision: Int,
    modifier: Modifier = Modifier,
) {
    // The session is collected as state, so the retry lambda built below captures whichever
    // session is current at the last recomposition.
    val userSession by LocalAppSession.current.userSession.collectAsState()
    val reduceMotion = rememberReduceMotion()
    // Staged entrance: stages 1..5 rise in turn once; reduced motion shows everything at once.
    var stage by remember { mutableIntStateOf(0) }
    // The Unit key runs the sequence once each time this page enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // A stage that has already advanced means the sequence has run, so it is not replayed.
        if (stage != 0) return@LaunchedEffect
        if (reduceMotion) {
            // 9 is above every threshold the blocks check (the highest is 5), so everything shows
            // at once with no waits.
            stage = 9
            return@LaunchedEffect
        }
        // Timing: stage 1 at 260 ms, stage 2 at 470, stage 3 at 770 after the longer 300 ms hold
        // on stage 2, stage 4 at 980 and stage 5 at 1190.
        delay(260)
        for (next in 1..5) {
            stage = next
            delay(if (next == 2) 300 else 210)
        }
    }
    // A new BeatCtx is built on each recomposition, so every tier reads the current stage;
    // revision is passed through as sealsDropped.
    val ctx = BeatCtx(
        index = index,
        total = total,
        beat = beat,
        draft = draft,
        profile = profile,
        viewModel = viewModel,
        sealsDropped = revision,
        stage = stage,
        retryBook = { viewModel.retryBook(profile, userSession) },
    )
    // All three tiers render the same beat and differ only in slot, from 0 (most text) to 2
    // (least).
    ViewThatFitsVertical(
        modifier.fillMaxWidth(),
        listOf<@Composable () -> Unit>(
            { BeatContent(ctx, 0) },
            { BeatContent(ctx, 1) },
            { BeatContent(ctx, 2) },
        ),
    )
}

// One beat's column, laid out for the tier `slot` picked by ViewThatFitsVertical.
@Composable
private fun BeatContent(ctx: BeatCtx, slot: Int) {
    // The kicker rises at stage 1; each kind's blocks start at stage 2 or later.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(20.dp)) {
        BiographyKicker(
            ctx.index, ctx.total, ctx.beat.title,
            modifier = Modifier.biographyRise(shown = ctx.stage >= 1),
        )
        // Kinds without a layout of their own here, such as figure, weather and lamps, fall
        // through to ProseContent.
        when (ctx.beat.kind) {
            BiographyBeat.Kind.day -> DayContent(ctx, slot)
            BiographyBeat.Kind.thesis -> ThesisContent(ctx, slot)
            BiographyBeat.Kind.journey -> JourneyContent(ctx, slot)
            BiographyBeat.Kind.rest -> RestContent(ctx, slot)
            else -> ProseContent(ctx, slot)
        }
    }
}

/**
 * The first beat line is split at newlines: the first part becomes the title and the rest are
 * joined with spaces into a subtitle, so "A\nB\nC" gives title A and subtitle "B C".
 */
@Composable
private fun DayContent(ctx: BeatCtx, i: Int) {
    // With no beat lines the header is a single empty string, so only an empty title is drawn and
    // no subtitle.
    val header = ctx.beat.lines.firstOrNull().orEmpty().split("\n")
    Column(
        modifier = Modifier.fillMaxWidth().biographyRise(ctx.stage >= 2),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            header.firstOrNull().orEmpty(),
            style = TodayType.serif(30f, true),
            color = BiographyStyle.ink,
        )
        if (header.size > 1) {
            Text(
                header.drop(1).joinToString(" "),
                style = TodayType.serif(17f),
                color = BiographyStyle.ink2,
            )
        }
    }

    // Solar-term aside, used as the table caption on the first beat only.
    val solar = BiographyNarration.asideLines(ctx.beat, ctx.draft, ctx.profile, ctx.viewModel.archive, null, null)
        .firstOrNull()
        ?.takeIf { it.startsWith("节气") }
        ?.replace("节气 ", "")

    // The solar-term caption is passed only in slot 0, and the boolean flag is true in slots 0 and
    // 1. The caption is the first aside line, used only when it starts with that prefix, with the
    // prefix removed.
    BiographyChartTable(
        ctx.draft.birth.pillars,
        ctx.viewModel.archive,
        ctx.sealsDropped,
        Modifier.biographyRise(ctx.stage >= 3),
        if (i == 0) solar else null,
        i < 2,
        ctx.draft.isHourPending,
    )

    // The hour note shares stage 3 with the table, so both rise together.
    if (ctx.draft.isHourPending) {
        BiographyHourNote(ctx.draft, Modifier.biographyRise(ctx.stage >= 3))
    }
}

/**
 * Lays out the generic beat: a hero from the first line, plain talk and trailing lines, an
 * optional claim card, then evidence, rising at stages 2 through 5.
 */
@Composable
private fun ProseContent(ctx: BeatCtx, i: Int) {
    val lines = ctx.beat.lines
    val plain = plainText(ctx)
    val keep = when (i) { 0 -> 3; 1 -> 2; else -> if (plain != null) 0 else 1 }
    val tail = lines.drop(1).take(keep)

    HeroView(ctx, lines.firstOrNull().orEmpty(), Modifier.biographyRise(ctx.stage >= 2))

    // The column is skipped when it would be empty, so no spaced gap is left for it.
    if (plain != null || tail.isNotEmpty()) {
        Column(
            modifier = Modifier.fillMaxWidth().biographyRise(ctx.stage >= 3),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            plain?.let { PlainTalk(it) }
            tail.forEach { line -> SoftLine(line) }
        }
    }

    // The claim card rises at stage 4 and is absent when the beat has no claim.
    ctx.beat.claim?.let { claim ->
        ClaimCard(claim, i, Modifier.biographyRise(ctx.stage >= 4))
    }

    EvidenceOrPointer(ctx, i, Modifier.biographyRise(ctx.stage >= 5))
}

/**
 * Picks the plain-language text matching the beat kind; it is null for other kinds or when plain
 * is missing. ProseContent uses the null to size its tail, and ThesisContent uses it to skip the
 * talk block.
 */
private fun plainText(ctx: BeatCtx): String? = when (ctx.beat.kind) {
    BiographyBeat.Kind.thesis -> ctx.viewModel.plain?.thesis
    BiographyBeat.Kind.figure -> ctx.viewModel.plain?.figure
    BiographyBeat.Kind.weather -> ctx.viewModel.plain?.weather
    BiographyBeat.Kind.lamps -> ctx.viewModel.plain?.lamps
    else -> null
}

@Composable
internal fun PlainTalk(text: String) {
    // Main plain paragraph: 17 sp with 8 line spacing in the main ink, a step above SoftLine's 15
    // sp in the lighter ink.
    BiographyBalanced {
        Text(
            text,
            style = TodayType.serif(17f).withLineSpacing(8f),
            color = BiographyStyle.ink,
        )
    }
}

@Composable
internal fun SoftLine(text: String) {
    BiographyBalanced {
        Text(
            text = text,
            style = TodayType.serif(15f).withLineSpacing(7f),
            color = BiographyStyle.ink3,
        )
    }
}

/**
 * Only beats of kind figure get the split lead-in layout.
 */
@Composable
private fun HeroView(ctx: BeatCtx, text: String, modifier: Modifier) =
    Hero(text, ctx.beat.kind == BiographyBeat.Kind.figure, modifier)

/** The beat's headline; [figure] splits "X，Y" into a lead-in over a large headline. */
@Composable
internal fun Hero(text: String, figure: Boolean, modifier: Modifier = Modifier) {
    // Split at the first fullwidth comma into a lead-in and a headline.
    val idx = text.indexOf('\uff0c')
    // Splits at the first fullwidth comma with the comma itself dropped, so "A，B" gives "A" and
    // "B". Later commas stay in the headline, and a trailing comma leaves an empty headline.
    val parts = if (idx >= 0) listOf(text.substring(0, idx), text.substring(idx + 1)) else listOf(text)
    // Without the figure flag or a comma, the whole text, comma included, is drawn as one 27 sp
    // headline.
    if (figure && parts.size == 2) {
        Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                parts[0],
                style = TodayType.serif(15f),
                color = BiographyStyle.ink3,
            )
            BiographyBalanced {
                Text(
                    text = parts[1],
                    style = TodayType.serif(36f, true)
                        .withLineSpacing(8f),
                    color = BiographyStyle.ink,
                )
            }
        }
    } else {
        // Here the caller's modifier goes on the balanced wrapper; in the figure branch it goes on
        // the column.
        BiographyBalanced(modifier) {
            Text(
                text = text,
                style = TodayType.serif(27f, true)
                    .withLineSpacing(10f),
                color = BiographyStyle.ink,
            )
        }
    }
}

// Lays out a biography claim with its passage, an optional aside for the first claim,
// and a vertical accent bar along the leading edge.
@Composable
private fun ClaimCard(
    claim: BiographyClaim,
    index: Int,
    modifier: Modifier
) {
    // The card is a faintly tinted rounded box; a second child overlays the accent bar on the
    // leading edge.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(BiographyStyle.vermilion.copy(alpha = 0.055f), ContinuousRoundedRectShape(16.dp))
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 22.dp, top = 14.dp, end = 16.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The claim passage is drawn at 18 sp.
            BiographyPassage(claim.text, 18f)
            // Only the first claim shows its basis as an aside.
            val basis = if (index == 0) BiographyNarration.cleanAside(claim.basis) else null
            // The index received is the tier slot from ProseContent, so the basis shows only in
            // the slot-0 layout, and not at all when cleanAside returns null; maxLines 2 caps its
            // height.
            if (basis != null) {
                BiographyBalanced {
                    Text(
                        basis,
                        color = BiographyStyle.ink3,
                        maxLines = 2,
                        style = TodayType.serifFixed(11f).withLineSpacing(3f)
                    )
                }
            }
        }
        // matchParentSize sizes this overlay to the card after the content is measured, so the bar
        // never changes the card's size. A 10 dp start inset puts the 2.5 dp bar inside the 22 dp
        // text inset, and the 14 dp vertical insets match the text padding.
        Box(modifier = Modifier.matchParentSize().padding(start = 10.dp, top = 14.dp, bottom = 14.dp)) {
            Box(modifier = Modifier.width(2.5.dp).fillMaxHeight().background(BiographyStyle.vermilion.copy(alpha = 0.55f), CircleShape))
        }
    }
}

// Thesis block: the intro line, the thesis headline with its lesson, the plain-text talk, then the evidence.
@Composable
private fun ThesisContent(ctx: BeatCtx, idx: Int) {
    // splitThesis yields head, lesson and tail; they are joined into one string with only the
    // lesson in vermilion.
    val p = BiographyNarration.splitThesis(ctx.draft.thesis.headline, ctx.draft.thesis.lesson)
    // The intro line and the thesis headline both rise at stage 2.
    Text(
        "元气替你把这一切合成一句——",
        Modifier.biographyRise(ctx.stage >= 2),
        style = TodayType.serif(14f),
        color = BiographyStyle.ink3,
    )
    // 论点：朱色重点夹在 serif-28 里
    BiographyBalanced(Modifier.biographyRise(ctx.stage >= 2)) {
        Text(
            buildAnnotatedString {
                withStyle(SpanStyle(color = BiographyStyle.ink)) { append(p.head) }
                withStyle(SpanStyle(color = BiographyStyle.vermilion)) { append(p.lesson) }
                withStyle(SpanStyle(color = BiographyStyle.ink)) { append(p.tail) }
            },
            style = TodayType.serif(28f, true).withLineSpacing(13f),
        )
    }
    // 有口语收尾时才显示
    plainText(ctx)?.let {
        Box(Modifier.biographyRise(ctx.stage >= 3)) {
            PlainTalk(it)
        }
    }
    // The evidence here rises at stage 4, one step earlier than in ProseContent, and slots 0 and 1
    // show it.
    EvidenceOrPointer(ctx, idx, Modifier.biographyRise(ctx.stage >= 4))
}

/**
 * 旅程一拍：已加载时显示当前所处的一段与正文行，加载中显示等待行，失败时可重试。
 */
@Composable
private fun JourneyContent(ctx: BeatCtx, beatIndex: Int) {
    // Branches on the journey load state: loaded data, a waiting line while idle or loading, or
    // the message with a retry button after a failure.
    when (val journey = ctx.viewModel.journey) {
        is BiographyLoadState.Loaded -> {
            val journeyData = journey.data
            // This takes the first timeline entry flagged current. If none is flagged, the
            // position header is skipped but the body lines and evidence still render.
            val current = journeyData.timeline.firstOrNull { it.isCurrent }
            // 站位（标题或干支 + 年龄区间）
            if (current != null) {
                Column(
                    modifier = Modifier.fillMaxWidth().biographyRise(shown = ctx.stage >= 2),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "你现在站在",
                        style = TodayType.serif(13f),
                        color = BiographyStyle.ink3,
                    )
                    Row(
                        verticalAlignment = Alignment.Bottom,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The entry's title is shown when present, otherwise its ganZhi.
                        Text(
                            text = current.title ?: current.ganZhi,
                            style = TodayType.serif(38f, solemn = true),
                            color = BiographyStyle.vermilion,
                        )
                        if (journeyData.ageRange != null) {
                            Text(
                                text = "${journeyData.ageRange} 岁",
                                style = TodayType.serif(14f),
                                color = BiographyStyle.ink3,
                            )
                        }
                    }
                }
            }
            // 第 0 拍取 3 行，第 1 拍取 2 行，其余取 1 行
            val bodyLines = ctx.beat.lines.take(
                when (beatIndex) {
                    // Unlike ProseContent, lines are taken from index 0 with no hero line skipped,
                    // and slot 2 keeps one line even when plain intro text exists.
                    0 -> 3
                    1 -> 2
                    else -> 1
                }
            )
            val plainIntro = ctx.viewModel.plain?.journeyIntro
            if (plainIntro != null || bodyLines.isNotEmpty()) {
                Column(
                    modifier = Modifier.fillMaxWidth().biographyRise(shown = ctx.stage >= 3),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    plainIntro?.let { PlainTalk(it) }
                    bodyLines.forEach { SoftLine(text = it) }
                }
            }
            // Evidence rises at stage 5; nothing in this branch uses stage 4.
            EvidenceOrPointer(ctx, beatIndex, Modifier.biographyRise(ctx.stage >= 5))
        }
        is BiographyLoadState.Loading, is BiographyLoadState.Idle -> {
            // Idle and Loading share the same waiting layout, revealed at stages 2 and 3.
            BiographyWaitingLine(
                text = "元气在看你走到了哪一段",
                modifier = Modifier.biographyRise(shown = ctx.stage >= 2),
            )
            Text(
                text = "路已经铺好了；里程石上的字，元气正在刻。",
                style = TodayType.serif(15f),
                color = BiographyStyle.ink3,
                modifier = Modifier.biographyRise(shown = ctx.stage >= 3),
            )
        }
        is BiographyLoadState.Failed -> {
            Column(
                modifier = Modifier.fillMaxWidth().biographyRise(shown = ctx.stage >= 2),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(journey.message, style = TodayType.serif(16f), color = BiographyStyle.ink2)
                Box(modifier = Modifier.width(140.dp), contentAlignment = Alignment.TopStart) {
                    // The tap is logged to Analytics before retrying; retryBook calls the view
                    // model with the profile and the session captured in BeatPage.
                    BiographySealButton(
                        title = "再催一下",
                        onClick = {
                            Analytics.click("journey_content_retry_book")
                            ctx.retryBook()
                        },
                    )
                }
            }
        }
    }
}

// Shows the beat's first line of text inside a balanced block, then three benefit rows
// that unlock one after another as the stage advances.
@Composable
private fun RestContent(ctx: BeatCtx, index: Int) {
    // Shows the first beat line as a headline at stage 2, then three fixed benefit rows rising at
    // stages 3, 4 and 5.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        BiographyBalanced(Modifier.biographyRise(ctx.stage >= 2)) {
            Text(
                ctx.beat.lines.firstOrNull().orEmpty(),
                color = BiographyStyle.ink,
                style = TodayType.serif(25f, true).withLineSpacing(10f),
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each row receives the same tier slot as index, and only the shown flag differs
            // between rows.
            BenefitRow("person.crop.circle", "更了解自己", "性格线索、与人相处的方式、压力下的反应，一页讲清，想看就看。", ctx.stage >= 3, index)
            BenefitRow("map", "看清接下来的路", "大运、流年：你现在走到哪一段，往后几年的重点是什么。", ctx.stage >= 4, index)
            BenefitRow("sun.max", "每天的建议更贴你", "今天页会写明为什么对你说这些，每条说法背后的依据也能查。", ctx.stage >= 5, index)
        }
    }
}

@Composable
private fun BenefitRow(
    symbol: String,
    title: String,
    detail: String,
    shown: Boolean,
    index: Int,
) {
    Row(
        modifier = Modifier.fillMaxWidth().biographyRise(shown),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A 34 dp tinted circle holds a 14 dp symbol centred in it.
        Box(
            modifier = Modifier.size(34.dp)
                .background(BiographyStyle.vermilion.copy(alpha = 0.08f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            SFSymbolIcon(
                symbol,
                size = 14.dp,
                tint = BiographyStyle.vermilion,
                weight = FontWeight.SemiBold,
            )
        }
        Column(
            Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(title, color = BiographyStyle.ink, style = TodayType.serif(16f, true))
            // Only the first row shows its detail text
            if (index == 0) {
                // RestContent passes the tier slot, the same for all rows, so in slot 0 every row
                // shows its detail and no row does in tighter slots.
                BiographyBalanced {
                    Text(
                        detail, color = BiographyStyle.ink3,
                        style = TodayType.serif(14f).withLineSpacing(5f),
                    )
                }
            }
        }
    }
}

/** 依据块：有依据且 i < 2 时显示标题行、排序条与标签；i == 0 时另加至多两条小字说明。 */
@Composable
private fun EvidenceOrPointer(ctx: BeatCtx, i: Int, modifier: Modifier) {
    // Nothing is drawn when the model is empty or in slot 2.
    val ev = evidenceModel(ctx)
    if (ev.isEmpty || i >= 2) return
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("依据", color = BiographyStyle.vermilion.copy(alpha = 0.85f),
                style = TodayType.serifFixed(sp = 11f, bold = true))
            // The hairline takes the width the label leaves, drawing a rule after it.
            Box(Modifier.weight(1f).height(0.6.dp).background(BiographyStyle.hair))
        }
        ev.bars?.let { BiographyElementBar(it) }
        if (ev.chips.isNotEmpty()) BiographyChipRow(ev.chips)
        if (i == 0) {
            // Slot 0 adds at most two captions, each capped at three lines.
            ev.captions.take(2).forEach { cap ->
                BiographyBalanced { Text(cap, color = BiographyStyle.ink3, maxLines = 3,
                    style = TodayType.serifFixed(sp = 12f).withLineSpacing(5f)) }
            }
        }
    }
}

/** 非空 trim：空串归为 null。 */
private fun trimmed(s: String?): String? = s?.trim()?.takeIf { it.isNotEmpty() }

/**
 * Builds the evidence for the beat kind by adding chips (text plus style), optional element bars
 * and captions to a fresh Evidence.
 */
private fun evidenceModel(c: BeatCtx): Evidence {
    val f = c.draft.figure
    val w = c.draft.weather
    val ev = Evidence()
    when (c.beat.kind) {
        // The aside is split on " · ". Index 0 gets the accent style and empty parts are skipped
        // but still counted, so "A · B · C" gives A accented with B and C plain, while an empty
        // first part leaves no accent chip.
        BiographyBeat.Kind.thesis -> c.beat.aside?.split(" · ")?.forEachIndexed { i, part ->
            if (part.isNotEmpty()) ev.chips.add(part to if (i == 0) BiographyChipStyle.Accent else BiographyChipStyle.Plain)
        }
        // Bars come from the weather elements. With a basis, the primary yong shen and xi shen
        // become chips and the trimmed tiaoHou becomes a caption; without a basis, a single accent
        // chip is built from remedyElement.
        BiographyBeat.Kind.weather -> {
            ev.bars = w.elements
            val b = w.basis
            if (b != null) {
                b.primaryYongShen?.let { ev.chips.add("用神 $it" to BiographyChipStyle.Accent) }
                b.primaryXiShen?.let { ev.chips.add("喜神 $it" to BiographyChipStyle.Plain) }
                trimmed(b.tiaoHou)?.let { ev.captions.add("调候　$it") }
            } else {
                ev.chips.add("用神 ${w.remedyElement}" to BiographyChipStyle.Accent)
            }
        }
        BiographyBeat.Kind.figure -> {
            // 日主五行 · 旺衰，再加得令/得地/得势；没有数据的一项不显示，不满足的一项前缀「不」并以暗色显示。
            ev.chips.add("${f.dayMaster}${f.element}日主" to BiographyChipStyle.Accent)
            // The strength level is added as a plain chip only when it is present.
            w.strength.level?.let { ev.chips.add(it to BiographyChipStyle.Plain) }
            // For example, isDeLing true, isDeDi false and isDeShi null give a plain "得令" chip, a
            // dim "不得地" chip, and nothing for the third.
            c.viewModel.archive?.energy?.riZhuStrength?.let { rzs ->
                listOf("得令" to rzs.isDeLing, "得地" to rzs.isDeDi, "得势" to rzs.isDeShi)
                    .forEach { (name, on) ->
                        on?.let { ok ->
                            ev.chips.add((if (ok) name else "不$name") to if (ok) BiographyChipStyle.Plain else BiographyChipStyle.Dim)
                        }
                    }
            }
            BiographyNarration.cleanAside(f.basis)?.let { ev.captions.add(it) }
        }
        BiographyBeat.Kind.lamps -> {
            // Each support item becomes a chip built from where_, ch and element; only the first
            // is accented.
            c.draft.support.items.forEachIndexed { i, s ->
                ev.chips.add("${s.where_}${s.ch}（${s.element}）" to if (i == 0) BiographyChipStyle.Accent else BiographyChipStyle.Plain)
            }
            c.draft.structure.geJuName?.let { ev.chips.add(it to BiographyChipStyle.Plain) }
            c.draft.structure.status?.let { ev.chips.add(it to BiographyChipStyle.Plain) }
            // Only the first structure basis is used as a caption.
            c.draft.structure.basisList?.firstOrNull()?.let { ev.captions.add(it) }
        }
        BiographyBeat.Kind.journey -> {
            c.viewModel.journey.value?.let { j ->
                // 当前大运的干支、起运年龄与起止年
                j.stageGanZhi?.let { ev.chips.add("大运 $it" to BiographyChipStyle.Accent) }
                j.startAge?.let { ev.chips.add("$it 岁起" to BiographyChipStyle.Plain) }
                j.yearRange?.let { ev.chips.add(it to BiographyChipStyle.Plain) }
                BiographyNarration.cleanAside(j.basis)?.let { ev.captions.add(it) }
                // The early return hands back the same ev that the end of the function would.
                if (j.ahead.isNotEmpty()) { ev.captions.add("往后　" + j.ahead.joinToString("　")); return ev }
            }
        }
        // Day and rest beats leave ev with no chips, bars or captions.
        BiographyBeat.Kind.day, BiographyBeat.Kind.rest -> Unit
    }
    return ev
}

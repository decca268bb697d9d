/*
 * Renders the paper sheet for one biography chapter in the hall. HallChapterSheet finds the
 * chapter's beat, draws a kicker, then the chapter's first layer and an expandable footer that
 * holds its second layer. Both layers branch on BiographyChapter, so each chapter gets its own
 * pair of composables, fed from the draft, the matching beat and the view model reached through
 * HallChapterEnv. The reading, journey and archive load states choose between content, a waiting
 * line and (for reading and journey) a retry row that calls env.retryBook. The caller owns the
 * expanded flag and receives changes through the toggle callback; jumps, glosses and links go out
 * through env.
 */
package com.belnorel.app.feature.biography

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.biography.ui.BiographyChartTable
import com.belnorel.app.feature.biography.ui.BiographyHourNote
import com.belnorel.app.feature.season.support.BiographyKicker
import com.belnorel.app.feature.today.BiographyChapter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.remember
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.feature.biography.ui.BiographySceneDeck
import com.belnorel.app.feature.season.support.BiographyJudgeCard
import com.belnorel.app.feature.season.support.BiographyWaitingLine
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import com.belnorel.app.feature.biography.ui.BiographyElementBar
import com.belnorel.app.feature.biography.ui.BiographyLinkRow
import com.belnorel.app.feature.profile.deps.BiographySubhead
import com.belnorel.app.feature.season.support.BiographyChipStyle
import androidx.compose.runtime.collectAsState
import com.belnorel.app.core.localAppSession
import com.belnorel.app.feature.season.support.BiographyChipRow
import com.belnorel.app.feature.biography.ui.BiographyChoiceCard
import java.time.LocalDate
import com.belnorel.app.feature.biography.ui.BiographyDaYunCell
import com.belnorel.app.feature.biography.ui.BiographyDaYunStrip
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.getValue
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import com.belnorel.app.shared.SFSymbolIcon
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.belnorel.app.feature.biography.ui.BiographyBlocks
import com.belnorel.app.feature.biography.ui.BiographyLuckyTiles
import com.belnorel.app.feature.biography.ui.BiographyVaryTag
import com.belnorel.app.feature.season.support.BiographyChip
import com.belnorel.app.feature.season.support.BiographyFlow
import com.belnorel.app.feature.season.support.BiographyInlineLink
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.ui.BiographyRelativeRows
import com.belnorel.app.feature.biography.ui.BiographyYearPlanCards
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.feature.biography.ui.BiographyGlossary

/**
 * Maps a chapter to the beat kind it reads. The when covers every chapter, so adding a chapter
 * forces a new branch here. The stage chapter maps to the journey kind, not a stage kind.
 */
fun hallBeatKind(c: BiographyChapter): BiographyBeat.Kind? = when (c) {
    BiographyChapter.day -> BiographyBeat.Kind.day
    BiographyChapter.figure -> BiographyBeat.Kind.figure
    BiographyChapter.weather -> BiographyBeat.Kind.weather
    BiographyChapter.lamps -> BiographyBeat.Kind.lamps
    BiographyChapter.stage -> BiographyBeat.Kind.journey
    BiographyChapter.people -> null // 人物没有单卡 beat，自管首层
}

// 一个章节的纸面：迷你号码条 + 首层 + 末尾 … 更多。
@Composable
fun HallChapterSheet(c: BiographyChapter, draft: BiographyDraft, beats: List<BiographyBeat>,
                     env: HallChapterEnv, expanded: Boolean, onToggleExpanded: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    // For people the predicate compares against null. Whatever it finds is unused, because
    // PeopleFirst takes no beat.
    val beat = beats.firstOrNull { it.kind == hallBeatKind(c) }
    val shape: Shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    Column(
        verticalArrangement = Arrangement.spacedBy(20.dp), horizontalAlignment = Alignment.Start,
        modifier = modifier.fillMaxWidth()
            .iosShadow(color = hex("2B2A52", 0.07f), radius = 14.dp, y = 6.dp, shape = shape)
            .background(BiographyStyle.paper, shape)
            .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
            .animateContentSize(tween(320, easing = easeInOut))
            // top/右/左 18；底部留 6。
            .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 6.dp),
    ) {
        // The kicker position comes from the enum ordinal, so reordering BiographyChapter entries
        // changes the numbering shown on every sheet.
        BiographyKicker(index = c.ordinal, total = BiographyChapter.entries.size, title = c.title, false)
        // Order matters: the first layer is always drawn. HallChapterMore draws nothing for
        // chapters without a more-subtitle.
        HallFirstLayer(c, draft, beat, env)
        HallChapterMore(c, draft, env, expanded, onToggleExpanded)
    }
}

// 章内首层（不含「… 更多」）。
@Composable
private fun HallFirstLayer(chapter: BiographyChapter, draft: BiographyDraft, beat: BiographyBeat?, env: HallChapterEnv) {
    // Only day, figure, weather and lamps receive the beat. Stage and people build their first
    // layer from view-model data instead.
    when (chapter) {
        BiographyChapter.day -> DayFirst(draft, beat, env)
        BiographyChapter.figure -> FigureFirst(draft, beat, env)
        BiographyChapter.weather -> WeatherFirst(draft, beat, env)
        BiographyChapter.lamps -> LampsFirst(draft, beat, env)
        BiographyChapter.stage -> StageFirst(draft, env)
        BiographyChapter.people -> PeopleFirst(draft, env)
    }
}

@Composable private fun DayFirst(draft: BiographyDraft, beat: BiographyBeat?, env: HallChapterEnv) {
    // With no beat or no lines the lead is empty, and split still yields one empty element, so
    // first() below never throws.
    val lead = beat?.lines?.firstOrNull().orEmpty()
    val leadLines = lead.split("\n")
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(leadLines.first(), style = TodayType.serif(30f, bold = true), color = BiographyStyle.ink)
        // Lines after the first are joined with spaces into one secondary paragraph. Example:
        // "A\nB\nC" shows "A" large and "B C" below.
        if (leadLines.size > 1) Text(leadLines.drop(1).joinToString(" "), style = TodayType.serif(17f), color = BiographyStyle.ink2)
    }
    // 首条旁白若为节气行，去掉前缀后作为印记文字
    val seasonAside = beat?.let {
        // Only the first aside line is considered. "节气 X" becomes "X"; any other first line gives
        // a null note.
        BiographyNarration.asideLines(it, draft, env.profile, env.viewModel.archive, null, null)
            .firstOrNull()?.takeIf { s -> s.startsWith("节气") }?.replace("节气 ", "")
    }
    // When the birth hour is pending the table is drawn dense and the hour note follows it.
    BiographyChartTable(pillars = draft.birth.pillars, analysis = env.viewModel.archive, 99,
        note = seasonAside, showVoid = true, dense = draft.isHourPending)
    if (draft.isHourPending) BiographyHourNote(draft)
}

@Composable
private fun FigureFirst(
    draft: BiographyDraft,
    beat: BiographyBeat?,
    env: HallChapterEnv,
) {
    val lines = beat?.lines.orEmpty()
    Hero(lines.firstOrNull().orEmpty(), true)
    // The plain-language figure text is optional. When absent, only the beat's remaining lines
    // fill the column.
    val figure = env.viewModel.plain?.figure
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        if (figure != null) PlainTalk(figure)
        lines.drop(1).forEach { SoftLine(it) }
    }
    // The judge card appears only when the beat carries a claim. Its basis is passed through
    // cleanAside before display.
    beat?.claim?.let {
        BiographyJudgeCard(
            text = it.text,
            basis = BiographyNarration.cleanAside(it.basis),
        )
    }
    // The ways block is drawn even without a beat, because it depends only on the reading load
    // state.
    WaysBlock(env = env)
}

@Composable
private fun WaysBlock(env: HallChapterEnv) {
    // Idle and Loading share the waiting line. Failed shows the load message with a retry that
    // reloads the book through env.
    when (val r = env.viewModel.reading) {
        is BiographyLoadState.Loaded -> {
            val ways = r.data.claims
            // A loaded reading with no claims draws nothing, not a waiting line.
            if (ways.isNotEmpty()) {
                BiographySceneDeck(title = "遇到事，你多半会这样", items = ways.map { it.text })
            }
        }
        is BiographyLoadState.Loading,
        is BiographyLoadState.Idle,
        -> BiographyWaitingLine(text = "元气在回想你遇到事时的样子")
        is BiographyLoadState.Failed ->
            RetryLine(text = r.message, id = "ways_block_retry_book", env = env)
    }
}

@Composable
private fun RetryLine(text: String, id: String, env: HallChapterEnv) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // fill = false lets a short message keep its own width, while a long one still yields
        // space to the retry button.
        Text(text = text, modifier = Modifier.weight(1f, fill = false), color = BiographyStyle.ink2, style = TodayType.serif(14f))
        // A fixed interaction source with no indication means the retry tap draws no ripple.
        val src = remember { MutableInteractionSource() }
        // Keyed on id and env, so the same lambda is reused across recompositions until either
        // changes. It logs the id and then asks env to reload the book.
        val action = remember(id, env) { { Analytics.click(id); env.retryBook() } }
        Text(
            text = "再试一次",
            modifier =
                Modifier
                    .heightIn(min = 44.dp)
                    .clickable(interactionSource = src, indication = null, onClick = action)
                    .padding(vertical = 12.dp),
            color = BiographyStyle.vermilion,
            style = TodayType.serif(13f, bold = true),
        )
    }
}

/** Weather chapter: plain-language weather, the beat's lines and claim, the five elements and the today link. */
@Composable
private fun WeatherFirst(draft: BiographyDraft, beat: BiographyBeat?, env: HallChapterEnv) {
    val lines = beat?.lines ?: emptyList()
    // 今日天气 = 白话气象 + 评判
    Hero(lines.firstOrNull().orEmpty(), false)
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        env.viewModel.plain?.weather?.let { PlainTalk(it) }
        lines.drop(1).forEach { SoftLine(it) }
    }
    beat?.claim?.let {
        BiographyJudgeCard(it.text, basis = BiographyNarration.cleanAside(it.basis))
    }
    // 命里五种力量 + 用神/喜神
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        BiographySubhead("你命里的五种力量")
        BiographyElementBar(draft.weather.elements)
        // With a basis, chips come from its primary yong/xi shen. Without a basis, one accent chip
        // uses the draft's remedy element.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // If basis exists but both primaries are null, the row stays empty. The trailing Unit
            // keeps the let result non-null, so the fallback run never fires here.
            draft.weather.basis?.let { basis ->
                basis.primaryYongShen?.let {
                    TermChip("用神 $it", style = BiographyChipStyle.Accent, term = "用神", env = env)
                }
                basis.primaryXiShen?.let {
                    TermChip("喜神 $it", style = BiographyChipStyle.Plain, term = "喜神", env = env)
                }
                // Without this Unit, a null primaryXiShen would make the let yield null and
                // trigger the remedy-element fallback as well.
                Unit
            } ?: run {
                TermChip(
                    "用神 ${draft.weather.remedyElement}",
                    style = BiographyChipStyle.Accent,
                    term = "用神",
                    env = env,
                )
            }
        }
    }
    // Hairline divider separating the element section from the today link.
    Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
    // 收尾：今日天气入口
    BiographyLinkRow(
        subtitle = "今天的天气，落到${env.profile.name}身上怎么样",
        title = "同一幅画，盖上今天的天气：一件事、好时辰、接下来七天",
        icon = "sun.haze",
        value = "今日心情",
        action = { env.links.onOpenTodayReference(env.profile) },
    )
}

@Composable
private fun LampsFirst(draft: BiographyDraft, beat: BiographyBeat?, env: HallChapterEnv) {
    val lines = beat?.lines.orEmpty()
    Hero(lines.firstOrNull() ?: "", false)
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        env.viewModel.plain?.lamps?.let { PlainTalk(it) }
        lines.drop(1).forEach { SoftLine(it) }
    }
    beat?.claim?.let { BiographyJudgeCard(it.text, basis = BiographyNarration.cleanAside(it.basis)) }

    // Built outside composition, so the chip list is recomputed on each recomposition of
    // LampsFirst. The subhead is skipped when the list is empty.
    val lamps = lampChips(draft)
    if (lamps.isNotEmpty()) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            BiographySubhead("来路上的帮手")
            BiographyChipRow(lamps)
        }
    }
}

// 支援条目排成筹码：第一条高亮，格局名与状态随后
private fun lampChips(draft: BiographyDraft): List<Pair<String, BiographyChipStyle>> = buildList {
    // Each support item becomes "where + char（element）". Only index 0 gets Accent. Example: two
    // items plus a geJuName and a null status give three chips: Accent, Plain, Plain.
    draft.support.items.forEachIndexed { idx, s ->
        add("${s.where_}${s.ch}（${s.element}）" to if (idx == 0) BiographyChipStyle.Accent else BiographyChipStyle.Plain)
    }
    // Structure name and status are appended after all support items, each only when non-null.
    draft.structure.geJuName?.let { add(it to BiographyChipStyle.Plain) }
    draft.structure.status?.let { add(it to BiographyChipStyle.Plain) }
}

// ── 人 ────────────────────────────────────────────────────────────────────────

@Composable
private fun PeopleFirst(draft: BiographyDraft, env: HallChapterEnv) {
    // Hero and plain text are shown only as a pair. If either is missing, neither is drawn.
    val hero = env.viewModel.plain?.peopleHero
    val plain = env.viewModel.plain?.peoplePlain
    if (hero != null && plain != null) {
        Hero(hero, false)
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) { PlainTalk(plain) }
    }
    // The daily choice and family link render regardless of whether the hero was shown. Either may
    // return without drawing anything.
    DailyChoice(env)
    // 家庭图谱入口
    FamilyLink(env)
}

// ── 看家人（家庭图谱入口） ─────────────────────────────────────────────────────────

/** 家庭图谱入口。没有非预览的人时不显示；
 *  有两个及以上时写一幅画里的事，否则邀请把家里人也放进来。*/
@Composable
private fun FamilyLink(env: HallChapterEnv) {
    val session = localAppSession.current
    // Collecting the session's profile flow recomposes this link whenever profiles are added or
    // removed.
    val profiles = session.profiles.collectAsState().value
    // Preview profiles are left out of the count.
    val othersCount = profiles.count { !it.isPreview }
    if (othersCount == 0) return   // 没有人时这里不显示
    Box(
        Modifier
            .fillMaxWidth()
            .height(0.6.dp)
            .background(BiographyStyle.hair),
    )
    // Both rows open the same family archive action; only the wording and icon differ. A count of
    // exactly one shows the invitation.
    if (othersCount >= 2) {
        BiographyLinkRow(
            title = "家里的人，都在一幅画里",
            subtitle = "看他们和${env.profile.name}站得远近，两个人之间是桥还是沟",
            icon = "person.2",
            value = "家庭图谱",
            action = env.links.onOpenFamilyArchive,
        )
    } else {
        BiographyLinkRow(
            title = "把家里人也放进画里",
            subtitle = "有了第二个人，就能看两个人怎么挨着",
            icon = "person.badge.plus",
            value = "家庭图谱",
            action = env.links.onOpenFamilyArchive,
        )
    }
}

/**
 * 「每日之选」：今日给一个谜题让玩家选——用章节 choices
 * 决定性抽一个(按日期取模·同一天同一道)。已答就回显已选的答案。
 * 没有 reading 或没有 choices 就不出这节。
 */
@Composable
private fun DailyChoice(env: HallChapterEnv) {
    // No reading value, or an empty choices list, means the section is skipped entirely.
    val reading = env.viewModel.reading.value ?: return
    if (reading.choices.isEmpty()) return
    // 决定性：公历日取模 → 同一天同一道 · 不随机。
    val epochDay = (LocalDate.now().toEpochDay() + 719165).toInt()
    // 优先一道还没答的(都答过就取今日同一道回显)——免得还能选却一直出同一道已选的。
    val unanswered = reading.choices.filter { env.viewModel.answer(it, env.profile) == null }
    // Once every choice is answered, the full list is used again and today's pick shows its stored
    // answer.
    val pool = unanswered.ifEmpty { reading.choices }
    // Example: a pool of 3 and an epochDay of 7 pick index 1. Answering a choice shrinks the
    // unanswered pool, so the index can land on a different choice the same day.
    val choice = pool[epochDay % pool.size]
    Column(verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
        BiographySubhead("元气想知道")
        // The current answer is looked up again for the chosen item so the card can show the
        // previous selection.
        val existing = env.viewModel.answer(choice, env.profile)
        BiographyChoiceCard(
            choice = choice,
            selected = existing,
            onAnswer = { option -> env.viewModel.answer(option, choice, env.profile) },
        )
    }
}

@Composable
private fun StageFirst(draft: BiographyDraft, env: HallChapterEnv) {
    // Unlike the other first layers, the stage chapter depends only on the journey load state, not
    // on a beat.
    when (val journey = env.viewModel.journey) {
        is BiographyLoadState.Loaded -> {
            val data = journey.data
            // The "you are here" header appears only when some timeline segment is marked current.
            // Otherwise the column below still renders.
            val current = data.timeline.firstOrNull { it.isCurrent }
            if (current != null) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "你现在站在",
                        color = BiographyStyle.ink3,
                        style = TodayType.serif(size = 13f),
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Bottom,
                    ) {
                        // The current segment's title is preferred, falling back to its ganZhi.
                        // The age range, when present, sits on the same baseline row.
                        Text(current.title ?: current.ganZhi, color = BiographyStyle.vermilion, style = TodayType.serif(size = 38f, bold = true))
                        data.ageRange?.let {
                            Text("$it 岁", color = BiographyStyle.ink3, style = TodayType.serif(size = 14f))
                        }
                    }
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                env.viewModel.plain?.journeyIntro?.let { PlainTalk(it) }
                // Theme and tension are shown in that order, with empty strings dropped.
                listOf(data.theme, data.tension).filter { it.isNotEmpty() }.forEach { line ->
                    SoftLine(line)
                }
            }

            // The strip and its legend are skipped when the timeline is empty.
            if (data.timeline.isNotEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    BiographySubhead("人生的几个阶段")
                    BiographyDaYunStrip(data.timeline.map {
                        BiographyDaYunCell(it.ganZhi, it.startAge, it.isCurrent, it.title)
                    })
                    Text(
                        "每格大约十年，红色是你现在走到的这一格；格上的字是这十年的主题。",
                        color = BiographyStyle.ink3,
                        style = TodayType.serif(size = 11f),
                    )
                }
            }
        }
        is BiographyLoadState.Loading, is BiographyLoadState.Idle -> {
            BiographyWaitingLine("元气在看你走到了哪一段")
        }
        is BiographyLoadState.Failed -> {
            RetryLine(journey.message, "stage_first_retry_book", env)
        }
    }
}

// ── chapter metadata ─────────────────────────────────────────────────────────

private fun BiographyChapter.moreSubtitle(): String? = when (this) {
    // A null subtitle suppresses the whole footer, so day and lamps never get an expandable second
    // half.
    BiographyChapter.day, BiographyChapter.lamps -> null
    BiographyChapter.figure -> "做决定、压力下、长处与适合的方向"
    BiographyChapter.weather -> "对你有利的方位、颜色、时段、数字"
    BiographyChapter.stage -> "最近三年，每年可以怎么做"
    BiographyChapter.people -> "父母、伴侣、子女，接下来几年"
}

// Expandable footer of a hall chapter: a toggle row with a rotating chevron, and, when expanded,
// the chapter's second half plus a collapse row that jumps back to the chapter.
// Chapters without a subtitle show no footer.
@Composable
private fun HallChapterMore(
    chapter: BiographyChapter,
    draft: BiographyDraft,
    env: HallChapterEnv,
    expanded: Boolean,
    onToggle: (Boolean) -> Unit,
) {
    // Early return before any remember calls, so chapters without a subtitle keep no footer state
    // at all.
    val subtitle = chapter.moreSubtitle() ?: return
    val haptic = LocalHapticFeedback.current
    // The chevron rotates from 0 to 180 degrees over 320 ms, the same duration as the sheet's
    // animateContentSize and the fade below.
    val chevR by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(320, easing = easeInOut),
        label = "moreChevron",
    )
    // This one interaction source is passed to both the toggle row and the collapse row below.
    val source = remember { MutableInteractionSource() }
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.6.dp)
                .background(BiographyStyle.hair),
        )
        // The whole row is the tap target, at least 50 dp tall. The tap plays a haptic and reports
        // the flipped value; the caller decides whether expanded changes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 50.dp)
                .clickable(
                    interactionSource = source,
                    indication = null,
                    onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onToggle(!expanded)
                    },
                ),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = if (expanded) "收起这一章" else "展开这一章",
                    style = TodayType.serif(14f, bold = true),
                    color = BiographyStyle.vermilion,
                )
                // The subtitle shows only while collapsed, cut to one line.
                if (!expanded) {
                    Text(subtitle, style = TodayType.serif(12f), color = BiographyStyle.ink3, maxLines = 1)
                }
            }
            Box(modifier = Modifier.rotate(chevR)) {
                SFSymbolIcon("chevron.down", 11.dp, BiographyStyle.vermilion.copy(alpha = 0.8f), weight = FontWeight.SemiBold)
            }
        }
        // Content fades in and out. Its height change is animated by the sheet's
        // animateContentSize.
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(tween(320)),
            exit = fadeOut(tween(320)),
        ) {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
                Column(
                    modifier = Modifier.padding(top = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(22.dp),
                ) {
                    // The day and lamps branches are never reached, because moreSubtitle returns
                    // null for them and the function returns early.
                    when (chapter) {
                        BiographyChapter.day -> Unit
                        BiographyChapter.weather -> LuckyBlock(draft, env)
                        BiographyChapter.stage -> StageSecond(env)
                        BiographyChapter.figure -> FigureSecond(env)
                        BiographyChapter.people -> PeopleSecond(draft, env)
                        BiographyChapter.lamps -> Unit
                    }
                }
                // Remembered per onToggle, env and chapter, so a new callback from the caller
                // rebuilds this lambda.
                val onRowClick = remember(onToggle, env, chapter) {
                    {
                        Analytics.click("chapter_more_tap")
                        // The collapse is reported before the jump, so env.jump runs while the
                        // footer is being collapsed.
                        onToggle(false)
                        env.jump(chapter)
                    }
                }
                Row(
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .fillMaxWidth()
                        .height(44.dp)
                        .clickable(
                            interactionSource = source,
                            indication = null,
                            onClick = onRowClick,
                        ),
                    horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SFSymbolIcon("chevron.up", 10.dp, BiographyStyle.ink3, weight = FontWeight.SemiBold)
                    Text("收起这一章", style = TodayType.serif(13f, bold = true), color = BiographyStyle.ink3)
                }
            }
        }
    }
}

@Composable
private fun FigureSecond(env: HallChapterEnv) {
    // No book or no sheet draws nothing inside the expanded area. The collapse row below still
    // shows.
    val sheet = env.viewModel.book.value?.sheet ?: return
    Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
        BiographySubhead("更多性格线索")
        // Each section is drawn only when its data is non-empty: tags as accent chips, three text
        // fields, then three chip lists styled plain, dim and plain.
        if (sheet.tags.isNotEmpty()) BiographyFlow(spacing = 8.dp, lineSpacing = 8.dp) { sheet.tags.forEach { BiographyChip(it, BiographyChipStyle.Accent) } }
        if (sheet.decision.isNotEmpty()) PlainLabeled("做决定时", sheet.decision)
        if (sheet.stress.isNotEmpty()) PlainLabeled("压力大时", sheet.stress)
        if (sheet.recover.isNotEmpty()) PlainLabeled("想缓一缓时", sheet.recover)
        if (sheet.strengths.isNotEmpty()) ChipLabeled("你的长处", sheet.strengths, BiographyChipStyle.Plain)
        if (sheet.cautions.isNotEmpty()) ChipLabeled("容易吃亏的地方", sheet.cautions, BiographyChipStyle.Dim)
        if (sheet.fields.isNotEmpty()) ChipLabeled("适合你发挥的方向", sheet.fields, BiographyChipStyle.Plain)
    }
}

@Composable
private fun LuckyBlock(draft: BiographyDraft, env: HallChapterEnv) {
    // The archive may be null, so lucky info is read through safe calls.
    val archive = env.viewModel.archive
    val lucky = archive?.energy?.luckyInfo
    if (lucky != null) {
        val direction = BiographyBlocks.clean(lucky.luckyDirection)
        val color = BiographyBlocks.clean(lucky.luckyColor)
        val time = BiographyBlocks.clean(lucky.luckyTimeRange)
        // The number falls back to the single luckyNumber, as a string, when the cleaned
        // luckyNumbers is null.
        val number = BiographyBlocks.clean(lucky.luckyNumbers) ?: lucky.luckyNumber?.toString()
        // The block is drawn when at least one of the four values survives cleaning.
        // BiographyLuckyTiles receives the nullable values as they are.
        if (direction != null || color != null || time != null || number != null) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                BiographySubhead("对你有利的小提示")
                // The vary tag appears when the draft reports that the "remedy" value varies.
                if (draft.varies("remedy")) BiographyVaryTag()
                BiographyLuckyTiles(direction, color, time, number)
                Text(
                    "穿戴、摆放、安排时间时，往这几样上靠一靠就好，不是必须。",
                    color = BiographyStyle.ink3,
                    maxLines = 1,
                    style = TodayType.serif(11f),
                )
                // The compass link is offered only when a direction exists.
                if (direction != null) {
                    BiographyInlineLink("拿罗盘找找这一边在家里的哪头", {
                        Analytics.click("lucky_block_links_on_open_compass")
                        env.links.onOpenCompass(env.profile)
                    })
                }
            }
        }
    } else if (env.viewModel.isArchiveLoading) {
        // Lucky info present but with all four values null draws nothing. So does no lucky info
        // while the archive is not loading; only loading shows the waiting line.
        BiographyWaitingLine("元气在取对你有利的方位颜色")
    }
}

/**
 * Logs a click, plays a haptic and hands the flipped value to setExpanded. The expanded state
 * itself is owned by the caller.
 */
private fun toggleChapterMoreExpanded(
    haptic: HapticFeedback,
    setExpanded: (Boolean) -> Unit,
    expanded: Boolean,
) {
    Analytics.click("chapter_more_expanded_remove")
    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    setExpanded(!expanded)
}

@Composable
private fun PeopleSecond(draft: BiographyDraft, env: HallChapterEnv) {
    // Without a book nothing is drawn, neither relatives nor the trend line.
    val book = env.viewModel.book.value ?: return
    val relatives = book.relatives
    // The relatives block, with its subhead, is skipped when the book has no relatives.
    if (relatives.isNotEmpty()) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            BiographySubhead(title = "和家里的人")
            BiographyRelativeRows(items = relatives)
            // The children entry needs the birth hour, so it is left out until the hour is known.
            if (draft.isHourPending) {
                Text(
                    text = "「子女」这一条要看出生钟点，所以没有写。",
                    style = TodayType.serif(size = 11f),
                    color = BiographyStyle.ink3,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
        }
    }

    // The trend line shows only when the book has a journey and its cleaned peopleTrend is
    // non-null.
    BiographyBlocks.clean(book.journey?.peopleTrend)?.let {
        PlainLabeled(label = "这十年，和人打交道", value = it)
    }
}

@Composable
private fun StageSecond(env: HallChapterEnv) {
    // A missing book or missing years, and likewise an empty list, draw nothing.
    val years = env.viewModel.book.value?.years ?: return
    if (years.isEmpty()) return
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        BiographySubhead(title = "最近三年")
        BiographyYearPlanCards(items = years)
    }
}

@Composable
private fun PlainLabeled(label: String, value: String) {
    // A vermilion label over balanced body text, with 6 of extra line spacing. Used for the
    // sheet's text fields and the people trend.
    Column(verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start) {
        Text(label, color = BiographyStyle.vermilion.copy(alpha = 0.9f),
            style = TodayType.serif(12f, true))
        // The body text is wrapped in BiographyBalanced.
        BiographyBalanced {
            Text(value, color = BiographyStyle.ink2,
                style = TodayType.serif(15f).withLineSpacing(6f))
        }
    }
}

@Composable
private fun ChipLabeled(label: String, items: List<String>, style: BiographyChipStyle) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start) {
        Text(label, color = BiographyStyle.vermilion.copy(alpha = 0.9f),
            style = TodayType.serif(12f, true))
        BiographyFlow(spacing = 8.dp,
            lineSpacing = 8.dp) {
            items.forEach { BiographyChip(it, style) }
        }
    }
}

/**
 * A term chip: when the term has a glossary entry, tapping the chip logs a click
 * and shows the gloss; otherwise it is a plain chip.
 */
@Composable
internal fun TermChip(
    text: String, style: BiographyChipStyle, term: String, env: HallChapterEnv,
    analyticsName: String? = "term_chip_show_gloss",
) {
    // Looked up on every recomposition. A null gloss makes the chip inert.
    val gloss = BiographyGlossary.gloss(term)
    if (gloss != null) {
        val interactionSource = remember { MutableInteractionSource() }
        // Keyed on analyticsName, env and gloss, so the remembered lambda follows changes to any
        // of them.
        val onClick = remember(analyticsName, env, gloss) {
            {
                // Passing a null analyticsName skips logging; the gloss is still shown.
                analyticsName?.let { Analytics.click(it) }
                env.showGloss(gloss)
            }
        }
        Box(
            // No ripple on the chip tap.
            Modifier.clickable(interactionSource = interactionSource, indication = null,
                onClick = onClick),
            contentAlignment = Alignment.TopStart,
        ) {
            BiographyChip(text, style)
        }
    } else {
        // Without a gloss the chip has no click handler.
        BiographyChip(text, style)
    }
}

/*
 * Compose pieces for the biography screen, plus the string tables its text is built from. Apart
 * from the chapter bar and the scene deck, the composables keep no mutable state: they take data
 * and callbacks from the caller. The choice card reports a pick through onAnswer and then shows
 * the feedback text. The chapter bar reports taps through onTap and re-centres on whatever current
 * chapter it is given. The scene deck keeps an index into its items, which taps and swipes change
 * through sceneDeckStep with wrap-around, while the maps near the end are keyed by tone constants
 * and fixed group, season and ten-god codes.
 */
package com.belnorel.app.feature.biography.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.today.BiographyChapter
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.shared.SFSymbolIcon
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.BiographyReading
import com.belnorel.app.feature.biography.ink.InkDeerLying
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.ui.draw.clip
import com.belnorel.app.feature.biography.BiographyDraft
import com.belnorel.app.feature.biography.BiographyElementPalette
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.support.biographyNumeral
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.width
import kotlin.Pair
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import com.belnorel.app.design.iosShadow
import com.belnorel.app.feature.profile.deps.BiographySubhead
import com.belnorel.app.feature.season.support.BiographyBalanced
import java.time.LocalDate
import java.time.temporal.ChronoField

/**
 * Label colour of a chosen answer option, drawn on the vermilion background.
 */
internal val cream = hex("FFF3E6")

/**
 * Maps keys found in BiographyDraft.hourVaries to the names BiographyHourNote lists;
 * BiographyHourNote drops any key missing here without a message.
 */
private val hourVaryNames = mapOf(
    "strength" to "强弱",
    "remedy" to "对你有利的五行",
    "dominant" to "五行偏向",
    "structure" to "格局",
    "thesis" to "那一句总结",
)

/**
 * Position in declaration order, which equals the ordinal; ChapterTab passes it to
 * biographyNumeral. indexOf scans the entries list on every read.
 */
val BiographyChapter.index: Int get() = BiographyChapter.entries.indexOf(this)

/**
 * Tappable row with a round icon badge, a title, an optional subtitle, an optional trailing value
 * and a forward glyph; a press anywhere runs action. The text column takes weight 1f, so a long
 * title wraps to at most two lines instead of pushing the value and glyph out.
 */
@Composable
fun BiographyLinkRow(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: String = "arrow.right",
    value: String? = null,
    action: () -> Unit
) {
    // 无障碍：标题、副标题和数值合并为一条朗读，整行可点。
    Row(
        modifier = modifier
            .fillMaxWidth()
            .pressable(onClick = action)
            .semantics(mergeDescendants = true) {
                // listOfNotNull drops a null subtitle or value. For example, title "A" with value
                // "3" and no subtitle is read as "A，3"; ChineseScript.display is applied to the
                // joined string.
                contentDescription = ChineseScript.display(
                    listOfNotNull(title, subtitle, value)
                        .joinToString("，")
                )
                role = Role.Button
            }
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .background(BiographyStyle.paperDeep, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            SFSymbolIcon(icon, size = 14.dp, color = BiographyStyle.ink2, weight = FontWeight.Normal)
        }
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                text = title,
                style = TodayType.serif(15f, true),
                color = BiographyStyle.ink,
                maxLines = 2
            )
            // Null and empty subtitles are both skipped, so no blank line takes the 2dp spacing.
            if (!subtitle.isNullOrEmpty()) {
                Text(
                    text = subtitle,
                    style = TodayType.serif(12.5f),
                    color = BiographyStyle.ink3,
                    maxLines = 2
                )
            }
        }
        if (!value.isNullOrEmpty()) {
            Text(
                text = value,
                style = TodayType.serifFixed(11.5f),
                color = BiographyStyle.ink3,
                maxLines = 1
            )
        }
        InkGlyph(InkGlyphKind.Forward, size = 11.dp, tint = BiographyStyle.ink3)
    }
}

// 半透亮宣纸风的内联卡片：预览题（带墨鹿）、沉浸题、追问题。


@Composable
fun BiographyChoiceCard(
    choice: BiographyReading.Choice,
    selected: String?,
    onAnswer: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // selected stays null until the user answers and then holds the option key "a" or "b". It is
    // compared with choice.expected, so expected has to use the same keys. animateContentSize over
    // 300 ms lets the card grow smoothly when the feedback row appears.
    Column(
        modifier = modifier.fillMaxWidth().animateContentSize(tween(300)),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(choice.prompt, color = BiographyStyle.ink, style = TodayType.serif(17f, true))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            ChoiceOption("a", choice.a, selected, onAnswer, Modifier.weight(1f))
            ChoiceOption("b", choice.b, selected, onAnswer, Modifier.weight(1f))
        }
        if (selected != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // 答题后在点评旁显示一只躺着的墨鹿
                InkDeerLying(28f)
                // A matching pick shows the reveal alone. A different pick puts a sentence before
                // the same reveal, saying the choice differs from the record and is the part to
                // revise.
                val reveal = if (selected == choice.expected) choice.reveal
                else "你选的和档案写的不一样——这正是要你来改的地方。" + choice.reveal
                Text(reveal, color = BiographyStyle.ink2, style = TodayType.serif(13f).withLineSpacing(3f))
            }
        }
    }
}

/**
 * One of the two answer buttons. Before any answer both are opaque, white and bordered. Afterwards
 * the chosen one turns vermilion with cream bold text and no border, while the other dims to 0.55
 * alpha. pressable is disabled once selected is non-null, so a card takes one answer.
 */
@Composable
private fun ChoiceOption(
    key: String,
    label: String,
    selected: String?,
    onAnswer: (String) -> Unit,
    modifier: Modifier
) {
    val chosen = selected == key
    val shape = ContinuousRoundedRectShape(12.dp)
    Box(
        modifier = modifier
            .heightIn(min = 52.dp)
            .alpha(if (selected == null || chosen) 1f else 0.55f)
            .background(if (chosen) BiographyStyle.vermilion else Color.White.copy(alpha = 0.62f), shape)
            .then(if (!chosen) Modifier.border(0.7.dp, BiographyStyle.hair, shape) else Modifier)
            .pressable(enabled = selected == null) {
                // The click is logged first; onAnswer runs only while selected is still null,
                // which matches the enabled flag above.
                Analytics.click("option_answer")
                if (selected == null) {
                    onAnswer(key)
                }
            }
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            label,
            color = if (chosen) cream else BiographyStyle.ink,
            textAlign = TextAlign.Center,
            style = TodayType.serif(14f, chosen)
        )
    }
}

// Element distribution bar — segments proportional to percent, tinted by element, legend below.
@Composable
fun BiographyElementBar(shares: List<BiographyDraft.ElementShare>, modifier: Modifier = Modifier) {
        // Segment weights are each percent divided by the sum. For example, shares 30, 20 and 50
        // give a total of 100 and weights 0.3, 0.2 and 0.5. If every share is 0, coerceAtLeast(1)
        // keeps the total at 1, so the division never uses zero.
        val total = shares.sumOf { it.percent }.coerceAtLeast(1).toFloat()
        Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                Row(
                        Modifier.fillMaxWidth().height(8.dp).clip(CircleShape),
                        horizontalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                        for (s in shares) {
                                // Compose needs a positive weight, so a 0% share is raised to
                                // 0.0001f: it takes almost no width but keeps its 2dp gap. The
                                // isSelf share is drawn at 0.95 alpha and the others at 0.7.
                                Box(
                                        Modifier.weight(s.percent.toFloat().coerceAtLeast(0.0001f) / total).fillMaxHeight()
                                                .background(
                                                        BiographyElementPalette.color(s.name).copy(alpha = if (s.isSelf) 0.95f else 0.7f),
                                                        ContinuousRoundedRectShape(1.5.dp)
                                                )
                                )
                        }
                }
                // The legend shows, in list order, one dot in the element colour plus "name
                // percent" per share; the isSelf entry gets the darker ink and the emphasised
                // style.
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                        for (s in shares) {
                                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                        Box(Modifier.size(6.dp).background(BiographyElementPalette.color(s.name), CircleShape))
                                        Text(
                                                s.name + " " + s.percent,
                                                color = if (s.isSelf) BiographyStyle.ink else BiographyStyle.ink2,
                                                style = TodayType.serifFixed(12f, s.isSelf)
                                        )
                                }
                        }
                }
        }
}

/**
 * Chapter navigation bar: a horizontally scrollable row of tappable chapter tabs.
 * When the current chapter changes, the row scrolls to keep its tab centred. A hairline divider sits beneath.
 */
@Composable
fun BiographyChapterBar(
    current: BiographyChapter?,
    onTap: (BiographyChapter) -> Unit,
    modifier: Modifier = Modifier,
) {
    // scroll drives the tab row, viewport holds the visible width in px, and tabLeft records each
    // tab's left edge and width as last laid out.
    val scroll = rememberScrollState()
    val density = LocalDensity.current
    var viewport by remember { mutableIntStateOf(0) }
    // A plain map held by remember, not Compose state. Writes from onGloballyPositioned trigger no
    // recomposition; they only supply positions for the next centring run.
    val tabLeft = remember { LinkedHashMap<BiographyChapter, Pair<Int, Int>>() }  // chapter -> (left, width) in row coords

    // Auto-scroll so the active chapter tab is centred.
    LaunchedEffect(current) {
        // The effect is keyed on current alone, so it runs when the chapter changes. It returns
        // early when current is null or that tab has not been measured yet.
        val active = current ?: return@LaunchedEffect
        val (left, width) = tabLeft[active] ?: return@LaunchedEffect
        // Puts the tab's centre at the viewport's centre, clamped to the scroll range. For
        // example, left 300, width 80 and viewport 360 give 300 + 40 − 180 = 160. A tab near the
        // start gives a negative value, which is clamped to 0.
        val target = (left + width / 2 - viewport / 2).coerceIn(0, scroll.maxValue)
        scroll.animateScrollTo(target, animationSpec = tween(durationMillis = 300))
    }

    Box(modifier = modifier.fillMaxWidth().height(44.dp)) {
        // onSizeChanged comes before horizontalScroll, so viewport gets the visible width rather
        // than the full content width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged { viewport = it.width }
                .horizontalScroll(scroll)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // One tab per enum entry, in declaration order; each tab stores its position in the
            // row after every layout pass.
            BiographyChapter.entries.forEach { chapter ->
                ChapterTab(
                    chapter = chapter,
                    selected = chapter == current,
                    onSelect = onTap,
                    modifier = Modifier.onGloballyPositioned { c ->
                        val left = c.positionInParent().x.toInt()
                        tabLeft[chapter] = left to c.size.width
                    },
                )
            }
        }
        // Hairline divider beneath the bar.
        Box(modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().height(0.5.dp).background(BiographyStyle.hair))
    }
}

/**
 * One chapter tab: a vermilion numeral from the chapter index, then the title, with a 2dp
 * underline that is fully visible only when selected. The click and semantics lambdas are
 * remembered with their inputs as keys, so the same instances are reused while chapter, onSelect
 * and selected stay unchanged.
 */
@Composable
private fun ChapterTab(
    chapter: BiographyChapter,
    selected: Boolean,
    onSelect: (BiographyChapter) -> Unit,
    modifier: Modifier,
) {
    val onClick = remember(chapter, onSelect) { { Analytics.click("tab_tap"); onSelect(chapter) } }
    val semantics = remember(chapter, selected) {
        { s: SemanticsPropertyReceiver ->
            s.contentDescription = ChineseScript.display("跳到${chapter.title}")
            s.selected = selected
            s.role = Role.Tab
        }
    }
    Box(
        modifier = modifier
            .height(44.dp)
            .plainClickable(onClick = onClick)
            .semantics(properties = semantics)
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = biographyNumeral(chapter.index),
                style = TodayType.serifFixed(10f, true),
                color = BiographyStyle.vermilion.copy(alpha = if (selected) 1f else 0.7f),
            )
            // softWrap off and a single line keep each tab as wide as its full title, and that
            // width is what the bar records for centring.
            Text(
                text = chapter.title,
                style = TodayType.serifFixed(14f, selected),
                color = if (selected) BiographyStyle.ink else BiographyStyle.ink3,
                softWrap = false,
                maxLines = 1,
            )
        }
        // Underline indicator: show when the tab is selected.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(2.dp)
                .alpha(if (selected) 1f else 0f)
                .background(BiographyStyle.vermilion, CircleShape),
        )
    }
}

/** 出生钟点小注：说明时柱如何取，以及哪些结论随钟点变化。 */
@Composable
fun BiographyHourNote(draft: BiographyDraft, modifier: Modifier = Modifier) {
    // A null or empty hourBlockName both mean no hour was recorded, and lead then says the hour
    // pillar is written as noon. Otherwise lead names the block and says its middle is used.
    val block = draft.birth.hourBlockName.orEmpty()
    val lead = if (block.isEmpty())
        "出生的钟点没有记下，时柱先空着，按正午来写。"
    else
        "出生的钟点只记得大概在「$block」，时柱先空着，按这一段的中间来写。"
    // Unknown keys are dropped and the rest keep the draft's order. For example, ["strength",
    // "thesis"] yields 强弱、那一句总结. If nothing maps, body says the conclusions did not change across
    // hours.
    val affected = draft.hourVaries.orEmpty().mapNotNull { hourVaryNames[it] }
    val body = if (affected.isEmpty())
        "试着把各个钟点都排了一遍，这份小传里的结论没有随钟点变。"
    else
        "各个钟点排下来，${affected.joinToString("、")}可能随钟点有出入，已在对应处标明；其余不受影响。"
    // IntrinsicSize.Min gives the row a definite height, so the 2.5dp accent bar's fillMaxHeight
    // matches the height of the text column.
    Row(modifier = modifier.fillMaxWidth().padding(top = 2.dp).height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        Box(modifier = Modifier.width(2.5.dp).fillMaxHeight()
            .background(BiographyStyle.vermilion.copy(alpha = 0.5f), CircleShape))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(lead, color = BiographyStyle.ink2, style = TodayType.serif(13f, true))
            Text(body, color = BiographyStyle.ink3, style = TodayType.serif(12f).withLineSpacing(3f))
        }
    }
}

/** 钟点变化小标签。 */
@Composable
fun BiographyVaryTag(modifier: Modifier = Modifier) {
    // Takes no data: the clock icon and the caption are fixed, so only modifier changes where it
    // sits.
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
        SFSymbolIcon(name = "clock", size = 10.dp, tint = BiographyStyle.ink3, weight = FontWeight.Normal)
        Text("出生钟点不确定，这一条可能有出入", color = BiographyStyle.ink3, style = TodayType.serif(11f))
    }
}

// ─────────────── 映射表 ───────────────

internal val tabooTitle = mapOf(
    tLuck to "渐渐好起来", tSteady to "平稳安守", tLonely to "寂寞一段", tObscured to "运势不彰",
    tNoise to "波折不少", tClash to "起伏升降", tClear4 to "渐入佳境", tClear3 to "渐入佳境", tClear2 to "渐入佳境")

/**
 * Body text per tone, keyed like tabooTitle. The three clear tones share one title there but each
 * has its own body here. The tone keys are private const vals declared at the end of the file;
 * being compile-time constants, they are inlined, so these maps can use them although they appear
 * later.
 */
internal val tabooBody = mapOf(
    tLuck to "中间有几年低一些，又慢慢把后半程托起来。但行业变迁大、不少是为别人的事成就的那种，个人机会落不太到自己身上；只有少数两年不必硬熬。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了。",
    tSteady to "这一段平平稳稳，少大起大落，做一步看一步，最安心。小传写得偏抽象，是这套体系替你把几类走势问题先避过去了；适合打基础、蓄力。",
    tLonely to "这一段诸事不顺：想出力没处使劲，想推进常撞墙，行业压力、亲友疏远，外在选择一再受限。强行突破常被卡住，回归自身、调整心境最要紧。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了。",
    tObscured to "这一段行事容易被周围环境与过大的激情搅动，把心神分散在细枝末节里——决断散乱、情绪起伏都偏重，亲密关系也容易写进跌宕起伏的章节。这不是过错，而是天然受环境牵引、激情偏盛的结构；把心力收回主线、少些无谓内耗，就走得轻松。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了。",
    tNoise to "这一段是波峰和波谷相间，一顺一逆各等半壁。兴旺时急着使劲、常过分张扬，挫折时活在沉重与疑虑里被旧事羁绊，增加许多无谓消耗。学一点取与余之间的平衡，是这段日子里成长最大的地方。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了。",
    tClash to "这一段整体起起伏伏，难说哪头绝对更好。先着眼近期的一两件实事，比空推来回运势更实在。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了。",
    tClear4 to "这一段有贵人扶持，节奏平稳，长期趋势利于布局成长。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了；可以把精力放在具体事上。",
    tClear3 to "这一段走向清晰、顺势而行，比较好规划长线。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了。",
    tClear2 to "这一段无大阻力，整体偏顺。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了。")

/**
 * One-character stamp per tone; the luck tone and the three clear tones all map to the same stamp.
 */
internal val stampMap = mapOf(tLuck to "吉", tClear4 to "吉", tClear3 to "吉", tClear2 to "吉",
    tSteady to "稳", tClash to "波", tNoise to "杂", tObscured to "蔽", tLonely to "孤")

/**
 * These three maps cover only some tones, so looking up any other tone returns null; tLonely
 * appears in both stampPale and stampTense.
 */
internal val stampDeep = mapOf(tSteady to "depthB", tClash to "depthB")
internal val stampPale = mapOf(tLonely to "pale")
internal val stampTense = mapOf(tNoise to "pale", tLonely to "pale", tObscured to "pale")

/**
 * One element character per tone; each of the nine tone constants has an entry, as in tabooTitle,
 * tabooBody and stampMap.
 */
internal val pivotSwatch = mapOf(tLuck to "金", tSteady to "土", tLonely to "水", tObscured to "火",
    tNoise to "木", tClash to "水", tClear4 to "金", tClear3 to "金", tClear2 to "金")

/**
 * Two of the element characters used in pivotSwatch, held as a set for membership checks.
 */
internal val fortuneEasy = setOf("木", "火")

/**
 * Ten ten-god keys, each mapped to a display name followed by a gloss in full-width brackets.
 */
internal val tenGodName = mapOf(
    "zheng_cai" to "正财（稳定求生之权）", "pian_cai" to "偏财（开源进取之心）",
    "zheng_yin" to "正印（守慎成全之德）", "pian_yin" to "偏印（独尝深思之幽）",
    "er_jie" to "比劫（刚毅竞争之气）", "jian_lu" to "比肩（独立靠己之姿）",
    "shi_shen" to "食神（耽享温饱之乐）", "shang_guan" to "伤官（傲才叛道之锋）",
    "pian_guan" to "偏官（果敢威压之锐）", "zheng_guan" to "正官（守礼服众之矩）")

/**
 * Five season keys, with 长夏 as a season of its own beside the usual four, each paired with its
 * element phrase.
 */
internal val seasonTen = mapOf("春" to "春生木气正盛", "夏" to "夏长火气正盛", "长夏" to "长夏土气正盛",
    "秋" to "秋收金气正盛", "冬" to "冬藏水气正盛")

/**
 * groupLabel, groupAsk and groupTaboo share the same six keys, so a group key found in one is also
 * found in the other two.
 */
internal val groupLabel = mapOf("woodFire" to "木火旺", "tianOn" to "天干强", "diHon" to "地支多",
    "main2" to "根抱偏", "main3" to "根抱多", "dohDong" to "近比甚")
internal val groupAsk = mapOf("woodFire" to "走宣", "tianOn" to "走耗", "diHon" to "走收", "main2" to "走泄", "main3" to "走制", "dohDong" to "走制")
internal val groupTaboo = mapOf("woodFire" to "金水", "tianOn" to "土", "diHon" to "火", "main2" to "土", "main3" to "火", "dohDong" to "火")

/**
 * Frequency keys mapped to Chinese words; any other key returns null.
 */
internal val freqZh = mapOf("year" to "每年", "month" to "每月", "day" to "每日", "hour" to "每时辰")

/**
 * A small footnote with a faint vermilion rule on its left; IntrinsicSize.Min lets the 1.2dp rule
 * stretch to the height of the text.
 */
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
    // For example, "午后窗边，你在读信" has idx 4 and a remainder "你在读信" of length 4, so it splits into
    // "午后窗边" and "你在读信"; the comma goes to neither part. If "，你" is absent, idx is −1 and the
    // whole text comes back as the second part.
    val idx = text.indexOf("\uff0c\u4f60")
    return if (idx >= 4 && text.substring(idx + 1).length >= 4) {
        text.substring(0, idx) to text.substring(idx + 1)
    } else {
        null to text
    }
}

@Composable
fun BiographySceneDeck(title: String, items: List<String>, modifier: Modifier = Modifier) {
    val haptics = LocalHapticFeedback.current
    // Start on a scene picked by the day of the year.
    val index = remember(items) {
        // remember(items) starts a new index whenever a different list arrives. For example, day
        // 45 of the year with 7 scenes starts at 45 % 7 = 3. An empty list starts at 0 and skips
        // the modulo, which would otherwise divide by zero.
        mutableIntStateOf(if (items.isEmpty()) 0 else LocalDate.now().get(ChronoField.DAY_OF_YEAR) % items.size)
    }
    // Direction of the last move, written by sceneDeckStep: 1 means forward.
    val step = remember { mutableIntStateOf(1) }
    val shape = ContinuousRoundedRectShape(18.dp)
    val current = index.intValue

    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        BiographySubhead(title)
        // With more than one scene, the card leaves 12dp below itself so the cards behind can peek
        // out. A single scene gets no padding and no back cards.
        val peekPad = if (items.size > 1) 12.dp else 0.dp
        // Two inset cards drawn behind the main card so it reads as a stacked deck.
        Box(Modifier.fillMaxWidth().drawBehind {
            if (items.size <= 1) return@drawBehind
            // Each back card is as tall as the main card (the box height minus peekPad) and
            // shifted down by dy, so with dy 12 and 6 they show 12dp and 6dp below it. dx insets
            // both sides, making them 48dp and 24dp narrower.
            val h = size.height - peekPad.toPx()
            val r = CornerRadius(18.dp.toPx())
            // The farther card is listed first so the nearer one paints over it; drawBehind draws
            // before the content, so the main card covers both.
            for ((dx, dy, col) in listOf(
                Triple(24f, 12f, BiographyStyle.paperDeep.copy(alpha = 0.6f)),
                Triple(12f, 6f, BiographyStyle.paperDeep.copy(alpha = 0.85f)),
            )) {
                val ox = dx.dp.toPx(); val oy = dy.dp.toPx()
                drawRoundRect(col, topLeft = Offset(ox, oy), size = Size(size.width - ox * 2, h), cornerRadius = r)
                drawRoundRect(BiographyStyle.hair, topLeft = Offset(ox, oy), size = Size(size.width - ox * 2, h), cornerRadius = r,
                    style = Stroke(0.6.dp.toPx()))
            }
        }.padding(bottom = peekPad)) {
            // A tap anywhere on the main card moves one scene forward, and the pointerInput block
            // adds swipe stepping. pointerInput restarts when items or the index holder changes,
            // so the drag handler always reads the current list.
            Column(
                Modifier.fillMaxWidth()
                    .iosShadow(hex("2B2A52", 0.10f), 12.dp, 0.dp, 5.dp, shape)
                    .clip(shape).background(BiographyStyle.paper)
                    .border(0.7.dp, BiographyStyle.hair, shape)
                    .plainClickable { Analytics.click("biography_scene_deck_step_2"); sceneDeckStep(items, haptics, step, index, 1) }
                    .pointerInput(items, index) { sceneDeckDrag(items, haptics, step, index) }
                    .padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Column(Modifier.fillMaxWidth().heightIn(min = 96.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Box(Modifier.height(22.dp)) {
                        Text("\u300c", color = BiographyStyle.vermilion.copy(alpha = 0.32f), softWrap = false, maxLines = 1,
                            style = TodayType.serif(40f, true))
                    }
                    AnimatedContent(
                        targetState = current,
                        transitionSpec = {
                            (fadeIn(tween(280)) + slideInHorizontally(tween(280)) { 16 }) togetherWith fadeOut(tween(280))
                        },
                        label = "sceneDeck",
                    ) { i ->
                        val scene = items.getOrNull(minOf(i, items.size - 1)) ?: return@AnimatedContent
                        // Quotes are normalised before the split, so the split works on corner
                        // brackets. The scene part, when present, is shown first in the lighter
                        // style.
                        val pair = biographySplitScene(biographyNormalizeQuotes(scene))
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            pair.first?.let { BiographyBalanced { SceneFirstLine(it) } }
                            BiographyBalanced { SceneSecondLine(pair) }
                        }
                    }
                }
                if (items.size > 1) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Only the first 12 scenes get a dot; the active dot widens from 5dp
                            // to 14dp.
                            for (i in 0 until minOf(items.size, 12)) {
                                val active = i == current
                                Box(Modifier.size(width = if (active) 14.dp else 5.dp, height = 5.dp)
                                    .background(if (active) BiographyStyle.vermilion else BiographyStyle.ink3.copy(alpha = 0.28f), CircleShape))
                            }
                        }
                        Box(Modifier.weight(1f))
                        // A second tap target that makes the same one-step move as tapping the
                        // card, logged under its own event name.
                        Row(
                            Modifier.heightIn(min = 34.dp).background(BiographyStyle.vermilion.copy(alpha = 0.08f), CircleShape)
                                .plainClickable { Analytics.click("biography_scene_deck_step"); sceneDeckStep(items, haptics, step, index, 1) }
                                .padding(horizontal = 14.dp),
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("再看一个", color = BiographyStyle.vermilion, style = TodayType.serif(13f, true))
                            SFSymbolIcon("arrow.right", 11.dp, BiographyStyle.vermilion, weight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }
    }
}

// Journey tone keys of BiographyJourney.tone, as used by the maps above.
private const val tLuck = "luck"
private const val tSteady = "steady"
private const val tLonely = "lonely"
private const val tObscured = "obscured"
private const val tNoise = "noise"
private const val tClash = "clash"
private const val tClear4 = "clear4"
private const val tClear3 = "clear3"
private const val tClear2 = "clear2"

/** Moves the scene deck by [dir] (wrapping), remembering the direction for the slide. */
private fun sceneDeckStep(items: List<String>, haptics: HapticFeedback, step: MutableIntState, index: MutableIntState, dir: Int) {
    // With zero or one scene there is nothing to move to, so no haptic fires and the index stays.
    // Adding items.size before the modulo keeps a backward step non-negative: index 0, dir −1 and
    // 5 scenes give (0 − 1 + 5) % 5 = 4.
    if (items.size <= 1) return
    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    step.intValue = dir
    index.intValue = (index.intValue + dir + items.size) % items.size
}

/** A horizontal swipe of more than 40 dp steps the deck: left to the next scene, right to the previous. */
private suspend fun PointerInputScope.sceneDeckDrag(items: List<String>, haptics: HapticFeedback, step: MutableIntState, index: MutableIntState) {
    // total is reset at each drag start and sums horizontal deltas in px; 40.dp.toPx() converts
    // the threshold for the current density, for example 120 px at density 3. A negative total is
    // a leftward swipe and steps forward; a drag of 40dp or less does nothing.
    var total = 0f
    detectHorizontalDragGestures(
        onDragStart = { total = 0f },
        onDragEnd = { if (abs(total) > 40.dp.toPx()) sceneDeckStep(items, haptics, step, index, if (total < 0f) 1 else -1) },
        onHorizontalDrag = { _, delta -> total += delta },
    )
}

@Composable
private fun SceneFirstLine(text: String) {
    Text(text, color = BiographyStyle.ink3, style = TodayType.serif(14f).withLineSpacing(4f))
}

@Composable
private fun SceneSecondLine(pair: Pair<String?, String>) {
    // The main line uses size 17 when it stands alone and 19 when a scene line sits above it.
    Text(pair.second, color = BiographyStyle.ink, style = TodayType.serif(if (pair.first == null) 17f else 19f, true).withLineSpacing(7f))
}

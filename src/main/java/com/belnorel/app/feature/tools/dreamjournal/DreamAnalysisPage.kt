/*
 * Renders an animated progress screen for a dream text, driven by a clock with four stages.
 * DreamAnalysisPage turns elapsed seconds, or a frozen time, into a 0..1 progress and passes a
 * different form to each part. Header's dawn track gets an eased copy, Manuscript gets the linear
 * value, and StageList gets raw seconds for the seal pulse. Manuscript computes how many lexicon
 * hits are circled and gives that count to both MarkedText and MotifStrip, so the highlights and
 * the chips stay in step. Under reduce motion, rememberFrameSeconds gets 500L instead of 0L and
 * the seal pulse is held still.
 */
package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.i18n.VerbatimText
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.localAppSafeInsets
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.rememberFrameSeconds
import com.belnorel.app.feature.season.support.BiographyFlow
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.tools.dreamjournal.art.InkMotifGlyph
import com.belnorel.app.shared.rememberReduceMotion

/**
 * 翻梦书页：原文里命中的词条逐个圈出，四个阶段（认/归/批/对）随时钟依次推进，
 * 顶部的天光轨道跟着整页进度走。
 */

private const val SHOWN_CHARACTERS = 88 // 正文最多显示的字数

/**
 * Computes one clock value per frame and fans it out to the sections below. A non-null
 * frozenSeconds replaces elapsed time, so the page shows a fixed moment. For example,
 * frozenSeconds 6 with durationSeconds 12 gives progress 0.5 and stage index 2.
 */
@Composable
fun DreamAnalysisPage(
    dreamText: String,
    sharing: Boolean,
    durationSeconds: Double,
    modifier: Modifier = Modifier,
    onFooter: () -> Unit = {},
    /** 非空时按这个秒数定格，不跑时钟。 */
    frozenSeconds: Double? = null,
) {
    val reduceMotion = rememberReduceMotion()

    // Floors the duration at one second, so the division below never uses zero or a negative
    // value; a durationSeconds of 0 behaves like 1.
    val ds = java.lang.Math.max(durationSeconds, 1.0)
    // Captured once on first composition and not keyed, so a change of dreamText or duration does
    // not restart the clock.
    val t0 = remember { System.currentTimeMillis() / 1000.0 }

    // The lexicon lookup runs again only when dreamText changes, and the same list feeds both the
    // marked text and the motif strip.
    val hits = remember(dreamText) { DreamLiveLexicon.hits(dreamText) }
    val frameSeconds by rememberFrameSeconds(frozenSeconds != null, if (reduceMotion) 500L else 0L)
    // A frozen time is used directly as elapsed seconds; otherwise elapsed seconds are the frame
    // clock minus t0.
    val now = frozenSeconds ?: (frameSeconds - t0)
    val insets = localAppSafeInsets.current
    // Rebuilt on every composition, and only the fourth stage's wording depends on sharing.
    // stageIndex below is computed from stages.size, so it follows however many entries this list
    // has.
    val stages = listOf(
        Stage(
            seal = "认",
            headline = "认出梦里有的东西",
            detail = "写下的人、物、地方，一个个圈出来，各配一幅小画",
        ),
        Stage(
            seal = "归",
            headline = "归到哪一类梦",
            detail = "追逐、坠落、重逢……二十八类里找最贴的一类",
        ),
        Stage(
            seal = "批",
            headline = "古人怎么说，心理学怎么看",
            detail = "民俗、《灵枢》与现代心理学的常见看法，只作参考，再配小建议",
        ),
        Stage(
            seal = "对",
            headline = if (sharing) "和你对着看" else "数数有没有反复",
            detail = if (sharing) {
                "对你的盘、睡前那一天，再数近 90 天的反复"
            } else {
                "数近 90 天有没有反复，再配一件醒来的小事"
            },
        ),
    )
    val rawProgress = now / ds
    // Clamps progress to 0..1, so a time before t0 shows the start and anything past ds holds the
    // final state.
    val normalized = java.lang.Math.min(java.lang.Math.max(rawProgress, 0.0), 1.0)
    // 缓入缓出
    val eased = if (normalized < 0.5) 2 * normalized * normalized else 1 - java.lang.Math.pow(
        -2 * normalized + 2,
        2.0,
    ) / 2
    // The quadratic ease-in-out above maps 0.25 to 0.125 and 0.75 to 0.875. Scaling by 0.97 then
    // keeps the dawn track just short of full, even at the end.
    val dawn: Double = eased * 0.97
    // The 0.999 cap makes progress 1.0 give index 3 (3.996 truncated) rather than 4, which would
    // overrun stages in Header. Progress 0.5 gives index 2.
    val stageIndex = (normalized.coerceIn(0.0, 0.999) * stages.size).toInt()

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep)
            .plainClickable(onClick = {}), // 吞掉点击，不穿透到下层
    ) {
        // Composed before the Column, so this 280dp shade lies behind the scrolling content and
        // fades from 10% to 0% alpha going down.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(280.dp)
                .background(
                    Brush.verticalGradient(listOf(hex("2B2723", 0.10f), hex("2B2723", 0.0f))),
                ),
        )
        // The inset padding sits outside verticalScroll, so it stays fixed while the inner 22dp,
        // 36dp and 28dp padding scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = insets.top, bottom = insets.bottom)
                .verticalScroll(androidx.compose.foundation.rememberScrollState())
                .padding(horizontal = 22.dp)
                .padding(top = 36.dp, bottom = 28.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(22.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Header receives the eased dawn value, while Manuscript below gets the linear
            // progress.
            Header(dreamText = dreamText, dawn = dawn, stageIndex = stageIndex, stages = stages)
            Manuscript(
                dreamText = dreamText,
                hits = hits,
                progress = normalized,
            )
            // Passes raw seconds rather than normalized progress, so the pulse rate does not
            // depend on the duration. Under reduce motion it passes 0.0, which StageList treats as
            // a still pulse.
            StageList(stages = stages, current = stageIndex, progress = if (reduceMotion) 0.0 else frozenSeconds ?: frameSeconds)
            ValueBoard()
            Footer(onFooter = onFooter)
        }
        TrackScreen(AnalyticsScreen.dreamAnalysis)
    }
}

/**
 * The stage number in the accessibility description is 1-based. stageIndex must already be within
 * the bounds of stages, which the 0.999 cap in DreamAnalysisPage ensures.
 */
@Composable
private fun Header(dreamText: String, dawn: Double, stageIndex: Int, stages: List<Stage>) {
    Column(
        modifier = Modifier.semantics { contentDescription = ChineseScript.display("正在翻梦书，第 ${stageIndex + 1} 步，${stages[stageIndex].headline}") },
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Column(verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            Text(
                text = "翻梦书",
                style = TodayType.serif(30f, true).copy(letterSpacing = 2.sp),
                color = BiographyStyle.ink,
            )
            // Counts code points of the trimmed text, so a character outside the Basic
            // Multilingual Plane counts once rather than as two UTF-16 units, and surrounding
            // whitespace is not counted.
            ShrinkText(
                text = "你写的 ${dreamText.trim().codePointCount(0, dreamText.trim().length)} 个字，一样一样过一遍",
                style = TodayType.serif(14f),
                color = BiographyStyle.ink2,
                minScale = 0.8f,
            )
        }
        DreamDawnTrack(progress = dawn)
    }
}

/**
 * Every hit is circled within the first 22% of progress, and the first one appears at once. With 5
 * hits, progress 0.1 gives 0.1 / 0.22 × 5 = 2.27, truncated to 2, plus 1, so 3 are circled. All
 * five show from progress 0.176 on, and with no hits the count stays 0.
 */
@Composable
private fun Manuscript(dreamText: String, hits: List<DreamLiveLexicon.Hit>, progress: Double) {
    // 随进度逐个圈出的词条数
    val shown = if (hits.isEmpty()) 0 else java.lang.Math.min(hits.size, (progress / 0.22 * hits.size).toInt() + 1)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .iosShadow(hex("6B5B3E", 0.10f), 10.dp, 0.dp, 4.dp, ContinuousRoundedRectShape(14.dp))
            .background(
                Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.88f), hex("FBF8F1"))),
                ContinuousRoundedRectShape(14.dp),
            )
            .border(0.7f.dp, BiographyStyle.hair, ContinuousRoundedRectShape(14.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "你写的",
            style = TodayType.serifFixed(11f, true),
            color = BiographyStyle.ink3,
        )
        // Only the first shown hits are passed in, so highlights appear in the order
        // DreamLiveLexicon.hits returned them.
        MarkedText(
            text = dreamText,
            hits = hits.take(shown),
        )
        // Receives the full list plus the count, so its empty-state message depends on whether the
        // text had any hits at all rather than on how many are circled yet.
        MotifStrip(hits = hits, circled = shown)
    }
}

// 正文原样显示，超出字数截断；命中的词条底下铺淡红并划线。
@Composable
private fun MarkedText(
    text: String,
    hits: List<DreamLiveLexicon.Hit>,
) {
    // The displayed text is the trimmed input cut at SHOWN_CHARACTERS code points. cut is a UTF-16
    // index, and offsetByCodePoints keeps a surrogate pair from being split.
    val trimmed = text.trim()
    val cut = if (trimmed.codePointCount(0, trimmed.length) > SHOWN_CHARACTERS) {
        trimmed.offsetByCodePoints(0, SHOWN_CHARACTERS)
    } else {
        trimmed.length
    }
    val head = trimmed.substring(0, cut)
    // leading counts the whitespace that trim removed at the start. hit.location is treated as an
    // offset into the untrimmed text, so subtracting leading maps it onto head. For text "  梦见猫",
    // a hit at location 4 becomes start 2, which is 猫.
    val leading = text.length - text.trimStart().length
    // 词条位置按原文算，去掉开头空白后换算到显示文本上
    val marks = hits.mapNotNull { hit ->
        val start = hit.location - leading
        val end = start + hit.length
        // Drops any hit that starts before the trimmed text, runs past the cut, or has zero
        // length. A word split by truncation is therefore not marked at all, and no range reaches
        // the appended ellipsis.
        if (start >= 0 && end <= head.length && hit.length > 0) start until end else null
    }
    // The ellipsis is added only when text was cut. Comparing UTF-16 lengths is valid here because
    // cut is also a UTF-16 index.
    val shown = if (trimmed.length > cut) head + "……" else head
    // Holds the latest layout from onTextLayout, which drawBehind reads. The first frame draws no
    // marks, and setting the state invalidates the draw so the marks appear once the layout is
    // reported.
    var layout by remember { mutableStateOf<TextLayoutResult?>(null) }
    val highlight = BiographyStyle.vermilion.copy(alpha = 0.12f)
    val underline = BiographyStyle.vermilion.copy(alpha = 0.85f)

    // Clipped at five lines with no overflow marker; the only ellipsis comes from the character
    // cut above.
    VerbatimText(
        text = AnnotatedString(shown),
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                val result = layout ?: return@drawBehind
                // Marks are drawn per character rather than per range, so a word that wraps onto
                // the next line gets its box and underline on each line.
                for (range in marks) {
                    for (offset in range) {
                        if (offset >= result.layoutInput.text.length) continue
                        val box = result.getBoundingBox(offset)
                        drawRect(
                            color = highlight,
                            topLeft = Offset(box.left, box.top),
                            size = Size(box.width, box.height),
                        )
                        // The underline sits 2dp below the baseline of the character's own line,
                        // so each part of a wrapped word is underlined at its own height.
                        val y = result.getLineBaseline(result.getLineForOffset(offset)) + 2.dp.toPx()
                        drawLine(
                            color = underline,
                            start = Offset(box.left, y),
                            end = Offset(box.right, y),
                            strokeWidth = 1.dp.toPx(),
                        )
                    }
                }
            },
        style = TodayType.serif(15f).withLineSpacing(6f),
        color = BiographyStyle.ink,
        maxLines = 5,
        overflow = TextOverflow.Clip,
        onTextLayout = { layout = it },
    )
}

/**
 * With no hits, shows a note instead of chips. Otherwise it draws one chip per circled hit, taken
 * from the front of the list so the chips match the marks in the text.
 */
@Composable
private fun MotifStrip(hits: List<DreamLiveLexicon.Hit>, circled: Int) {
    if (hits.isEmpty()) {
        DreamGentleText(
            text = "这段里没有现成的词条，翻梦书会按整段话找主题。",
            size = 12f,
            color = BiographyStyle.ink3,
            spacing = 3f,
        )
    } else {
        BiographyFlow(
            spacing = 8.dp,
            lineSpacing = 8.dp,
        ) {
            hits.take(circled).forEach { hit ->
                Row(
                    modifier = Modifier
                        .background(Color.White.copy(alpha = 0.70f), androidx.compose.foundation.shape.CircleShape)
                        .border(0.7f.dp, BiographyStyle.hair, androidx.compose.foundation.shape.CircleShape)
                        .padding(start = 6.dp, top = 3.dp, end = 12.dp, bottom = 3.dp),
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    InkMotifGlyph(symbol = hit.glyph, size = 22.dp)
                    Text(
                        text = hit.word,
                        style = TodayType.serifFixed(12.5f),
                        color = BiographyStyle.ink,
                        maxLines = 1,
                        softWrap = false,
                    )
                }
            }
        }
    }
}

/**
 * ringPhase swings between 0 and 1 with sin(5 × seconds), one cycle about every 1.26 s (2π/5); at
 * 0.1 s it is sin(0.5) × 0.5 + 0.5 ≈ 0.74. A progress of exactly 0.0, passed under reduce motion
 * or by a frozen time of 0, pins it at 1.0.
 */
@Composable
private fun StageList(stages: List<Stage>, current: Int, progress: Double) {
    // 当前阶段印章底色的呼吸相位；progress 为 0 时不动
    val ringPhase = if (progress == 0.0) {
        1.0
    } else {
        java.lang.Math.sin(5 * progress) * 0.5 + 0.5
    }

    Column(
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Stages before current count as done, the one at current as current, and later ones as
        // pending. Only the current stage shows its detail text and is set in bold, and only done
        // stages get a checkmark.
        stages.forEachIndexed { index, stage ->
            val state = when {
                index < current -> StageState.Done
                index == current -> StageState.Current
                else -> StageState.Pending
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                StageSeal(seal = stage.seal, state = state, ringPhase = ringPhase)
                Column(modifier = Modifier.weight(1f).padding(top = 3.dp), verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
                    ShrinkText(
                        text = stage.headline,
                        style = TodayType.serif(15.5f, state == StageState.Current),
                        color = if (state == StageState.Pending) BiographyStyle.ink3 else BiographyStyle.ink,
                        minScale = 0.85f,
                    )
                    if (state == StageState.Current) {
                        DreamGentleText(
                            text = stage.detail,
                            size = 12.5f,
                            color = BiographyStyle.ink2,
                            spacing = 3f,
                        )
                    }
                }
                if (state == StageState.Done) {
                    DreamSymbol("checkmark", 11.dp, BiographyStyle.ink3, Modifier.padding(top = 8.dp), weight = DreamSymbolWeight.Bold)
                }
            }
        }
    }
}

/**
 * The background alpha runs from 0.08 to 0.16 with ringPhase; for example, ringPhase 0.5 gives
 * 0.12. Other states get a transparent background, so only the current seal pulses, and its border
 * is 1.2dp against 0.9dp for the rest.
 */
@Composable
private fun StageSeal(seal: String, state: StageState, ringPhase: Double) {
    val tint = when (state) {
        StageState.Current -> BiographyStyle.vermilion
        StageState.Done -> BiographyStyle.ink2
        StageState.Pending -> BiographyStyle.ink3.dreamOpacity(0.5f)
    }
    val sealShape = ContinuousRoundedRectShape(6.dp)
    Box(
        modifier = Modifier
            .size(28.dp)
            .rotate(-2f) // 印章微倾
            .background(
                if (state == StageState.Current) BiographyStyle.vermilion.dreamOpacity((0.08 + ringPhase * 0.08).toFloat()) else Color.Transparent,
                sealShape,
            )
            .border(if (state == StageState.Current) 1.2f.dp else 0.9f.dp, tint, sealShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = seal,
            style = TodayType.serifFixed(14f, true),
            color = tint,
            maxLines = 1,
            softWrap = false,
        )
    }
}

/**
 * Static content that depends on neither progress nor stage, so it looks the same through the
 * whole animation.
 */
@Composable
private fun ValueBoard() {
    Column(
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // 标题后跟一条细线
        Row(
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "翻完，纸上会有",
                style = TodayType.serif(14f, true),
                color = BiographyStyle.ink2,
                maxLines = 1,
                softWrap = false,
            )
            // Weight 1f lets the hairline fill whatever width the heading leaves in the row.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(0.8f.dp)
                    .background(BiographyStyle.hair),
            )
        }
        // 四格平分宽度
        Row(horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            ValueItem("bird", "梦里有的", "写下的东西一一认出", Modifier.weight(1f))
            ValueItem("book", "古人怎么说", "只当文化参照", Modifier.weight(1f))
            ValueItem("heart", "心理学怎么看", "常见看法与小建议", Modifier.weight(1f))
            ValueItem("sun.max", "醒来一件事", "今天就能做的小事", Modifier.weight(1f))
        }
    }
}

/**
 * mergeDescendants groups the glyph, title and detail into one accessibility node, so they are
 * read together.
 */
@Composable
private fun ValueItem(glyph: String, title: String, detail: String, modifier: Modifier) {
    Column(
        modifier = modifier.semantics(mergeDescendants = true) {},
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        InkMotifGlyph(symbol = glyph, size = 32.dp)
        ShrinkText(
            text = title,
            style = TodayType.serif(13f, true),
            color = BiographyStyle.ink,
            minScale = 0.85f,
        )
        DreamGentleText(
            text = detail,
            size = 11.5f,
            color = BiographyStyle.ink3,
            spacing = 2f,
            centered = true,
        )
    }
}

/**
 * The cancel tap first logs footer_cancel through Analytics and then calls onFooter.
 */
@Composable
private fun Footer(onFooter: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        DreamGentleText(
            text = "翻的是一本固定的梦书，不是 AI 现编的，同一段梦永远翻出同一页。",
            size = 11.5f,
            color = BiographyStyle.ink3,
            spacing = 3f,
            centered = true,
        )
        // 取消键，点击区至少 44dp 高
        Box(
            modifier = Modifier
                .heightIn(min = 44.dp)
                .padding(horizontal = 14.dp)
                .plainClickable(onClick = {
                    Analytics.click("footer_cancel")
                    onFooter()
                })
                .semantics { contentDescription = ChineseScript.display("先不翻了，回到写梦，已写的内容还在") },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "先不翻了",
                style = TodayType.serif(12.5f).copy(textDecoration = TextDecoration.Underline),
                color = BiographyStyle.ink3,
            )
        }
    }
}

// 天光轨道：左端新月，中间是随进度填满的细轨和笔尖，右端圆点随进度变浓。
@Composable
fun DreamDawnTrack(progress: Double, modifier: Modifier = Modifier) {
    // Expects progress in 0..1; on this page it receives the eased value times 0.97. Progress sets
    // both the fill length and the strength of the end dot.
    Row(
        modifier = modifier.semantics {
            contentDescription = ChineseScript.display("")
        },
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DreamCrescent(
            color = BiographyStyle.ink2.dreamOpacity(0.85f),
            modifier = Modifier.size(15.dp),
        )
        androidx.compose.foundation.Canvas(
            modifier = Modifier
                .weight(1f)
                .height(18.dp),
        ) {
            // filled is the progress share of the canvas width in pixels; for example, 0.5 of a
            // 300px track is 150px.
            val width = size.width
            val filled = progress.toFloat() * width
            val cy = size.height / 2f
            val thickness = 2.5f.dp.toPx()
            val corner = CornerRadius(thickness / 2f)
            val top = cy - thickness / 2f
            // 底槽
            drawRoundRect(
                color = BiographyStyle.hair,
                topLeft = Offset(0f, top),
                size = Size(width, thickness),
                cornerRadius = corner,
            )
            // 已走过的一段
            val fill = java.lang.Math.max(filled, 0f)
            // Negative fill is floored to 0, and nothing is drawn for an empty fill. The gradient
            // ends at fill, so the whole grey-to-vermilion ramp is squeezed into the drawn part.
            if (fill > 0f) {
                drawRoundRect(
                    brush = Brush.horizontalGradient(
                        listOf(
                            BiographyStyle.ink3.dreamOpacity(0.55f),
                            BiographyStyle.vermilion.copy(alpha = 0.85f),
                        ),
                        startX = 0f,
                        endX = fill,
                    ),
                    topLeft = Offset(0f, top),
                    size = Size(fill, thickness),
                    cornerRadius = corner,
                )
            }
            // 笔尖：实心底加朱红环，始终留在轨道内
            val tipSize = 10.dp.toPx()
            val tipRadius = tipSize / 2f
            // Clamps the tip's left edge to the range 0..width − tipSize, so the whole dot stays
            // inside the track. With a 300px width and a 30px tip, filled 0 puts the center at 15
            // and filled 300 puts it at 285.
            val tipX = java.lang.Math.max(java.lang.Math.min(filled - tipRadius, width - tipSize), 0f) + tipRadius
            val tipY = cy
            // A paper-colored disc is drawn first, so the track line does not show through the
            // ring.
            drawCircle(BiographyStyle.paper, tipRadius, Offset(tipX, tipY))
            val ringWidth = 1.4f.dp.toPx()
            // The radius is reduced by half the stroke width because a stroke is centered on the
            // outline; this keeps the ring's outer edge at tipRadius.
            drawCircle(BiographyStyle.vermilion, tipRadius - ringWidth / 2f, Offset(tipX, tipY), style = Stroke(width = ringWidth))
        }
        // The dot's alpha is 0.35 + 0.55 × progress, which is about 0.88 at the page's largest
        // value of 0.97.
        Box(
            modifier = Modifier
                .size(15.dp)
                .background(BiographyStyle.vermilion.copy(alpha = (0.35 + 0.55 * progress).toFloat()), androidx.compose.foundation.shape.CircleShape),
        )
    }
}

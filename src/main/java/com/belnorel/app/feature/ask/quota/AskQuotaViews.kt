/*
 * Renders the Ask feature's daily question quota in three places: a compact top-bar chip with a
 * progress ring, a wall card shown once free questions run out, and a scrollable sheet previewing
 * planned paid options. The chip and wall read an AskQuota passed in by the caller. The wall also
 * holds its own clock state, refreshed every minute, and passes it with the quota to
 * AskQuotaFormat.resetText. The plans sheet collects selected plan ids from an
 * AskPlanInterestStore and draws one private AskPlanCard for each entry of AskPlan.all, and each
 * card's button toggles its id in that store.
 */
package com.belnorel.app.feature.ask.quota

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.trackScreen
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.design.sansStyle
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.ask.AskQuota
import com.belnorel.app.feature.ask.chat.AskChatSymbol
import com.belnorel.app.feature.ask.chat.askSheetPaper
import com.belnorel.app.ink.AppPrimaryButton
import com.belnorel.app.shared.continuousPaper

import java.time.Instant

import kotlinx.coroutines.delay

// 顶栏配额小胶囊：药丸 + 进度环 +「剩 N 次」。
@Composable
fun AskQuotaChip(quota: AskQuota, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Ring fill is remaining divided by dailyLimit, animated with a 0.25s ease-out. For example, 3
    // left of a limit of 5 gives 0.6, which becomes a 216° arc. A limit of zero or less yields 0
    // instead of dividing by zero.
    val progress by animateFloatAsState(
        targetValue = if (quota.dailyLimit > 0) quota.remaining.toFloat() / quota.dailyLimit else 0f,
        animationSpec = SwiftUIAnimation.easeOut(0.25f),
        label = "askQuotaRing",
    )
    // Vermilion warns when one question or fewer is left, zero included; otherwise the secondary
    // ink colour is used.
    val tint = if (quota.remaining <= 1) BiographyStyle.vermilion else BiographyStyle.ink2
    // The spoken label always states the raw count, even at zero, while the visible text switches
    // to "已用完". It goes through ChineseScript.display before being set as the content description.
    val label = "今天还可以问 ${quota.remaining} 次"

    // The outer Box carries the minimum hit-target height and the click and semantics, so the
    // whole target is tappable even though the visible pill is only buttonSize tall.
    Box(
        modifier = modifier
            .heightIn(min = AppTopBarMetrics.buttonHitTargetSize)
            .pressable(onClick = onClick)
            .semantics { contentDescription = ChineseScript.display(label) },
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier
                .height(AppTopBarMetrics.buttonSize)
                .background(hex("FBF8F1", 0.92f), CircleShape)
                .border(0.7.dp, tint.copy(alpha = 0.22f), CircleShape)
                .padding(horizontal = 11.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 次数环：底环 + 当前进度弧
            Canvas(modifier = Modifier.size(15.dp)) {
                // The stroke is centred on the circle's path, so the diameter is reduced by one
                // stroke width and the arc's bounds are inset by half a stroke to keep the ring
                // inside the canvas. On the 15dp canvas that gives a 12.8dp diameter and a 1.1dp
                // inset.
                val stroke = 2.2.dp.toPx()
                val diameter = size.width - stroke
                val inset = stroke / 2
                // The faint base ring uses the default centre of the canvas, so it lines up with
                // the arc's inset bounding box.
                drawCircle(
                    color = tint.copy(alpha = 0.18f),
                    radius = diameter / 2,
                    style = Stroke(width = stroke),
                )
                // The arc starts at 12 o'clock (-90°) and sweeps clockwise. Progress is floored at
                // 0.001 (about 0.36°), so the round cap still leaves a small dot when no questions
                // remain.
                drawArc(
                    color = tint,
                    startAngle = -90f,
                    sweepAngle = progress.coerceAtLeast(0.001f) * 360f,
                    useCenter = false,
                    topLeft = Offset(inset, inset),
                    size = Size(diameter, diameter),
                    style = Stroke(width = stroke, cap = StrokeCap.Round),
                )
            }
            // Shows the count while it is positive and "已用完" otherwise. softWrap is off so the
            // chip never grows to two lines.
            Text(
                if (quota.remaining > 0) "剩 ${quota.remaining} 次" else "已用完",
                color = tint,
                softWrap = false,
                maxLines = 1,
                style = TodayType.serif(12.5f, bold = true),
            )
        }
    }
}

// 软墙：白卡浮起 + 描边 + 14dp 落影。倒计时每分钟刷新一次。
@Composable
fun AskQuotaWall(
    quota: AskQuota,
    dayCount: Int,
    selfReadCount: Int,
    onPlans: () -> Unit,
    onLeave: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // produceState starts with the current instant and replaces it every 60 seconds until the wall
    // leaves composition. Each update recomposes the reset text. The ticks are not aligned to
    // minute boundaries, so the countdown can trail the real time by up to a minute.
    val now by produceState(initialValue = Instant.now()) {
        while (true) {
            delay(60_000)
            value = Instant.now()
        }
    }
    // The self-read clause is added only when selfReadCount is positive. The summary itself is
    // shown only when dayCount is positive (see below).
    val daySummary = if (selfReadCount > 0) {
        "今天问了 $dayCount 次，其中 $selfReadCount 次读了你自己的资料。"
    } else {
        "今天问了 $dayCount 次。"
    }

    // The shadow uses this shape, and continuousPaper is given the same 18dp radius, so the shadow
    // follows the card outline.
    val wallShape = ContinuousRoundedRectShape(18.dp)
    // The padding chained before the shadow leaves a margin around the card for the shadow to draw
    // into. The 16dp padding applied after continuousPaper insets the content inside the paper.
    Column(
        modifier = modifier
            .padding(horizontal = 14.dp)
            .padding(horizontal = 0.dp, vertical = 8.dp)
            .iosShadow(AppTheme.editorialPaperShadow, radius = 14.dp, offsetY = 6.dp, shape = wallShape)
            .continuousPaper(AppTheme.editorialPaperRaised, 18.dp, AppTheme.editorialPaperBorder, 0.8f.dp)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // 沙漏图标，圆形朱色微底
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .background(BiographyStyle.vermilionSoft, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                AskChatSymbol(
                    "hourglass", 16.dp,
                    BiographyStyle.vermilion, Modifier, FontWeight.SemiBold,
                )
            }
            // Weight 1 lets the text column take all the width left beside the 38dp icon.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    "今天的免费提问用完了",
                    color = BiographyStyle.ink,
                    style = TodayType.serif(16f, bold = true),
                )
                // Recomputed from the quota and the latest clock value on each minute tick.
                Text(
                    AskQuotaFormat.resetText(quota, now),
                    color = BiographyStyle.ink3,
                    style = TodayType.serif(12.5f),
                )
                // With dayCount at zero the summary line is omitted entirely, whatever
                // selfReadCount is.
                if (dayCount > 0) {
                    Text(
                        daySummary,
                        modifier = Modifier.padding(top = 2.dp),
                        color = BiographyStyle.ink2,
                        style = TodayType.serif(12f),
                    )
                }
            }
        }
        // The two exits share the row equally through weight 1. Each one logs its analytics click
        // before calling the caller's callback.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            AppPrimaryButton(
                onClick = {
                    Analytics.click("ask_wall_plans")
                    onPlans()
                },
                modifier = Modifier.weight(1f),
                cornerRadius = 12.dp,
                minHeight = 44.dp,
            ) { Text("看看方案") }
            // 备用出口：inset 卡
            Box(
                modifier = Modifier
                    .weight(1f)
                    .pressable(onClick = {
                        Analytics.click("ask_wall_leave")
                        onLeave()
                    })
                    .heightIn(min = 44.dp)
                    .continuousPaper(
                        AppTheme.editorialPaperInset,
                        12.dp,
                        AppTheme.editorialPaperBorder,
                        0.8f.dp,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "去读点内容",
                    color = BiographyStyle.ink,
                    style = sansStyle(15f, FontWeight.Medium),
                )
            }
        }
    }
}

// 付费菜单的信息预览（不提供付款或留资入口）。
@Composable
fun AskPlansSheet(
    modifier: Modifier = Modifier,
    store: AskPlanInterestStore = AskPlanInterestStore.shared,
) {
    // selected is tested with `in` against plan ids. Collecting it as state recomposes the sheet,
    // and every card in it, whenever the store's selection changes. The store defaults to
    // AskPlanInterestStore.shared unless the caller passes another.
    val selected by store.selected.collectAsState()

    // verticalScroll comes before the horizontal padding, so the padding sits inside the scrolling
    // content. trackScreen tags this sheet as the askPlans screen.
    Column(
        modifier = modifier
            .fillMaxSize()
            .askSheetPaper()
            .trackScreen(AnalyticsScreen.askPlans)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 22.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "想问得更深？",
            modifier = Modifier.padding(top = 26.dp),
            color = BiographyStyle.ink,
            style = TodayType.serif(22f, bold = true),
        )
        Text(
            "下面是我们在筹备的三种方式，现在都还不能购买。\n点一下你更想要的，帮我们决定先做哪一个。",
            modifier = Modifier.padding(top = 8.dp),
            color = BiographyStyle.ink3,
            style = TodayType.serif(13f).withLineSpacing(5f),
        )

        Column(
            modifier = Modifier.padding(top = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Cards follow the order of AskPlan.all. Each card is selected when its id is in the
            // store's selection, and tapping it asks the store to toggle that id.
            for (plan in AskPlan.all) {
                AskPlanCard(
                    plan = plan,
                    selected = plan.id in selected,
                    onClick = { store.toggle(plan.id) },
                )
            }
        }

        // Bottom padding of 28dp keeps this note clear of the sheet's lower edge when scrolled to
        // the end.
        Text(
            "只在这台手机上记下你的选择，不收集联系方式，也不会扣费。",
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 18.dp, end = 0.dp, bottom = 28.dp),
            color = BiographyStyle.ink3,
            style = TodayType.serif(11.5f),
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Stateless card: the parent supplies whether it is selected and what a tap does. It stacks a
 * header row (icon, title with a "筹备中" badge, tagline), a bulleted list of the plan's points, and
 * a full-width choice button. The button's colours, icon, label and spoken text all switch on
 * selected.
 */
@Composable
private fun AskPlanCard(
    plan: AskPlan,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val cardShape = ContinuousRoundedRectShape(18.dp)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .iosShadow(AppTheme.editorialPaperShadow, radius = 12.dp, offsetY = 5.dp, shape = cardShape)
            .continuousPaper(AppTheme.editorialPaperRaised, 18.dp, AppTheme.editorialPaperBorder, 0.8f.dp)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Vertically centres the 40dp icon disc against the two-line title block.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(AppTheme.editorialPaperInset, CircleShape)
                    .border(0.8.dp, AppTheme.editorialPaperBorder, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                AskChatSymbol(plan.symbol, 16.dp, BiographyStyle.ink, Modifier, FontWeight.SemiBold)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        plan.title,
                        color = BiographyStyle.ink,
                        style = TodayType.serif(17f, bold = true),
                    )
                    // The badge's border and padding are applied to the Text itself, so the
                    // capsule fits the label.
                    Text(
                        "筹备中",
                        modifier = Modifier
                            .border(0.7.dp, BiographyStyle.ink3.copy(alpha = 0.4f), CircleShape)
                            .padding(horizontal = 6.dp, vertical = 1.5.dp),
                        color = BiographyStyle.ink3,
                        style = TodayType.serif(10.5f, bold = true),
                    )
                }
                Text(
                    plan.tagline,
                    color = BiographyStyle.ink2,
                    style = TodayType.serif(12.5f),
                )
            }
        }

        // Points are drawn in list order with 6dp between them, and an empty list leaves this
        // column blank.
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            for (point in plan.points) {
                // The dot aligns its bottom edge (its measured height) with the first baseline of
                // the point text, and then moves up 2dp. That puts the centre of the 4dp dot 4dp
                // above the baseline of the first line, even when the text wraps.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // 圆点与首行文字对齐
                    Box(
                        modifier = Modifier
                            .size(4.dp)
                            .alignBy { it.measuredHeight }
                            .offset(y = (-2).dp)
                            .clip(CircleShape)
                            .background(BiographyStyle.vermilion.copy(alpha = 0.7f)),
                    )
                    Text(
                        point,
                        modifier = Modifier.weight(1f).alignByBaseline(),
                        color = BiographyStyle.ink,
                        style = TodayType.serif(13f)
                            .withLineSpacing(3f),
                    )
                }
            }
        }

        // One accent colour drives both the icon and the label, so they change together on
        // selection.
        val accent = if (selected) BiographyStyle.vermilion else BiographyStyle.ink
        // A tap plays a light haptic before calling onClick. The fill and border swap to vermilion
        // tones while the plan is selected, and the row keeps a 42dp minimum height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .pressable(onClick = {
                    Haptics.impact(Haptics.Impact.Light)
                    onClick()
                })
                .heightIn(min = 42.dp)
                .continuousPaper(
                    if (selected) BiographyStyle.vermilionSoft else AppTheme.editorialPaperInset,
                    12.dp,
                    if (selected) BiographyStyle.vermilion.copy(alpha = 0.35f) else AppTheme.editorialPaperBorder,
                    0.8f.dp,
                )
                .semantics {
                    // The spoken text is "取消选择" plus the title when selected, and "选择" plus the
                    // title otherwise, so it tells what a tap will do.
                    contentDescription = ChineseScript.display(
                        (if (selected) "取消选择" else "选择") + plan.title,
                    )
                },
            horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon's semantics are cleared so it adds nothing of its own for accessibility
            // services. The icon changes from a thumbs-up to a filled check on selection.
            AskChatSymbol(
                if (selected) "checkmark.circle.fill" else "hand.thumbsup",
                13.dp,
                accent,
                Modifier.clearAndSetSemantics {},
                FontWeight.SemiBold,
            )
            // The label confirms the choice once selected and invites it otherwise.
            Text(
                if (selected) "已记下，想要这个" else "我想要这个",
                color = accent,
                style = sansStyle(14f, FontWeight.SemiBold),
            )
        }
    }
}

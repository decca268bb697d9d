/*
 * Renders the dream journal page: a scene header whose decor grows with a pull distance, with the
 * date pinned at its lower left, a top bar whose title fades in with scroll progress, and a paper
 * column below. The column switches between a writing sheet and a set of result sheets, then shows
 * the book section, a closing disclaimer and a bottom spacer. Text, feeling, history, composing
 * state and the composed book are read from DreamJournalViewModel. Writing mode, gloss, keep, wake
 * marking and navigation go back to the caller through callbacks. Result sheets appear only when
 * the caller sets showsBook and the model holds a non-null book.
 */
package com.belnorel.app.feature.tools.dreamjournal

import android.os.Build
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.EaseInOut
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.SeasonChineseCalendar
import com.belnorel.app.feature.season.nonEmpty
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.feature.season.support.BiographyChip
import com.belnorel.app.feature.season.support.BiographyChipStyle
import com.belnorel.app.feature.season.support.BiographyCinnabarPill
import com.belnorel.app.feature.season.support.BiographyFlow
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.today.reference.TodayReferenceDayBookStore
import com.belnorel.app.feature.tools.dreamjournal.art.InkMotifGlyph
import com.belnorel.app.feature.tools.todayreference.ReferencePullStretchState
import com.belnorel.app.feature.tools.todayreference.rememberReferencePullConnection
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.ink.InkTopBarScrim
import com.belnorel.app.shared.AppConfirmationDialog
import com.belnorel.app.shared.AppDialog
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.TopBarProfileChip
import com.belnorel.app.shared.rememberReduceMotion
import java.time.Instant
import java.time.ZoneId
import kotlin.math.max
import kotlinx.coroutines.launch


/**
 * Key/label pairs for the feeling chips: the key is what FeelingsRow stores in model.feeling, and
 * the label is what the chip shows, so reordering changes only the chip order on screen.
 */
private val FEELINGS =
    listOf("calm" to "安稳", "joy" to "欢喜", "uneasy" to "不安", "sad" to "难过", "fear" to "害怕", "blank" to "说不清")

/** Scène du rêve : décor, brume, dégradé vers le papier en bas et date en bas à gauche. */
@Composable
internal fun SceneBlock(
    model: DreamSceneModel, mist: List<DreamMistGlyph>, maxW: Float, maxH: Float,
    archive: Boolean, at: Instant,
    reduceMotion: Boolean, speedMul: Float, pull: Float,
) {
    // The scene layout depends only on the measured size, so it is rebuilt only when maxW or maxH
    // change. The mist layer reads its horizonY from this same instance, which keeps the two
    // layers lined up.
    val layout = remember(maxW, maxH) { DreamSceneLayout(maxW, maxH, 0) }
    // L'agrandissement de la scène est plafonné à 360.
    val pullPx = 360f
    // The pull is added to a scale of 1 as a fraction of the scene height. With maxH 720, a pull
    // of 180 gives 1 + 180/720 = 1.25, and a pull of 500 is capped at 360 and gives 1.5.
    val sceneScale = 1f + (minOf(pull, pullPx) / maxH)

    // The date block is a sibling of the scaled layer rather than a child of it, so it keeps its
    // size and stays at the bottom-left while the scene grows.
    Box(Modifier.size(maxW.dp, maxH.dp)) {
        Box(
            Modifier
                .size(maxW.dp, maxH.dp)
                .drawWithContent {
                    // Le haut du clip déborde largement pour laisser la scène agrandie dépasser.
                    val t0 = -800.dp.toPx()
                    // Only the top edge is extended. The bottom and both sides are still clipped
                    // to the box, so a scaled scene widens outward without spilling past the page
                    // edges or below the gradient.
                    clipRect(0f, t0, size.width, size.height, ClipOp.Intersect) { this@drawWithContent.drawContent() }
                },
        ) {
            Box(
                Modifier.size(maxW.dp, maxH.dp).graphicsLayer {
                    scaleX = sceneScale; scaleY = sceneScale
                    // The scale is anchored at the bottom centre, so growth moves upward and out
                    // to both sides while the bottom edge, where the date sits, stays put.
                    transformOrigin = TransformOrigin(0.5f, 1f)
                },
            ) {
                // An unbounded wrap lets the scene view measure larger than the box. It is
                // anchored at the top-right corner, so any extra size falls outside the box on the
                // left and bottom and is then clipped.
                Box(Modifier.wrapContentSize(Alignment.TopEnd, unbounded = true)) {
                    // Archived scenes hide the deer and get full warmth, 1, while the live scene
                    // uses 0.4.
                    DreamSceneView(
                        model, layout,
                        deerShown = !archive,
                        warmth = if (archive) 1f else 0.4f,
                    )
                }
                // Mist receives the shared speed multiplier and the reduce-motion flag, so motion
                // settings are decided by the caller and passed straight through.
                DreamMistLayer(
                    mist, maxW, maxH, layout.horizonY,
                    speedMul,
                    archive,
                    reduceMotion,
                )
                // The fade stays clear down to 58% of the height, reaches 55% paperDeep at 78%,
                // and is solid paperDeep at the bottom, so the date sits on paper colour instead
                // of on busy decor.
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            0.58f to Color.Transparent,
                            0.78f to BiographyStyle.paperDeep.copy(alpha = 0.55f),
                            1f to BiographyStyle.paperDeep,
                        ),
                    ),
                )
            }
        }
        // The archive flag is passed as isDay, so archived scenes get the 天亮 label and live ones
        // get 夜里.
        DateBlock(
            at, archive,
            Modifier.align(Alignment.BottomStart).padding(horizontal = 24.dp).padding(bottom = 14.dp),
        )
    }
}

// The date block of the dream journal page: two stacked copies of the date content with
// different shadows, showing the month/day, weekday, lunar text and the day/night label.
// Members used here that are declared elsewhere in the file:
//   fun dreamTextShadow(color: Color, radius: Float, density: Float): Shadow
//   fun monthDay(instant: Instant, id: ZoneId? = null): String
//   fun weekday(instant: Instant, id: ZoneId? = null): String
@Composable
private fun DateBlock(instant: Instant, isDay: Boolean, modifier: Modifier) {
    // Density is read once here and used for both layers, so the dp blur radii below turn into
    // pixels the same way.
    val density = LocalDensity.current.density
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Wide glow layer, hidden from accessibility so the date is announced only once.
        DateBlockContent(
            instant = instant,
            isDay = isDay,
            shadow = dreamTextShadow(
                color = BiographyStyle.paperDeep.copy(alpha = 0.70f),
                radiusDp = 10f,
                density = density,
            ),
            modifier = Modifier.clearAndSetSemantics {},
        )
        // The sharper, denser layer is drawn last and keeps its semantics. It is the copy that is
        // visible as crisp text and the one screen readers hear.
        DateBlockContent(
            instant = instant,
            isDay = isDay,
            shadow = dreamTextShadow(
                color = BiographyStyle.paperDeep.copy(alpha = 0.90f),
                radiusDp = 3f,
                density = density,
            ),
            modifier = Modifier,
        )
    }
}

@Composable
private fun DateBlockContent(
    instant: Instant,
    isDay: Boolean,
    shadow: Shadow,
    modifier: Modifier,
) {
    // Applies this layer's shadow to a text style.
    fun glowStyle(style: TextStyle): TextStyle = style.copy(shadow = shadow)

    // Bottom alignment puts the baseline of the day/night label level with the lunar line rather
    // than with the large month/day text.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom,
    ) {
        // The left column takes all the width the label does not need, so a long lunar string
        // pushes against the label instead of shifting it.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Line breaks are turned off for month/day and weekday, so a narrow width clips
                // them instead of wrapping the date onto two lines.
                Text(
                    text = monthDay(instant),
                    color = BiographyStyle.ink,
                    softWrap = false,
                    maxLines = 1,
                    style = glowStyle(
                        style = TodayType.serif(26f, bold = true),
                    ),
                )
                Text(
                    text = weekday(instant),
                    modifier = Modifier.alpha(0.85f),
                    color = BiographyStyle.ink,
                    softWrap = false,
                    maxLines = 1,
                    style = glowStyle(
                        style = TodayType.serif(14f),
                    ),
                )
            }
            // Lunar text may wrap in width but is capped at one line. It is the only text in this
            // block that leaves softWrap at its default.
            Text(
                text = SeasonChineseCalendar.lunarText(instant),
                modifier = Modifier.alpha(0.9f),
                color = BiographyStyle.ink,
                maxLines = 1,
                style = glowStyle(
                    style = TodayType.serif(13f),
                ),
            )
        }
        // A fixed 12dp gap keeps the day/night label clear of the date column when the column
        // fills its weight.
        Box(modifier = Modifier.width(12.dp))
        // The label uses wider letter spacing, 3sp, and bold 18sp, setting it apart from the date
        // figures while sharing the same shadow layer.
        Text(
            text = if (isDay) "天亮" else "夜里",
            color = BiographyStyle.ink,
            softWrap = false,
            maxLines = 1,
            style = glowStyle(
                style = TodayType.serif(18f, bold = true).copy(letterSpacing = 3.sp),
            ),
        )
    }
}

/**
 * Returns a copy of the given style with only its shadow replaced. Other style fields, such as
 * size and weight, are kept.
 */
private fun dateBlockContentGlowStyle(
    shadow: Shadow,
    textStyle: TextStyle,
) = textStyle.copy(shadow = shadow)

/**
 * Turns a dp radius into a pixel blur radius. For radiusDp 10 at density 3: 10·3/2 = 15, minus 0.5
 * = 14.5, divided by 0.57735 ≈ 25.1 px. For radiusDp 3 at density 2: 3 − 0.5 = 2.5, which becomes
 * ≈ 4.33 px. When radiusDp·density is below 1, the value goes negative and is clamped to 0.
 */
internal fun dreamTextShadow(
    color: Color,
    radiusDp: Float,
    density: Float,
): Shadow =
    Shadow(
        color = color,
        offset = Offset.Zero,
        // Half the radius in pixels taken as the blur sigma, converted back to a blur radius.
        blurRadius = max(0f, (radiusDp * density / 2f - 0.5f) / 0.57735f),
    )

/**
 * Day and month are not zero-padded, so the fifth of March in the given zone reads 3月5日. The zone
 * decides which local date an instant falls on near midnight.
 */
internal fun monthDay(date: Instant, zone: ZoneId = ZoneId.systemDefault()): String {
    val local = date.atZone(zone).toLocalDate()
    return "${local.monthValue}月${local.dayOfMonth}日"
}

internal fun weekday(date: Instant, zone: ZoneId = ZoneId.systemDefault()): String {
    val names = listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
    // java.time numbers Monday as 1 through Sunday as 7, and the modulo folds Sunday to 0. Sunday,
    // 7 % 7 = 0, gives 周日, and Monday, 1, gives 周一, matching the list order.
    return names[date.atZone(zone).dayOfWeek.value % 7]
}

@Composable
internal fun DreamTopBar(
    progress: Float,
    statusInset: Dp,
    profile: HomeProfile,
    isProfilePickerPresented: Boolean,
    onDismiss: () -> Unit,
    onCreateProfile: () -> Unit,
    onToggleProfilePicker: () -> Unit,
) {
    // The chip model is rebuilt only when the profile object changes, not on every scroll-driven
    // recomposition caused by progress.
    val topBarProfile = remember(profile) { DreamTopBarProfile(profile) }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = statusInset)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding)
            .height(AppTopBarMetrics.height),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The analytics click is logged before onDismiss runs. The button switches to its on-paper
        // look once the scrim is more than half faded in (progress > 0.5).
        InkTopBarBackButton(
            onClick = { Analytics.click("top_bar_dismiss"); onDismiss() },
            onPaper = progress > 0.5f,
        )
        // The title fades in with the scrim as the page scrolls under the bar.
        Text(
            "梦境记录",
            Modifier.alpha(progress),
            color = BiographyStyle.ink,
            style = TodayType.serif(17f, bold = true),
        )
        // A weighted empty box takes the leftover width, so the profile chip is pushed to the
        // trailing edge whatever the title's width.
        Box(Modifier.weight(1f))
        TopBarProfileChip(
            profile = topBarProfile,
            expanded = isProfilePickerPresented,
            onCreateProfile = onCreateProfile,
            onToggle = onToggleProfilePicker,
            label = "换一个人的山",
        )
    }
}

// The Paper composable lays out the dream workspace: the writing or result sheets that switch
// at the top, the book section below them, then the tail and a bottom spacer.
@Composable
internal fun Paper(
    model: DreamJournalViewModel,
    profile: HomeProfile,
    userSessionHasBirth: Boolean,
    showsBook: Boolean,
    liveHits: List<DreamLiveLexicon.Hit>,
    isWriting: Boolean,
    showsFullDream: Boolean,
    focusRequester: FocusRequester,
    lightRecords: List<AppLightInteractionRecord>,
    onWritingChange: (Boolean) -> Unit,
    onSetWriting: (Boolean) -> Unit,
    onShowsFullDreamChange: (Boolean) -> Unit,
    onGloss: (DreamGloss) -> Unit,
    onScrollToBook: () -> Unit,
    onStartNew: () -> Unit,
    onCreateProfile: () -> Unit,
    onOpenMoodJournal: () -> Unit,
    onHistoryOpen: (ToolDreamHistory) -> Unit,
    onHistoryRemove: (ToolDreamHistory) -> Unit,
    onKept: (String) -> Unit,
    onWakeMarked: (String, String) -> Unit,
    modifier: Modifier,
    submitCompose: () -> Unit,
    userSessionForToggle: () -> UserSession?,
) {
    // The book is read into a local val so the null check inside the animated content can
    // smart-cast it for ResultSheets.
    val book = model.book
    // animateContentSize over 400ms smooths the height jump when the workspace swaps or the book
    // section changes, since the inner size transform snaps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(top = 10.dp)
            .animateContentSize(animationSpec = tween(400, easing = easeInOut)),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // The incoming content fades in over 200ms after a 140ms delay, while the outgoing one
        // disappears at once because there is no exit transition. The size transform snaps, and
        // clip = false lets content draw past the changing bounds during the swap.
        AnimatedContent(
            targetState = showsBook && book != null,
            transitionSpec = {
                (
                    fadeIn(
                        animationSpec = tween(200, delayMillis = 140, easing = easeOut),
                        initialAlpha = 0f,
                    ) togetherWith ExitTransition.None
                    ).using(
                    SizeTransform(clip = false) { _, _ -> snap() },
                )
            },
            label = "dreamWorkspace",
        ) { showingBook ->
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                // The lambda gets the animated Boolean and re-checks book. A state of true with a
                // null book therefore falls back to the writing sheet instead of failing.
                if (showingBook && book != null) {
                    ResultSheets(
                        this,
                        model,
                        profile,
                        book,
                        showsFullDream,
                        lightRecords,
                        onShowsFullDreamChange,
                        onGloss,
                        onStartNew,
                        onOpenMoodJournal,
                        onKept,
                        onWakeMarked,
                        userSessionForToggle,
                    )
                } else {
                    // The writing sheet is shown both before the first compose and whenever
                    // showsBook is turned off while a book exists.
                    WritingSheet(
                        model,
                        profile,
                        userSessionHasBirth,
                        liveHits,
                        isWriting,
                        focusRequester,
                        onWritingChange,
                        onSetWriting,
                        onScrollToBook,
                        onCreateProfile,
                        submitCompose,
                    )
                }
            }
        }

        // The book section and a 1dp strip share one top-start box, so the strip overlays the
        // section's top edge.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            DreamBookSection(model, onHistoryOpen, onHistoryRemove)
            // The caller's modifier is attached to this strip, so whatever it measures or
            // positions is the top of the book section, not the whole column.
            Box(Modifier.fillMaxWidth().height(1.dp).then(modifier))
        }
    }
    // Tail and the spacer are emitted after the padded column, in the caller's layout scope, so
    // they do not get the column's 16dp side padding.
    Tail(model)
    // The bottom spacer grows with the safe-area inset, so the tail text clears the system gesture
    // area by 56dp.
    Box(Modifier.height(56.dp + LocalAppSafeInsets.current.bottom))
}

// ─── 底部温和提示 ─────────────────────────────────────────────────────────

@Composable
private fun Tail(viewModel: DreamJournalViewModel) {
    // t takes a key and a default text. The same pattern is used for every user-facing string in
    // this file.
    val text = viewModel.t(
        "tail",
        "梦境记录只帮你留住与整理，不做任何判断或预测。民俗、典籍文字与心理学的说法，都只是一般性的参考，与现实无关，也不能替代医生或心理咨询师的专业意见。",
    )
    // The disclaimer uses the smallest size on the page, 11sp, in the faintest ink, with a 36dp
    // gap above it to separate it from the book section.
    DreamGentleText(
        text = text,
        modifier = Modifier
            .padding(horizontal = 24.dp)
            .padding(top = 36.dp),
        size = 11f,
        color = BiographyStyle.ink3,
        spacing = 3f,
    )
}

/**
 * 写梦卡片：标题与往日入口、输入框、实时命中、感受、示例、错误提示和提交按钮。
 */
@Composable
internal fun WritingSheet(
    viewModel: DreamJournalViewModel,
    profile: HomeProfile,
    hasProfileForLens: Boolean,
    liveHits: List<DreamLiveLexicon.Hit>,
    isWriting: Boolean,
    focusRequester: FocusRequester,
    onWritingChange: (Boolean) -> Unit,
    onSetWriting: (Boolean) -> Unit,
    onScrollToBook: () -> Unit,
    onCreateProfile: () -> Unit,
    submitCompose: () -> Unit,
) {
    // The sheet animates its own height over 250ms as the counter, live hits, sample leaf or error
    // appear and disappear.
    DreamSheet(
        modifier = Modifier.animateContentSize(animationSpec = tween(250, easing = easeInOut)),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The title takes only the width it needs (fill = false), and the weighted box after
            // it pushes the past-dreams pill to the end. ShrinkText may shrink the title to 85%
            // before it runs out of room.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                ShrinkText(
                    viewModel.t("emptyHead", "昨夜的梦，趁还记得"),
                    style = TodayType.serif(24f, bold = true),
                    color = BiographyStyle.ink,
                    minScale = 0.85f,
                    modifier = Modifier.weight(1f, fill = false),
                )
                Box(Modifier.weight(1f))
                // Opening past dreams first leaves writing mode, then scrolls to the book, so the
                // field drops focus before the scroll starts.
                PastDreamsPill(viewModel) {
                    onSetWriting(false)
                    onScrollToBook()
                }
            }
            ShrinkText(
                viewModel.t("emptyValue", "写几句，翻梦书，留一件今天就能做的小事。"),
                style = TodayType.serif(14f),
                color = BiographyStyle.ink2,
                minScale = 0.80f,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            DreamField(viewModel, isWriting, focusRequester, onWritingChange)
            // Length is counted in code points, so a character outside the basic plane, such as an
            // emoji, counts as 1 rather than 2.
            val length = viewModel.dreamText.codePointCount(0, viewModel.dreamText.length)
            // The counter appears only from 1500 code points: 1499 shows nothing, and 1500 shows
            // "1500 / 2000" with tabular digits so the width stays steady while typing.
            if (length >= 1500) {
                Text(
                    "$length / 2000",
                    style = TodayType.serifFixed(11f).copy(fontFeatureSettings = "tnum"),
                    color = BiographyStyle.ink3,
                    textAlign = TextAlign.End,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp, vertical = 0.dp),
                )
            }
        }
        // The recognised-words strip is left out entirely when there are no hits, so it takes no
        // spacing.
        if (liveHits.isNotEmpty()) LiveHitsRow(liveHits)
        FeelingsRow(viewModel)
        // The sample leaf depends on trimmedText, so a draft of only spaces or line breaks still
        // counts as empty and keeps the sample visible.
        if (viewModel.trimmedText.isEmpty()) {
            DreamSampleLeaf(
                viewModel.t("sampleTitle", "翻过梦书，纸上会有"),
                hasProfile = hasProfileForLens,
            )
        }
        // The no-profile note appears whenever there is no birth data for the lens, whether or not
        // the profile is a preview.
        if (!hasProfileForLens) NoProfileNote(viewModel, profile, onCreateProfile)
        // An error message from the model shows in vermilion just above the button and disappears
        // once errorMessage is null.
        viewModel.errorMessage?.let {
            Text(it, style = TodayType.serif(13f), color = BiographyStyle.vermilion)
        }

        // With no trimmed text and no compose running, the idle button only enters writing mode.
        // For example, text "  " with isComposing false shows the idle button, and text "水" shows
        // the seal button.
        if (viewModel.trimmedText.isEmpty() && !viewModel.isComposing) {
            DreamIdleComposeButton(
                title = viewModel.t("btnComposeIdle", "先写一句，再翻梦书"),
                action = { onSetWriting(true) },
            )
        } else {
            // While composing, the title changes to 正在翻梦书 and the symbol is dropped (null).
            // canCompose alone decides whether the seal button can be tapped.
            DreamSealButton(
                title = viewModel.t(
                    if (viewModel.isComposing) "btnComposing" else "btnCompose",
                    if (viewModel.isComposing) "正在翻梦书" else "记下这个梦",
                ),
                symbol = if (viewModel.isComposing) null else "moon.stars",
                enabled = viewModel.canCompose,
                onClick = submitCompose,
            )
        }
    }
}

// Pill that opens the list of earlier dreams; hidden while the history is empty.
@Composable
private fun PastDreamsPill(viewModel: DreamJournalViewModel, onOpen: () -> Unit) {
    // Returning early before remember is called here means the pill has no remembered slot when
    // history is empty. The callback is remembered again once history appears.
    if (viewModel.history.isEmpty()) return
    // The click lambda keeps its identity across recompositions until onOpen changes, so the pill
    // is not handed a new callback on every frame.
    val onClick = remember(onOpen) {
        {
            Analytics.click("past_dreams_pill_is_writing")
            onOpen()
        }
    }
    // The spoken label includes the count, for example "翻翻以前的梦，共 3 个" for three entries, while the
    // visible text is the shorter "以前的梦 · 3".
    DreamPill(onClick, "翻翻以前的梦，共 " + viewModel.history.size + " 个") {
        Text(
            "以前的梦 · " + viewModel.history.size,
            color = BiographyStyle.ink2,
            softWrap = false,
            maxLines = 1,
            style = TodayType.serifFixed(12f, true).copy(fontFeatureSettings = "tnum"),
        )
        // A 4dp box is used as the gap, since the pill lays out its content without spacing of its
        // own.
        Box(Modifier.width(4.dp))
        DreamSymbol("chevron.down", 9.dp, BiographyStyle.ink2, weight = DreamSymbolWeight.Bold)
    }
}

// Note shown when there is no birth profile; preview profiles also get a button to create one.
@Composable
private fun NoProfileNote(model: DreamJournalViewModel, profile: HomeProfile, onCreateProfile: () -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The deer icon is fixed at 24×22dp, so the text beside it sets the row height.
        DreamDeerLying(24f, Modifier.size(24.dp, 22.dp).alpha(0.9f))
        DreamGentleText(
            model.t("noPersonNote", "没有生辰也能记梦。建了档，批语里会多一条「和你的盘对着看」。"),
            Modifier.weight(1f, fill = false),
            12f,
            color = BiographyStyle.ink3,
            spacing = 3f,
        )
        // For preview profiles, a weighted box pushes the create-profile pill to the trailing
        // edge. Otherwise the row holds only the deer and the text.
        if (profile.isPreview) {
            Box(Modifier.weight(1f))
            BiographyCinnabarPill(
                "建档",
                "person.badge.plus",
                onCreateProfile,
                accessibilityLabel = "建一份自己的档案",
            )
        }
    }
}

@Composable
private fun DreamField(
    model: DreamJournalViewModel,
    selected: Boolean,
    requester: FocusRequester,
    onFocus: (Boolean) -> Unit,
) {
    // The description is set on the outer box, so screen readers announce the field by this label
    // and not by the placeholder text.
    Box(
        Modifier
            .fillMaxWidth()
            .semantics { contentDescription = ChineseScript.display("梦的内容") },
    ) {
        // The paper slip fills the box behind the field and reflects the selected state. The
        // caller derives that state from the focus reported below.
        DreamPaperSlip(selected, Modifier.matchParentSize())
        // Padding is asymmetric, 28dp on the start side and 16dp on the end, so the text clears
        // the slip's decorated left edge.
        Box(Modifier.fillMaxWidth().padding(28.dp, 15.dp, 16.dp, 15.dp)) {
            // Placeholder shown underneath the field while nothing has been written yet
            if (model.dreamText.isEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(
                        model.t("placeholder", "把还记得的写下来，哪怕只有一句。"),
                        color = BiographyStyle.ink3,
                        style = TodayType.serif(16f),
                    )
                    DreamGentleText(
                        model.t("placeholderHint", "不用写得通顺，画面、颜色、谁在、什么感觉，想到什么写什么。"),
                        color = BiographyStyle.ink3.copy(alpha = 0.8f),
                        size = 12f,
                        spacing = 3f,
                    )
                }
            }
            // Each edit is written straight into model.dreamText. Focus changes are reported
            // upward, and that is how isWriting and the slip's selected look follow the cursor.
            // The field shows between 5 and 12 lines.
            BasicTextField(
                value = model.dreamText,
                onValueChange = { model.dreamText = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(requester)
                    .onFocusChanged { onFocus(it.isFocused) },
                textStyle = TodayType.serif(16f).withLineSpacing(6f).copy(color = BiographyStyle.ink),
                maxLines = 12,
                minLines = 5,
                cursorBrush = SolidColor(BiographyStyle.vermilion),
            )
        }
    }
}

// region 小部件与工具函数

@Composable
private fun LiveHitsRow(hits: List<DreamLiveLexicon.Hit>) {
    // The flow wraps chips onto new lines with 8dp gaps both ways. The 已认出 label is the first
    // item, so it wraps with the chips.
    BiographyFlow(spacing = 8.dp, lineSpacing = 8.dp) {
        com.belnorel.app.core.i18n.Text(
            text = "已认出",
            color = BiographyStyle.ink3,
            style = TodayType.serifFixed(12f, bold = true),
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 5.dp),
        )
        // One capsule per hit: glyph, word, and, when present, the element name tinted by
        // dreamElementColor.
        hits.forEach { hit ->
            Row(
                modifier = Modifier
                    .background(Color.White.copy(alpha = 0.55f), CircleShape)
                    .border(0.7.dp, BiographyStyle.hair, CircleShape)
                    .padding(start = 6.dp, end = 11.dp, top = 3.dp, bottom = 3.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                InkMotifGlyph(symbol = hit.glyph, size = 20.dp)
                com.belnorel.app.core.i18n.Text(
                    text = hit.word,
                    color = BiographyStyle.ink,
                    style = TodayType.serifFixed(12f),
                    maxLines = 1,
                )
                // Hits without an element show only the glyph and the word.
                hit.element?.let {
                    com.belnorel.app.core.i18n.Text(
                        text = it,
                        color = dreamElementColor(it),
                        style = TodayType.serifFixed(10f, bold = true),
                        maxLines = 1,
                    )
                }
            }
        }
    }
}


// endregion

// Question label followed by a horizontally scrolling strip of feeling chips.
@Composable
private fun FeelingsRow(model: DreamJournalViewModel) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = model.t("feelingAsk", "醒来是什么心情"),
            color = BiographyStyle.ink2,
            softWrap = false,
            maxLines = 1,
            style = TodayType.serifFixed(12f, true),
        )
        // 关键：弱化滚动提示。渐变只遮 chip 区边缘，作用域限定在滚动行内，不碰提问文字。
        Row(
            modifier = Modifier
                .weight(1f)
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                .drawWithContent {
                    drawContent()
                    // Offscreen compositing puts the chips in their own layer, so the DstIn
                    // rectangle below fades only the chips and not the paper behind them. Without
                    // it, the blend would cut into the sheet.
                    val fregePx = 14.dp.toPx()
                    // DstIn keeps the drawn chips where the gradient is opaque and removes them
                    // where it is transparent, fading the last 14dp on the right from full to
                    // none. The drawing modifier sits before horizontalScroll, so the fade stays
                    // at the viewport edge while chips scroll beneath it.
                    drawRect(
                        brush = Brush.horizontalGradient(
                            colors = listOf(Color.Black, Color.Transparent),
                            startX = size.width - fregePx,
                            endX = size.width,
                        ),
                        topLeft = androidx.compose.ui.geometry.Offset(size.width - fregePx, 0f),
                        size = androidx.compose.ui.geometry.Size(fregePx, size.height),
                        blendMode = BlendMode.DstIn,
                    )
                }
                .horizontalScroll(rememberScrollState())
                .padding(end = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each chip compares its key with model.feeling, so at most one chip is accented at a
            // time.
            FEELINGS.forEach { (key, label) ->
                val selected = model.feeling == key
                val style = if (selected) {
                    BiographyChipStyle.Accent
                } else {
                    BiographyChipStyle.Plain
                }
                BiographyChip(
                    text = label,
                    style = style,
                    modifier = Modifier
                        .plainClickable {
                            Analytics.click("writing_sheet_feeling")
                            // Tapping the selected chip clears the feeling. With feeling "joy",
                            // tapping 欢喜 sets null, and tapping 安稳 sets "calm".
                            model.feeling = if (selected) null else key
                        }
                        .semantics {
                            contentDescription = ChineseScript.display("醒来" + label)
                            this.selected = selected
                        },
                )
            }
        }
    }
}

// Lays out the result sheets: the heading, the motif, note, psych and wake
// sheets, and the start-new button.
@Composable
private fun ResultSheets(
    scope: ColumnScope,
    viewModel: DreamJournalViewModel,
    profile: HomeProfile,
    book: DreamComposeBook,
    flag: Boolean,
    lightRecords: List<AppLightInteractionRecord>,
    onToggle: (Boolean) -> Unit,
    onSelectGloss: (DreamGloss) -> Unit,
    onStartNew: () -> Unit,
    onOpenMoodJournal: () -> Unit,
    onSelectTag: (String) -> Unit,
    onWakeMarked: (String, String) -> Unit,
    sessionProvider: () -> UserSession?,
) {
    // The column scope is passed in explicitly and entered here, so sheet content declared as
    // ColumnScope extensions can be called from this non-extension function.
    with(scope) {
        // ③ 解读显形 / 键 radio
        Heading(
            model = viewModel,
            book = book,
            quoteExpanded = flag,
            onQuoteToggle = onToggle,
            onFeelingSelected = onSelectGloss,
            onNewDream = onStartNew,
            onKeep = onSelectTag,
            currentSession = sessionProvider,
        )

        // ④ 我注意到的 / motif
        DreamSheet {
            // Sheet numbers are fixed at 0 for motifs and 1 for notes. Psych and wake numbers
            // depend on whether the psych sheet appears.
            MotifSheet(viewModel, book)
        }

        // ⑤ 自己的话 / note
        DreamSheet {
            NoteSheet(viewModel, book)
        }

        // ⑥ 心理视角 / psych — 只在有内容时显示 (避免空卡)
        val psych = book.psych?.takeIf { it.view?.nonEmpty != null }
        // The psych sheet is skipped both when book.psych is null and when its view yields nothing
        // from nonEmpty, so both cases look the same to the user.
        if (psych != null) {
            DreamSheet {
                PsychSheet(viewModel, psych)
            }
        }

        // ⑦ 醒来 / wake rail
        DreamSheet {
            // WakeSheet works out its own number from the same psych.view check used above, so the
            // numbering stays consecutive when the psych sheet is skipped.
            WakeSheet(viewModel, profile, book, lightRecords, onOpenMoodJournal, onWakeMarked)
        }

        // 再记一个
        DreamSealButton(
            title = viewModel.t("btnNew", "再记一个"),
            symbol = "plus",
            onClick = remember(onStartNew) { { Analytics.click("footer_start_new_dream"); onStartNew() } },
        )
    }
}

// Lays out the dream's heading: the feeling chip with the new/keep actions, then the title,
// the plain reading, the metaphor and the quoted dream text.
@Composable
private fun Heading(
    model: DreamJournalViewModel,
    book: DreamComposeBook,
    quoteExpanded: Boolean,
    onQuoteToggle: (Boolean) -> Unit,
    onFeelingSelected: (DreamGloss) -> Unit,
    onNewDream: () -> Unit,
    onKeep: (String) -> Unit,
    currentSession: () -> UserSession?
) {
    // A missing head gives an empty title here. That empty string is what goes to KeepButton and
    // into the title-length check.
    val heading = book.head
    val title = heading?.title ?: ""
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = 18.dp, top = 4.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(end = 8.dp).height(32.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val feeling = book.feeling
            val feelingWord = feeling?.word
            // The feeling chip appears only when both the feeling and its word are present. A
            // feeling without a word leaves just the pills on the right.
            if (feeling != null && feelingWord != null) {
                Row(
                    modifier = Modifier
                        .background(BiographyStyle.paper, CircleShape)
                        .border(0.6.dp, BiographyStyle.hair, CircleShape)
                        .plainClickable { headingGloss(onFeelingSelected, feelingWord, feeling) }
                        .semantics {
                            contentDescription = ChineseScript.display("醒来的心情：$feelingWord，点开看一句")
                        }
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "醒来 · $feelingWord",
                        style = TodayType.serif(12f, emphasized = true),
                        color = BiographyStyle.ink,
                        softWrap = false,
                        maxLines = 1
                    )
                    DreamSymbol("text.bubble", 10.dp, color = BiographyStyle.ink3, weight = DreamSymbolWeight.Regular)
                }
            }
            // The weighted box pushes the new-dream pill and the keep button to the trailing end,
            // whether or not the feeling chip is present.
            Box(modifier = Modifier.weight(1f))
            NewDreamPill(model, onNewDream)
            KeepButton(model, title, onKeep, currentSession)
        }
        // The displayed title falls back to 一个说不清的梦, but the size check below still measures the
        // raw title. The fallback is therefore always set at 26sp.
        val displayTitle = heading?.title ?: "一个说不清的梦"
        Column(
            modifier = Modifier.padding(end = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            BiographyBalanced {
                // Titles longer than 9 code points drop from 26sp to 22sp. A 12-character title
                // gets 22, and a 9-character one stays at 26.
                Text(
                    displayTitle,
                    style = TodayType.serif(
                        if (title.codePointCount(0, title.length) > 9) 22f else 26f,
                        emphasized = true
                    ).withLineSpacing(8f),
                    color = BiographyStyle.ink
                )
            }
            heading?.plain?.let { plain ->
                DreamGentleText(plain, size = 15f, color = BiographyStyle.ink, spacing = 5f)
            }
            heading?.metaphor?.let { metaphor ->
                DreamGentleText(metaphor, size = 13f, color = BiographyStyle.ink3, spacing = 4f)
            }
            // The quote prefers the dream text saved in the book and falls back to the current
            // trimmed draft when the book has none.
            DreamQuote(
                text = book.dream ?: model.trimmedText,
                expanded = quoteExpanded,
                onToggle = onQuoteToggle
            )
        }
    }
}

/**
 * Logs the click, then sends a gloss titled 醒来 plus the feeling word. A null line becomes an empty
 * body instead of skipping the gloss.
 */
private fun headingGloss(onGloss: (DreamGloss) -> Unit, heading: String, it: DreamComposeBook.Feeling) {
    Analytics.click("heading_gloss")
    onGloss(DreamGloss("醒来$heading", it.line ?: ""))
}

@Composable
private fun NewDreamPill(model: DreamJournalViewModel, onStartNewDream: () -> Unit) {
    // The same label text is used for the visible pill text and for the pill's accessibility
    // label.
    val label = model.t("btnNew", "再记一个")
    DreamPill(
        onClick = {
            Analytics.click("new_dream_pill_start_new_dream")
            onStartNewDream()
        },
        label = label,
    ) {
        DreamSymbol("plus", iconSize = 10.dp, color = BiographyStyle.ink2, weight = DreamSymbolWeight.Bold)
        Box(Modifier.width(4.dp))
        Text(
            text = label,
            style = TodayType.serif(12f, true),
            color = BiographyStyle.ink2,
            softWrap = false,
            maxLines = 1
        )
    }
}

@Composable
private fun KeepButton(
    model: DreamJournalViewModel,
    text: String,
    onKept: (String) -> Unit,
    onSessionRequired: () -> UserSession?,
) {
    // The scope is tied to this composable, so a keep toggle still running when the button leaves
    // composition is cancelled with it.
    val scope = rememberCoroutineScope()
    // The kept state is read from the model at composition time. The icon, colour and spoken label
    // update only when currentIsFavorited changes and this recomposes.
    val isKept = model.currentIsFavorited

    // requiredSize holds the 44dp touch target even when the parent row, fixed at 32dp high,
    // offers less room, letting the button extend past the row.
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .requiredSize(44.dp)
            .pressable {
                Analytics.click("keep_button_on")
                // toggleKeep is a suspend call, so it is launched rather than run in the press
                // handler. Rapid taps each start their own coroutine.
                scope.launch {
                    toggleKeep(model, onSessionRequired, onKept, text)
                }
            }
            // Screen readers hear whether the dream is already kept.
            .semantics {
                contentDescription = ChineseScript.display(
                    if (isKept) model.t("btnKept", "已在夹页") else model.t("btnKeep", "收进夹页")
                )
            }
    ) {
        DreamSymbol(
            name = if (isKept) "bookmark.fill" else "bookmark",
            iconSize = 16.dp,
            color = if (isKept) BiographyStyle.vermilion else BiographyStyle.ink2,
            weight = DreamSymbolWeight.Semibold
        )
    }
}

/** 引用梦的原文；超过 90 个字符时默认折叠为三行，可展开/收起。 */
@Composable
private fun DreamQuote(text: String, expanded: Boolean, onToggle: (Boolean) -> Unit) {
    // Length is measured in code points, the same way as the writing counter. For example, 91
    // characters makes the quote collapsible, and 90 does not.
    val isLong = text.codePointCount(0, text.length) > 90
    Column(
        Modifier.padding(top = 4.dp).animateContentSize(tween(250, easing = easeInOut)),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Only long quotes are ever collapsed. A short one shows in full whatever the expanded
        // flag says.
        if (!expanded && isLong) {
            Text(
                "\u201c$text\u201d",
                color = BiographyStyle.ink2,
                overflow = TextOverflow.Clip,
                maxLines = 3,
                style = TodayType.serif(14f).withLineSpacing(5f),
            )
        } else {
            DreamGentleText("\u201c$text\u201d", size = 14f, color = BiographyStyle.ink2, spacing = 5f)
        }
        // The toggle flips the caller's state. A 120-character quote starts collapsed with 看全部原文,
        // and tapping sends onToggle(true), which shows the full text and 收起原文.
        if (isLong) {
            Text(
                if (expanded) "收起原文" else "看全部原文",
                Modifier.plainClickable {
                    Analytics.click("dream_quote_shows_full_dream_toggle")
                    onToggle(!expanded)
                },
                color = BiographyStyle.vermilion,
                style = TodayType.serifFixed(12f, true),
            )
        }
    }
}

/** "梦里有的" — 梦中意象，以及五行计数。 */
@Composable
private fun ColumnScope.MotifSheet(vm: DreamJournalViewModel, book: DreamComposeBook) {
    // A null motif list is treated as empty, so both cases lead to the same empty-state text.
    val motifs = book.motifs ?: emptyList()
    // The 民俗里的说法 caption beside the title appears only when there is at least one motif.
    DreamCardTitle(vm.t("secMotifs", "梦里有的"), 0) {
        if (motifs.isNotEmpty()) {
            Text(vm.t("motifCulture", "民俗里的说法"), style = TodayType.serifFixed(11f), color = BiographyStyle.ink3, maxLines = 1, softWrap = false)
        }
    }
    if (motifs.isEmpty()) {
        // 意象收拢不出来时——留白空态。
        DreamGentleText(vm.t("motifEmpty", "没认出具体的东西，没关系。能记起一个画面，就比没有强。"), size = 14f, color = BiographyStyle.ink2, spacing = 4f)
        // The early return also skips the element tally, so element counts are hidden whenever
        // there are no motifs, even if the book has them.
        return
    }
    Column(Modifier.fillMaxWidth()) {
        // Dividers go only between rows. For three motifs, two dividers are drawn and none after
        // the last row.
        motifs.forEachIndexed { i, m ->
            DreamMotifRow(m)
            if (i < motifs.size - 1) DreamRowDivider()
        }
    }
    val tally = book.elements?.tally
    // The tally is drawn only when at least one share has a count above zero. The dominant element
    // is passed along for highlighting.
    if (tally != null && tally.any { it.count > 0 }) ElementTally(tally, book.elements?.dominant)
}

/**
 * A 0.6dp hairline with 10dp padding above and below, shared by the motif and note lists.
 */
@Composable
private fun DreamRowDivider() =
    Box(Modifier.padding(vertical = 10.dp).fillMaxWidth().height(0.6f.dp).background(BiographyStyle.hair))

/** 五行归类一行：每个元素名后跟至多四个圆点，超过四个再加“+”；与 dayMasterElement 相同的元素高亮。 */
@Composable
private fun ElementTally(list: List<DreamComposeBook.ElementShare>, dayMasterElement: String?) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 2.dp)
            .semantics(mergeDescendants = false) {
                // The spoken summary joins each name with its raw count, separated by a full-width
                // comma. For shares A with 2 and B with 0, it reads 五行归类：A2，B0, including counts
                // over four that the dots cut short.
                contentDescription = ChineseScript.display(
                    "五行归类：${list.joinToString("，") { "${it.name}${it.count}" }}",
                )
            },
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A share is highlighted only when its name exactly equals the dominant element.
        // Highlighted shares get dark, bold text and stronger dots.
        list.forEach { share ->
            val highlight =
                dayMasterElement != null && share.name == dayMasterElement
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    share.name,
                    color = if (highlight) BiographyStyle.ink else BiographyStyle.ink3,
                    softWrap = false,
                    maxLines = 1,
                    style = TodayType.serifFixed(12f, highlight),
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val barCol = dreamElementColor(share.name)
                    // The fade multiplies the colour's own alpha, so an element colour that is
                    // already translucent becomes fainter still.
                    val fade = if (highlight) 0.95f else 0.6f
                    // At most four dots are drawn. A count of 6 gives four dots plus "+", and a
                    // count of 0 gives the name with no dots.
                    repeat(share.count.coerceAtMost(4)) {
                        Box(
                            Modifier
                                .size(5.dp)
                                .background(
                                    barCol.copy(alpha = barCol.alpha * fade),
                                    CircleShape,
                                ),
                        )
                    }
                    if (share.count > 4) {
                        Text("+", color = BiographyStyle.ink3, style = TodayType.serifFixed(9f))
                    }
                }
            }
        }
    }
}

@Composable
private fun ColumnScope.NoteSheet(model: DreamJournalViewModel, book: DreamComposeBook) {
    // Notes always show the title and intro. With no notes, the column below stays empty and there
    // is no empty-state text, unlike the motif sheet.
    DreamCardTitle(model.t("secNotes", "批"), number = 1)
    Text(
        model.t("notesIntro", "几句旁批，都是文化参考，不是判断。"),
        style = TodayType.serif(13f),
        color = BiographyStyle.ink3,
    )
    // A null note list is treated as empty. Dividers are placed between rows only, using the same
    // rule as the motifs.
    val notes = book.notes.orEmpty()
    Column(
        Modifier.fillMaxWidth(),
    ) {
        notes.forEachIndexed { i, n ->
            DreamNoteRow(n)
            if (i < notes.size - 1) DreamRowDivider()
        }
    }
}

// Psychology section of a dream reading: intro, view, feeling tip, numbered steps and a care note.
@Composable
private fun ColumnScope.PsychSheet(model: DreamJournalViewModel, psych: DreamComposeBook.Psych) {
    DreamCardTitle(model.t("secPsych", "心理学怎么看"), 2)
    DreamGentleText(
        model.t(
            "psychIntro",
            "这是心理学界较常见的看法，一般性的科普，不是对你的判断，也不能替代医生或心理咨询师的意见。",
        ),
        size = 13f,
        color = BiographyStyle.ink3,
        spacing = 4f,
    )
    // Each block appears only when nonEmpty yields a value for it. The view is set largest and
    // darkest, at 15.5sp, as the main text of the sheet.
    psych.view?.nonEmpty?.let { DreamGentleText(it, size = 15.5f, color = BiographyStyle.ink, spacing = 7f) }
    psych.feelingTip?.nonEmpty?.let { tip ->
        Row(
            Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The row is sized with IntrinsicSize.Min, so this 2.5dp bar's fillMaxHeight matches
            // the tip text's height. Without it, the bar would have no bounded height to fill.
            Box(Modifier.width(2.5.dp).fillMaxHeight().background(BiographyStyle.ink3.dreamOpacity(0.35f), CircleShape))
            DreamGentleText(tip, modifier = Modifier.weight(1f), size = 13.5f, color = BiographyStyle.ink2, spacing = 5f)
        }
    }
    // Empty strings are dropped before numbering, so the numbers have no gaps. Steps "a", "", "b"
    // become 1 a and 2 b, and an all-empty list hides the block and its label.
    val steps = psych.steps.orEmpty().filter { it.isNotEmpty() }
    if (steps.isNotEmpty()) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            DreamAskLabel(model.t("psychStepsLabel", "可以试试"))
            steps.forEachIndexed { i, s ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    Box(
                        Modifier.padding(top = 2.dp).size(18.dp).border(0.8.dp, BiographyStyle.ink3.dreamOpacity(0.6f), CircleShape),
                        contentAlignment = Alignment.Center,
                    ) { Text("${i + 1}", color = BiographyStyle.ink2, style = TodayType.serifFixed(11f, true)) }
                    DreamGentleText(s, Modifier.weight(1f), 15f, true, BiographyStyle.ink, spacing = 5f)
                }
            }
        }
    }
    // The care note is drawn as a bordered, lightly filled card with 10dp continuous corners,
    // setting it apart from the plain text above.
    psych.care?.nonEmpty?.let { care ->
        val cardShape = ContinuousRoundedRectShape(10.dp)
        DreamGentleText(
            care,
            modifier = Modifier
                .background(BiographyStyle.paper.copy(alpha = 0.9f), cardShape)
                .border(0.7.dp, BiographyStyle.hair, cardShape)
                .padding(12.dp),
            size = 12.5f,
            color = BiographyStyle.ink2,
            spacing = 4f,
        )
    }
}

@Composable
private fun ColumnScope.WakeSheet(
    model: DreamJournalViewModel,
    profile: HomeProfile,
    book: DreamComposeBook,
    appLightInteractions: List<AppLightInteractionRecord>,
    onOpenMoodJournal: () -> Unit,
    onMark: (String, String) -> Unit,
) {
    // The psych sheet's presence is worked out again from the same view check, so the wake card is
    // numbered 3 after a psych sheet and 2 without one.
    val wakeFootnote = book.psych?.view?.nonEmpty
    // The trailing mood-journal pill appears only for non-preview profiles.
    DreamCardTitle(
        title = model.t("secWake", "醒来之后"),
        number = if (wakeFootnote != null) 3 else 2,
        trailing = {
            if (!profile.isPreview) BiographyCinnabarPill(
                title = "记心情",
                systemImage = "heart",
                onClick = onOpenMoodJournal,
                accessibilityLabel = "醒来的心情，也记一笔，进心情笔记",
            )
        },
    )
    // The intro and the step are optional and independent. With no step, there is no seal button.
    book.wake?.intro?.nonEmpty?.let { DreamGentleText(it, size = 13f, color = BiographyStyle.ink3, spacing = 4f) }
    book.wake?.step?.nonEmpty?.let { step ->
        DreamGentleText(step, size = 17f, color = BiographyStyle.ink, spacing = 6f)
        // The step counts as done once today's (or this record's) mood entry holds the same text.
        val wakeRecordId = AppLightInteractionStore.recordID(AppLightInteractionKind.DreamMood, profile.id, model.currentRecordID ?: AppLightInteractionStore.dayKey())
        // The match needs the stored value to equal the step text exactly, so a changed step
        // reopens the button even when a record with this id exists.
        val repeatedDream = appLightInteractions.firstOrNull { it.id == wakeRecordId }?.value == step
        // After a match, the button shows 已记下 with a checkmark and is disabled. Otherwise, tapping
        // passes the step and the head title, or an empty string, to onMark.
        DreamSealButton(
            title = model.t(if (repeatedDream) "btnWakeDone" else "btnWakeDo", if (repeatedDream) "已记下" else "今天就这么做"),
            symbol = if (repeatedDream) "checkmark" else "seal",
            enabled = !repeatedDream,
            onClick = { Analytics.click("wake_sheet_mark_wake"); onMark(step, book.head?.title ?: "") },
        )
    }
    // The questions block is left out for a null or empty list. Each question gets a small dot,
    // offset 8dp from the top to sit beside its first line.
    book.questions?.takeIf { it.isNotEmpty() }?.let { qs ->
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 2.dp)) {
            DreamAskLabel(model.t("secQuestions", "再想一想"))
            qs.forEach { q ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Box(modifier = Modifier.padding(top = 8.dp).size(4.dp).background(BiographyStyle.ink3.dreamOpacity(0.5f), CircleShape))
                    DreamGentleText(q, size = 14f, color = BiographyStyle.ink2, spacing = 4f, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

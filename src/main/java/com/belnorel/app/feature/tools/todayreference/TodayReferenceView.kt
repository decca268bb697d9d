package com.belnorel.app.feature.tools.todayreference

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.api.TodayDayTone
import com.belnorel.app.core.api.TodayWeatherKind
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.localAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.localAppSafeInsets
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.SeasonDateText
import com.belnorel.app.feature.season.support.BiographyBalanced
import com.belnorel.app.feature.season.support.SeasonLyingDeer
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.today.TodayPageSnow
import com.belnorel.app.feature.today.reference.TodayMoodFace
import com.belnorel.app.feature.today.reference.TodayMoodMeter
import com.belnorel.app.feature.today.scene.inkLinear
import com.belnorel.app.feature.today.scene.inkLinearStops
import com.belnorel.app.feature.today.scene.inkRectPath
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.ink.InkTopBarScroll
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.TopBarProfileChip
import java.time.Instant
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.launch

/*
 * Renders the today-reference page for one profile and owns the wiring between its loader,
 * scrolling and overlays. A page state is built once per profile id; it forwards callbacks through
 * updated-state holders so the latest lambdas are always called. Effects load the model, then
 * apply an optional initial date once the first book arrives. In the layout, a two-tone backdrop
 * sits behind a pull-offset scrolling column with the scene, then paper or a placeholder, then the
 * tail. Scrolling drives the top-bar scrim and clears any open gloss. The gloss card and
 * light-completion feedback are drawn above the top bar.
 */


/**
 * The model default is remembered, so one instance survives recomposition. The store defaults are
 * shared singletons, so every page without an explicit argument shares their state.
 */
@Composable
fun TodayReferencePage(
    profile: HomeProfile,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    initialTrendDate: Instant? = null,
    isProfilePickerPresented: Boolean = false,
    onToggleProfilePicker: () -> Unit = {},
    onCreateProfile: () -> Unit = {},
    onOpenMoodJournal: () -> Unit = {},
    onOpenProfileBiography: () -> Unit = {},
    onOpenAlmanac: (Instant) -> Unit = {},
    onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit = {},
    onOpenFamilyArchive: () -> Unit = {},
    model: TodayReferenceViewModel = remember { TodayReferenceViewModel() },
    store: AppLightInteractionStore = AppLightInteractionStore.shared,
    moodJournalStore: MoodJournalStore = MoodJournalStore.shared,
) {
    val session = localAppSession.current
    val userSession by session.userSession.collectAsState()
    // Both flows are read as Compose state; profiles is used only when the family is loaded.
    val profiles by session.profiles.collectAsState()
    // 回调经 rememberUpdatedState 转发：state 只按 profile 重建，调用时总取最新回调
    val currentOnOpenMoodJournal by rememberUpdatedState(onOpenMoodJournal)
    val currentOnOpenBiography by rememberUpdatedState(onOpenProfileBiography)
    val currentOnOpenAlmanac by rememberUpdatedState(onOpenAlmanac)
    val currentOnOpenScheduleMemo by rememberUpdatedState(onOpenScheduleMemo)
    val currentOnOpenFamilyArchive by rememberUpdatedState(onOpenFamilyArchive)
    val currentOnCreateProfile by rememberUpdatedState(onCreateProfile)
    // The state is keyed only on profile.id, so a new profile object with the same id keeps the
    // old state and its captured profile. The forwarding lambdas read whichever callbacks are
    // current when they are invoked.
    val state = remember(profile.id) {
        TodayReferencePageState(
            profile = profile,
            viewModel = model,
            lightStore = store,
            moodStore = moodJournalStore,
            onOpenMoodJournal = { currentOnOpenMoodJournal() },
            onOpenBiography = { currentOnOpenBiography() },
            // A missing date opens the almanac on today.
            onOpenAlmanac = { currentOnOpenAlmanac(it ?: Instant.now()) },
            onOpenScheduleMemo = { currentOnOpenScheduleMemo(it) },
            onOpenFamilyArchive = { currentOnOpenFamilyArchive() },
            onCreateProfile = { currentOnCreateProfile() },
            onSelectProfile = { session.selectProfile(it) },
        )
    }
    // A scrim step of 0 is the unscrolled top-bar look; only the scroll callback below advances
    // it.
    var scrimStep by remember { mutableFloatStateOf(0f) }
    // This flag makes the initial trend date a one-shot, even when model.book is later replaced by
    // a reload.
    var initialDateApplied by remember { mutableStateOf(false) }

    // 数据加载：profile 变化时触发一次。
    LaunchedEffect(profile.id) {
        // userSession is read when the effect starts; because the key is only profile.id, later
        // session changes do not reload. Preview profiles skip the family load.
        model.load(profile = profile, session = userSession)
        if (!profile.isPreview) {
            model.loadFamily(profile, profiles, userSession)
        }
    }

    // 初始日期：仅首次应用，且该日期在本周内才跳。
    LaunchedEffect(model.book) {
        // A null book returns before the flag is set, so the first non-null book consumes the
        // one-shot. This holds even when initialTrendDate is null or falls outside the week, and
        // later books then never jump.
        val book = model.book ?: return@LaunchedEffect
        if (initialDateApplied) return@LaunchedEffect
        initialDateApplied = true
        val initial = initialTrendDate ?: return@LaunchedEffect
        val key = SeasonDateText.key(initial)
        // The date is only picked if its key matches a day in the loaded week. Otherwise the model
        // keeps its own selection.
        if (book.week.any { it.date == key }) model.pick(key)
    }

    val density = LocalDensity.current
    val safe = localAppSafeInsets.current
    val scrollState = rememberScrollState()
    val pullStretch = remember { ReferencePullStretchState() }
    // The nested-scroll connection feeds overscroll into pullStretch, and pullPx() below turns it
    // into a downward shift of the content.
    val pullConnection = rememberReferencePullConnection(pullStretch)

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep)
            .nestedScroll(pullConnection),
    ) {
        // 可用高度扣除上下安全区后算 scene 高度
        val viewportHeight = maxHeight - safe.top - safe.bottom
        // Safe insets are subtracted first, so the scene is sized from the visible area. The
        // helper takes and returns plain dp numbers.
        val sceneHeight = TodayReferenceSceneLayout.compactSceneHeight(viewportHeight.value).dp

        // viewport 高度推给 pull 状态
        pullStretch.viewportPx = with(density) { maxHeight.toPx() }
        val pullOffsetPx = pullStretch.pullPx()
        // The same pull amount is used twice: as pixels for the content offset and as dp handed to
        // the scene block.
        val pullOffset = with(density) { pullOffsetPx.toDp() }
        val pageWidth = maxWidth

        // scene 或 day master 变化才重算
        val book = model.book
        val scene = book?.scene
        val dayMaster = book?.person?.dayMaster
        // Only a change of scene or day master rebuilds the scene model; other book changes reuse
        // it. It is null until a book exists.
        val sceneModel = remember(scene, dayMaster) {
            book?.let { TodayReferencePorts.scene.makeToday(it.scene, it.person.dayMaster) }
        }

        // 页面底色：上段取 scene 天色，其余为纸色
        Column(Modifier.fillMaxSize()) {
            // This fixed 700dp band shows the scene's sky colour behind the top of the page, with
            // a fixed colour until the scene model exists. It keeps overscroll from revealing
            // paper colour up there.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(700.dp)
                    .background(sceneModel?.inkSkyTop ?: hex("A8B4D8")),
            )
            Box(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(BiographyStyle.paperDeep),
            )
        }

        // The offset sits outside verticalScroll, so the whole scroll viewport moves with the pull
        // instead of changing the scroll position.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .offset { IntOffset(0, pullOffsetPx.toInt()) }
                .verticalScroll(scrollState),
        ) {
            // scene 分节
            SceneBlock(state, sceneModel, pageWidth, sceneHeight, pullOffset.value)

            // paper：纸色实底，底部留白
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(BiographyStyle.paperDeep)
                    .padding(bottom = 56.dp),
            ) {
                val bookNonNull = book
                if (bookNonNull != null) {
                    // Loaded content needs the non-null book; before loading, the placeholder
                    // renders from the model alone.
                    Paper(state, bookNonNull, pageWidth)
                } else {
                    PlaceholderBody(model)
                }
                // The tail renders whether or not the book has loaded.
                Box(Modifier.padding(horizontal = 24.dp)) { Tail(state) }
            }
        }

        // scroll 状态 → ink scrim 推进
        InkTopBarScroll(scrollState, sceneHeight) { step ->
            if (step != scrimStep) scrimStep = step
            // Both writes are guarded so that scroll events with no change cause no state writes
            // or recompositions.
            if (state.gloss != null) state.gloss = null // 滚动 = 关掉 gloss
        }

        // 顶栏：scrim 背板随滚动推进，上面盖顶栏
        InkTopBarScrimBackdrop(step = scrimStep, animated = false)
        // The top bar is drawn after the scrim backdrop so it sits on top. It gets the same step
        // so its look tracks the scroll.
        TopBar(
            state = state,
            scrimStep = scrimStep,
            safeTop = safe.top,
            isProfilePickerPresented = isProfilePickerPresented,
            onToggleProfilePicker = onToggleProfilePicker,
            onDismiss = onDismiss,
        )

        // gloss slot：gloss 清空后保留旧值留给淡出动画
        val glossSlot = remember { arrayOfNulls<BiographyGloss>(1) }.also { slot ->
            state.gloss?.let { slot[0] = it }
        }
        // Visibility follows the live gloss while the slot keeps the last one. After state.gloss
        // is cleared, the card still has content for the 200ms exit slide and fade.
        val glossVisible = state.gloss != null

        // gloss 浮卡：底部滑入、淡入
        AnimatedVisibility(
            visible = glossVisible,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 24.dp + safe.bottom),
            enter = slideInVertically(
                SwiftUIAnimation.spring(0.34f, 0.86f),
            ) { it } + fadeIn(SwiftUIAnimation.spring(0.34f, 0.86f)),
            exit = slideOutVertically(animationSpec = tween(200)) { it } +
                fadeOut(animationSpec = tween(200)),
        ) {
            // The card reads the slot array rather than state.gloss, so it never sees null while
            // exiting.
            TodayReferenceGlossContent(
                lastGloss = glossSlot[0],
                state = state,
            )
        }

        // 光语完成反馈，盖在最上层
        AppLightCompletion(
            claim = state.lightFeedback,
            onFinish = { state.lightFeedback = null },
            inkRed = BiographyStyle.vermilion,
        )
    }
}

/*
 * The deer scene with its weather, mood and ink layers, or, while the book or the model is missing,
 * a placeholder with the failure message and a retry button.
 */
@Composable
private fun SceneBlock(
    state: TodayReferencePageState,
    model: TodayReferenceSceneModel?,
    width: Dp,
    height: Dp,
    spin: Float,
) {
    // The scene needs both the loaded book and a scene model, so a missing one of either drops to
    // the placeholder branch.
    val book = state.book
    if (book == null || model == null) {
        // The placeholder keeps the same width and height as the real scene, so the surrounding
        // layout does not shift when loading ends.
        Box(Modifier.size(width, height), contentAlignment = Alignment.Center) {
            ReferenceStill(width, height, draw = { c, size ->
                c.fill(inkRectPath(0f, 0f, size.width, size.height), inkLinear(
                    listOf(hex("A8B4D8"), hex("F3D7C0")),
                    Offset(size.width / 2, 0f),
                    Offset(size.width / 2, size.height),
                ))
            })
            // Snow is drawn over the gradient and under the status content.
            TodayPageSnow(true, 0.28, Modifier.size(width, height))
            // The view model's phase decides the centre content: a Failed phase shows its message
            // and a retry control, and any other phase shows the lying deer at 96dp.
            when (val phase = state.viewModel.phase) {
                is TodayReferenceViewModel.Phase.Failed -> Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(phase.message, color = BiographyStyle.ink2, style = TodayType.serif(15f))
                    // The scope is remembered inside the Failed branch, so it only exists while
                    // the failure is shown, and a retry launched from it belongs to this
                    // composition.
                    val scope = rememberCoroutineScope()
                    val session = localAppSession.current
                    // Each tap logs the click before it reloads the page with the current
                    // session.
                    BiographySealButton("再翻一次", Modifier.width(140.dp), onClick = {
                        Analytics.click("scene_block_load")
                        scope.launch { session.loadTodayReference(state) }
                    })
                }
                else -> SeasonLyingDeer(96.dp)
            }
        }
    } else {
        val layout = TodayReferenceSceneLayout(width.value, height.value, 0)
        val dayTone = TodayDayTone(book.day.tone)
        // A day with no mood of its own takes the fallback mood of its tone, so the mood layers
        // always get a value.
        val mood = book.day.mood ?: dayTone.fallbackMood
        val weather = TodayWeatherKind(book.day.weather)
        // The spin is capped at 360 and divided by the height to give a growth factor. For
        // example, spin 180 at height 360 gives push 1.5, and spin 720 at height 600 is capped to
        // 360 and gives 1.6.
        val pushP = minOf(spin, 360f) / height.value
        val push = 1f + pushP
        Box(
            Modifier
                .size(width, height)
                .drawWithContent {
                    // The clip keeps the sides and bottom at the box edges but lets the top reach
                    // 800dp higher, so the scaled scene can grow upward past the box.
                    val top = (-800).dp.toPx()
                    val content = this
                    withTransform({ clipRect(0f, top, size.width, size.height) }) { content.drawContent() }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            Box(
                Modifier
                    .size(width, height)
                    .graphicsLayer {
                        scaleX = push
                        scaleY = push
                        // Scaling from the bottom centre keeps the bottom edge in place while the
                        // scene grows upward and out to both sides.
                        transformOrigin = TransformOrigin(0.5f, 1f)
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // Saturation and brightness from the mood only touch the scene art; the weather,
                // mood and fade layers drawn after it are not adjusted.
                Box(
                    Modifier.size(width, height).referenceColorAdjust(
                        TodayMoodLayerStyle.sceneSaturation(mood),
                        TodayMoodLayerStyle.sceneBrightness(mood),
                    ),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The deer stands only on a good day. Every other tone lays it down, and a bad
                    // day also fades it to 20% opacity.
                    val pose = if (dayTone == TodayDayTone.good) TodayReferenceDeerPose.standing else TodayReferenceDeerPose.lying
                    // The camera is pinned to the layout's birthCameraX, and the mood layer uses
                    // the same value to place the figure relative to the camera.
                    TodayReferencePorts.scene.Art(
                        model, layout, birthRampPROutput = layout.birthCameraX,
                        pose = pose,
                        walkPhase = if (dayTone == TodayDayTone.bad) 0.20 else 1.0,
                        modifier = Modifier.size(width, height),
                    )
                }
                // Both overlays are drawn still and share the layout's horizon and the model's
                // night flag, so they line up with the art.
                TodayWeatherLayer(weather, book.day.intensity, width, height, layout.horizonY, model.isNight)
                TodayMoodLayer(mood, width, height, layout.horizonY.dp, (layout.figureX - layout.birthCameraX).dp, model.isNight)
                // The fade is clear down to 58% of the height and ends fully paperDeep at the
                // bottom, which blends the scene into the area behind the date block.
                ReferenceStill(width, height, draw = { c, size ->
                    val path = inkRectPath(0f, 0f, size.width, size.height)
                    c.fill(path, inkLinearStops(
                        listOf(
                            0.58f to Color.Transparent,
                            0.78f to BiographyStyle.paperDeep.copy(alpha = 0.55f),
                            1.0f to BiographyStyle.paperDeep,
                        ),
                        Offset(size.width / 2, 0f),
                        Offset(size.width / 2, size.height),
                    ))
                })
            }
            // DateBlock sits outside the pushed box: inset 24/14 and unscaled.
            Box(
                Modifier
                    .size(width, height)
                    .padding(horizontal = 24.dp)
                    .padding(bottom = 14.dp),
                contentAlignment = Alignment.BottomStart,
            ) {
                DateBlock(book.day)
            }
        }
    }
}

/*
 * Renders one TodayDayBook.Day as a two-column header. A weighted left column stacks the month-day
 * and weekday above the lunar line, and a right column holds the ganzhi and the weather word.
 * Every text line uses BiographyStyle.ink and the one shadow built at the top of DateBlock, and
 * lower alpha values set off the secondary lines.
 */


// Lays out a day's date, weekday, lunar date, solar term relation, ganzhi and weather word.
@Composable
private fun DateBlock(day: TodayDayBook.Day) {
    // Soft halo behind every text line so it stays readable over the background.
    val shadow = Shadow(
        color = BiographyStyle.paperDeep.copy(alpha = 0.85f),
        offset = Offset.Zero,
        blurRadius = 6f,
    )
    // Bottom alignment keeps the bottom edges of the two columns level when their heights differ.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Weight 1f gives this column all the width the unweighted right column does not need, so
        // the ganzhi block stays pinned to the end edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // alignByBaseline on both texts sets the 26sp date and the 14sp weekday on a
                // shared baseline, which overrides the row's Top alignment for them.
                Text(
                    text = TodayReferenceText.monthDay(day.date),
                    color = BiographyStyle.ink,
                    style = TodayType.serif(26f, true).copy(shadow = shadow),
                    modifier = Modifier.alignByBaseline()
                )
                Text(
                    text = day.weekday,
                    color = BiographyStyle.ink,
                    style = TodayType.serif(14f).copy(shadow = shadow),
                    modifier = Modifier.alpha(0.85f).alignByBaseline()
                )
            }
            // Alpha on the row multiplies with each child's own alpha, so the separator dot ends
            // up at about 0.54 opacity (0.9 × 0.6).
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.alpha(0.9f),
            ) {
                Text(
                    text = day.lunarText,
                    color = BiographyStyle.ink,
                    style = TodayType.serif(13f).copy(shadow = shadow),
                )
                // Reading the value into a local lets the isNullOrEmpty check smart-cast it to
                // String for the Text below.
                val termRelation = day.termRelation
                // When termRelation is null or empty, neither the dot nor the text is emitted, so
                // the lunar text has no trailing separator.
                if (!termRelation.isNullOrEmpty()) {
                    Text(
                        text = "·",
                        color = BiographyStyle.ink,
                        style = TodayType.serif(13f).copy(shadow = shadow),
                        modifier = Modifier.alpha(0.6f)
                    )
                    Text(
                        text = termRelation,
                        color = BiographyStyle.ink,
                        style = TodayType.serif(13f).copy(shadow = shadow),
                    )
                }
            }
        }
        // End alignment right-aligns the ganzhi and weather lines against each other, and the 12dp
        // start padding keeps them clear of the left column.
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(4.dp),
            modifier = Modifier.padding(start = 12.dp),
        ) {
            Text(
                text = day.ganZhi,
                color = BiographyStyle.ink,
                style = TodayType.serif(18f, true).copy(
                    letterSpacing = 3.sp,
                    shadow = shadow,
                ),
            )
            Text(
                text = day.weatherWord,
                color = BiographyStyle.ink,
                style = TodayType.serif(13f).copy(shadow = shadow),
                modifier = Modifier.alpha(0.9f)
            )
        }
    }
}

/*
 * Builds the day-book page for one profile. It draws a heading fitted to the padded width, then a
 * column of reference sheets picked by which parts of the TodayDayBook are present. A preview
 * profile also gets a note and a create-profile button. The trailing number passed to the week,
 * hours and why sheets follows display order, so the why sheet gets 2 when the hours sheet is
 * skipped and 3 otherwise.
 */


/**
 * The day-book page: heading, then one sheet per section of the day book. A preview profile
 * also gets a note and a single button to create a profile of one's own.
 *
 * Tap → `onCreateProfile()`.
 */
@Composable
private fun Paper(
    state: TodayReferencePageState,
    book: TodayDayBook,
    width: Dp,
) {
    val profile = state.profile

    // The clock is read once per composition, so the hours choice below holds only until the next
    // recomposition.
    val now = TodayReferenceClock.now()
    val goodHoursOver = TodayReferenceText.goodHoursOver(book.day.hours, now)

    Box(
        Modifier
            .padding(horizontal = 24.dp)
            .padding(top = 10.dp)
    ) {
        // The heading's width is the page width minus the 24dp padding on each side, so a 360dp
        // page gives the heading 312dp.
        Heading(state, book, width - 24.dp * 2)
    }

    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .padding(top = 26.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Today's action.
        book.day.action?.let {
            // A null action leaves out the whole sheet, with no placeholder.
            ReferenceSheet {
                ActionSheet(state, it)
            }
        }

        // This week.
        ReferenceSheet {
            WeekSheet(state, book, 1)
        }

        // Two-hour branches and the why; with the good hours over and none listed, only the why.
        if (!goodHoursOver && book.day.hours.isEmpty()) {
            ReferenceSheet(true) {
                WhySheet(state, book, 2)
            }
        } else {
            ReferenceSheet(true) {
                HoursSheet(state, book.day.hours, 2)
            }
            ReferenceSheet(true) {
                WhySheet(state, book, 3)
            }
        }

        // Topic terms.
        book.terms?.let { t ->
            if (t.isNotEmpty())
                // Null and empty term lists are treated the same way: neither produces a sheet.
                ReferenceSheet(true) {
                    TermsSheet(state, t)
                }
        }

        // Months.
        book.months?.let { m ->
            if (m.isNotEmpty())
                ReferenceSheet {
                    MonthsSheet(state, m)
                }
        }

        // Family members.
        if (state.viewModel.family.isNotEmpty()) {
            // The family list is read from the view model, not from the book, so it shows even
            // when the book has no family data.
            ReferenceSheet {
                FamilySheet(
                    state,
                    state.viewModel.family
                )
            }
        }
    }

    // Preview profile: a note and the create button.
    if (profile.isPreview) {
        // Make sure the reference symbols are registered.
        ReferenceSymbolRegistry.ensure()
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(top = 28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The key is looked up with inline fallback text, and the {name} placeholder is filled
            // from the profile's name through the map.
            Text(
                state.cp.t(
                    "sampleNote",
                    "\u8fd9\u4e00\u9875\u5199\u7684\u662f\u793a\u4f8b\u6863\u6848\u300c{name}\u300d\u3002" +
                        "\u5efa\u4e00\u4efd\u81ea\u5df1\u7684\uff0c\u5143\u6c14" +
                        "\u6bcf\u5929\u4e3a\u4f60\u7ffb\u4e00\u9875\u3002",
                    mapOf("name" to profile.name)
                ),
                color = BiographyStyle.ink2,
                style = TodayType.serif(13f).withLineSpacing(3f)
            )
            BiographySealButton(
                title = state.cp.t("btnCreate", "\u5efa\u4e00\u4efd\u81ea\u5df1\u7684\u6863\u6848"),
                modifier = Modifier,
                symbol = "plus",
                onClick = remember(state) {
                    {
                        // Because the lambda is remembered on state, it stays the same across
                        // recompositions. Each tap logs the click first, then hands off to the
                        // state's create callback.
                        Analytics.click("paper_create_profile")
                        state.onCreateProfile()
                    }
                },
            )
        }
    }
}

/*
 * Draws the heading of a day's reference page: a top row with the person and book line, a sample
 * badge, a mood meter and a tone mark, then the day's headline, optional plain text and sub line
 * beside a tone-coloured vertical rule. The book supplies the text and the tone, and the page
 * state supplies the profile and the biography callback. The only interaction is tapping the name
 * row outside preview, which logs an analytics click before calling state.onOpenBiography.
 */


@Composable
private fun Heading(state: TodayReferencePageState, book: TodayDayBook, width: Dp) {
    val profile = state.profile
    // The raw day tone is wrapped once and reused for the mood fallback, the tone mark and the
    // rule colour, so all three agree.
    val tone = TodayDayTone(book.day.tone)
    // 没有情绪刻度（mood=null）时退回该活法的代表度。
    val light = book.day.mood ?: tone.fallbackMood

    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 上：谁/册页名（点开小传）· 示例徽标 · 情绪条 + 活法标签。
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Weight 1f gives this inner row all width left over after the meter and tone mark,
            // which keep their natural size at the right edge.
            Row(
                Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (profile.isPreview) {
                    // 示例：无小传，只显示用户名·册页（不做点击）。
                    Text(
                        profile.name + " · 一" + book.person.measure + book.person.objectName,
                        color = BiographyStyle.ink2,
                        style = TodayType.serif(14f, true),
                        modifier = Modifier.weight(1f, fill = false),
                    )
                } else {
                    // weight(1f, fill = false) makes the clickable row only as wide as its content
                    // but never wider than the space left, so the forward glyph sits right after
                    // the name.
                    Row(
                        Modifier
                            .weight(1f, fill = false)
                            .plainClickable { Analytics.click("heading_open_biography"); state.onOpenBiography() }
                            .semantics { contentDescription = ChineseScript.display("看" + profile.name + "的小传") },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // The text's own non-filling weight lets a long name wrap inside the row
                        // instead of pushing the glyph out of view.
                        Text(
                            profile.name + " · 一" + book.person.measure + book.person.objectName,
                            modifier = Modifier.weight(1f, fill = false),
                            color = BiographyStyle.ink2,
                            style = TodayType.serif(14f, true),
                        )
                        InkGlyph(InkGlyphKind.Forward, size = 9.dp, color = BiographyStyle.ink3)
                    }
                }
                // The badge sits in the same inner row as the name, so in preview it follows the
                // name and never overlaps the meter.
                if (profile.isPreview) {
                    // 示例徽标：描边 + 朱印色字。
                    Text(
                        state.cp.t("sampleTag", "示例"),
                        style = TodayType.serifFixed(10f, true),
                        color = BiographyStyle.vermilion,
                        softWrap = false,
                        maxLines = 1,
                        modifier = Modifier
                            .border(0.8.dp, BiographyStyle.vermilion.copy(alpha = 0.7f), RoundedCornerShape(3.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    )
                }
            }
            // The meter and the tone mark both receive the same resolved value, so a day with no
            // mood still shows the tone's default level.
            TodayMoodMeter(
                light,
                BiographyStyle.ink,
                width = 4.dp,
                height = 16.dp,
            )
            ToneMark(tone, book.day.toneWord, light)
        }

        // 引带线：正文左侧按活法着色的竖线。
        val lineColor = toneLineColor(tone)
        // The text inset is also subtracted from the width passed to HeadlineText, for example
        // 360dp gives 343.5dp, so the headline is measured against the real text column.
        val lineToText = 16.5.dp
        // drawBehind comes after the top padding and before the start padding, so the rule starts
        // at the column's left edge and spans its full height, 2.5dp wide with fully rounded ends,
        // leaving a 14dp gap before the text.
        Column(
            Modifier
                .padding(top = 22.dp)
                .drawBehind {
                    val lw = 2.5.dp.toPx()
                    drawRoundRect(
                        color = lineColor,
                        topLeft = Offset.Zero,
                        size = Size(lw, size.height),
                        cornerRadius = CornerRadius(lw / 2f),
                    )
                }
                .padding(start = lineToText),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            HeadlineText(book.day.headline, (width - lineToText).value)
            // The plain paragraph appears only when it is non-null and non-empty, and the spacing
            // then applies only between the children that are present.
            book.day.plain?.takeIf { it.isNotEmpty() }?.let {
                Text(
                    it,
                    color = BiographyStyle.ink,
                    style = TodayType.serif(15f).withLineSpacing(5f),
                )
            }
            // The sub line is always drawn, even when it is the only text under the headline.
            Text(
                book.day.sub,
                color = BiographyStyle.ink3,
                style = TodayType.serif(13f).withLineSpacing(4f),
            )
        }
    }
}

/*
 * Builds the parts of a daily reference card in Compose: a bold serif headline sized to the width
 * it is given, a pill-shaped tone badge, and a paper sheet that stacks its children. toneLineColor
 * maps each day tone to a tinted color. All parts draw from the BiographyStyle palette and
 * TodayType serif faces.
 */


@Composable
private fun HeadlineText(text: String, width: Float) {
    // 按约一半字数（分两行）估算字号，限制在 17–24 之间。
    val units = ((max(text.codePointCount(0, text.length), 1) + 1) / 2).toDouble() + 0.6
    // units counts half the code points, rounded up by integer division, plus 0.6. For 8 code
    // points, units is 4.6; a width of 160 gives floor(34.78) = 34, which is capped to 24, while a
    // width of 60 gives 13, which is raised to 17. Empty text counts as one code point, so units
    // is 1.6.
    val size = min(24.0, floor(width / units).coerceAtLeast(17.0)).toFloat()
    BiographyBalanced {
        Text(
            text = text,
            color = BiographyStyle.ink,
            style = TodayType.serif(size, bold = true).withLineSpacing(size * 0.4f),
        )
    }
}

/**
 * The when covers every tone with no else branch, so a new TodayDayTone value will not compile
 * until it gets a color here.
 */
private fun toneLineColor(tone: TodayDayTone): Color = when (tone) {
    TodayDayTone.good -> BiographyStyle.vermilion.copy(alpha = 0.7f)
    TodayDayTone.bad -> BiographyStyle.ink.copy(alpha = 0.55f)
    TodayDayTone.flat -> BiographyStyle.ink3.copy(alpha = 0.6f)
}

/** 语气印：心情表情与趋势词组成的描边小胶囊。 */
@Composable
fun ToneMark(tone: TodayDayTone, word: String, mood: Int) {
    Row(
        modifier = Modifier
            .background(BiographyStyle.paper, CircleShape)
            .border(0.6.dp, BiographyStyle.hair, CircleShape)
            .padding(horizontal = 9.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The face always draws in ink at 14dp; only the word's color depends on the tone, dimmed
        // to ink2 for flat.
        TodayMoodFace(mood, 14.dp, BiographyStyle.ink)
        Text(
            text = word,
            color = if (tone == TodayDayTone.flat) BiographyStyle.ink2 else BiographyStyle.ink,
            style = TodayType.serif(12f, bold = true),
        )
    }
}

@Composable
private fun ReferenceSheet(
    animated: Boolean = false,
    content: @Composable () -> Unit,
) {
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    // animateContentSize comes before the shadow, background and border, so all of them follow the
    // animated size. The padding comes last, so it insets the content inside the border.
    val frame = Modifier
        .fillMaxWidth()
        .let {
            if (animated) {
                // 内容尺寸变化时平滑过渡高度。
                it.animateContentSize(
                    animationSpec = SwiftUIAnimation.spring(response = 0.36f, dampingFraction = 0.86f),
                )
            } else it
        }
        .iosShadow(hex("2B2A52", 0.07f), 14.dp, 0.dp, 6.dp, shape)
        .background(BiographyStyle.paper, shape)
        .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
        .padding(horizontal = 18.dp)
        .padding(top = 18.dp, bottom = 18.dp)
    // Children are stacked top to bottom with a fixed 16dp gap and aligned to the start edge.
    Column(
        modifier = frame,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
        content = { content() },
    )
}

/*
 * Three private composables draw parts of the today-reference page from TodayReferenceViewModel
 * and TodayReferencePageState and keep no state of their own. The top bar's contentAlpha both
 * fades its title and gates whether its controls respond.
 */


// This file holds a part of the top-level declarations of the today-reference view:
// the placeholder body, the footer disclaimer and the top bar.

@Composable
private fun PlaceholderBody(model: TodayReferenceViewModel) {
    // Text appears only in the Loading and Idle phases. Every other phase renders nothing here.
    if (model.phase == TodayReferenceViewModel.Phase.Loading || model.phase == TodayReferenceViewModel.Phase.Idle) {
        Text(
            text = "元气在翻今天这一页",
            style = TodayType.serif(15f),
            color = BiographyStyle.ink2,
            modifier = Modifier.padding(horizontal = 24.dp).padding(top = 18.dp),
        )
    }
}

@Composable
private fun Tail(state: TodayReferencePageState) {
    // The text is looked up in state.cp under the key "disclaimer", with an inline fallback.
    // ShrinkText may scale the 11sp style down to 75%, about 8.25sp. The colour multiplies ink3's
    // own alpha by 0.8, so 0.5 becomes 0.4.
    ShrinkText(
        text = state.cp.t("disclaimer", "今日心情只是把传统历法与命理讲成人话，供安排一天时参考，不构成预测或建议。"),
        style = TodayType.serif(11f),
        color = BiographyStyle.ink3.copy(alpha = BiographyStyle.ink3.alpha * 0.8f),
        minScale = 0.75f,
        modifier = Modifier.padding(top = 36.dp),
    )
}

@Composable
private fun TopBar(
    state: TodayReferencePageState,
    scrimStep: Float,
    safeTop: Dp,
    isProfilePickerPresented: Boolean,
    onToggleProfilePicker: () -> Unit,
    onDismiss: () -> Unit,
) {
    // safeTop is applied before the fixed height, so the bar sits below the inset rather than
    // inside it.
    Row(
        modifier = Modifier
            .padding(top = safeTop)
            .fillMaxWidth()
            .height(AppTopBarMetrics.height)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The click is logged before onDismiss runs.
        InkTopBarBackButton(onClick = {
            Analytics.click("top_bar_dismiss")
            onDismiss()
        }, onPaper = scrimStep > 0.5f)
        // The title fades in with the scrim as the page scrolls under the bar.
        Text(
            text = "今日心情",
            style = TodayType.serif(17f, bold = true),
            color = BiographyStyle.ink,
            modifier = Modifier.alpha(scrimStep),
        )
        // This weighted spacer pushes the profile chip to the trailing edge.
        Box(Modifier.weight(1f))
        TopBarProfileChip(
            profile = ReferenceTopBarProfile(state.profile),
            expanded = isProfilePickerPresented,
            onCreateProfile = state.onCreateProfile,
            onToggle = onToggleProfilePicker,
            label = "换一个人看今天",
        )
    }
}

/*
 * Renders the today-reference page for one profile and owns the wiring between its loader,
 * scrolling and overlays. A page state is built once per profile id; it forwards callbacks through
 * updated-state holders so the latest lambdas are always called. Effects load the model, then
 * apply an optional initial date once the first book arrives. In the layout, a two-tone backdrop
 * sits behind a pull-offset scrolling column with the scene, then paper or a placeholder, then the
 * tail. Scrolling drives the top-bar scrim and clears any open gloss. The gloss card and
 * light-completion feedback are drawn above the top bar.
 */
package com.belnorel.app.feature.tools.todayreference

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.localAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.hex
import com.belnorel.app.design.localAppSafeInsets
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.mindtrace.data.MoodJournalStore
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.feature.season.SeasonDateText
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.ink.InkTopBarScroll
import com.belnorel.app.shared.AppLightCompletion
import com.belnorel.app.shared.AppLightInteractionStore
import java.time.Instant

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
        pullStretch.setViewportPx(with(density) { maxHeight.toPx() })
        val pullOffsetPx = pullStretch.pullPx()
        // The same pull amount is used twice: as pixels for the content offset and as dp handed to
        // the scene block.
        val pullOffset = with(density) { pullOffsetPx.toDp() }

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
            SceneBlock(state, sceneModel, maxWidth, sceneHeight, pullOffset)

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
                    Paper(state, bookNonNull, maxWidth)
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
            TodayReferenceGlossCard(
                glossSlot = glossSlot,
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

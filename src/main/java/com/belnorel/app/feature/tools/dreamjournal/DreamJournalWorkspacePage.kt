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
import androidx.compose.runtime.snapshotFlow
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

// The first commit's second body of the dream journal page (a repeat: the tool entry opens DreamJournalBoxPage).

private const val COUNTER_THRESHOLD = 1500

private const val TEXT_LIMIT = 2000

@Composable
fun DreamJournalPage(
    viewModel: DreamJournalViewModel,
    profile: HomeProfile,
    modifier: Modifier = Modifier,
    showsChrome: Boolean = false,
    onBack: () -> Unit = {},
    onShare: () -> Unit = {},
    onSave: () -> Unit = {},
    onDelete: () -> Unit = {},
    openRecordID: String? = null,
) {
    val session = LocalAppSession.current
    val userSession by session.userSession.collectAsState()
    val lightStore = AppLightInteractionStore.shared
    val records by lightStore.records.collectAsState()
    val reduceMotion = rememberReduceMotion()
    val safe = LocalAppSafeInsets.current
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }

    var isWriting by remember { mutableStateOf(false) }
    var dayBook by remember { mutableStateOf<TodayDayBook?>(null) }
    var scrollY by remember { mutableFloatStateOf(0f) }
    var lensFailed by remember { mutableStateOf<Boolean?>(null) }
    var localFeedback by remember { mutableStateOf<AppLightFeedback?>(null) }
    var showsFullDream by remember { mutableStateOf(false) }
    var pendingDelete by remember { mutableStateOf<ToolDreamHistory?>(null) }
    var liveHits by remember { mutableStateOf<List<DreamLiveLexicon.Hit>>(emptyList()) }
    var scrollTarget by remember { mutableStateOf(false) }

    val scroll = rememberScrollState()
    var bookAnchor by remember { mutableStateOf<LayoutCoordinates?>(null) }
    var rootCoords by remember { mutableStateOf<LayoutCoordinates?>(null) }

    // 切换书写状态：进入时拿焦点，退出时收起焦点
    fun setWriting(writing: Boolean) {
        isWriting = writing
        if (writing) focusRequester.requestFocus() else focusManager.clearFocus()
    }

    val isResult = viewModel.workspaceState == DreamJournalViewModel.WorkspaceState.result
    val hasBirth = !profile.isPreview && !profile.apiBirthTime.isNullOrEmpty()

    // The cached day book is checked first. Without a birth time there is nothing to fetch. Every
    // path ends in relensIfNeeded, so the lens is refreshed whether or not a day book exists.
    LaunchedEffect(profile.id) {
        dayBook = TodayReferenceDayBookStore.shared.cached(profile)
        if (dayBook != null) {
            viewModel.relensIfNeeded(profile, userSession)
            return@LaunchedEffect
        }
        if (profile.apiBirthTime.isNullOrEmpty()) {
            viewModel.relensIfNeeded(profile, userSession)
            return@LaunchedEffect
        }

        // A failed fetch leaves dayBook null, and the page falls back to the bare scene instead of
        // failing.
        val loaded = runCatching {
            TodayReferenceDayBookStore.shared.ensure(profile, session = userSession)
        }.getOrNull()
        dayBook = loaded
        viewModel.relensIfNeeded(profile, userSession)
    }

    // -- 生命周期：进页 load；退页 flush ---
    LaunchedEffect(userSession?.identityId) {
        viewModel.load(userSession)
        // A record is opened only if it is not already the current one, so reloads don't reopen
        // it. A missing id is ignored.
        if (openRecordID != null && viewModel.currentRecordID != openRecordID) {
            val target = viewModel.history.firstOrNull { it.id == openRecordID }
            if (target != null) viewModel.open(target, profile, userSession)
        }
        // load or open may replace dreamText, so the live hits are rebuilt from the new text.
        liveHits = DreamLiveLexicon.hits(viewModel.dreamText)
    }
    val dreamText = viewModel.dreamText
    LaunchedEffect(dreamText) {
        val text = viewModel.dreamText
        // Length is counted in code points, not UTF-16 chars, so emoji and other surrogate pairs
        // count once and the cut never splits a pair. Writing the trimmed text changes dreamText
        // and restarts this effect, which then computes hits, so this pass returns early.
        if (text.codePointCount(0, text.length) > TEXT_LIMIT) {
            viewModel.dreamText = text.substring(0, text.offsetByCodePoints(0, TEXT_LIMIT))
            return@LaunchedEffect
        }
        val hits = DreamLiveLexicon.hits(text)
        if (hits != liveHits) liveHits = hits
    }
    DisposableEffect(Unit) {
        // Runs once when the page leaves composition, so unsaved text is flushed even on a back
        // gesture.
        onDispose { viewModel.flush(claim = true) }
    }
    // 成书后收起输入、合上全文并回到顶部
    LaunchedEffect(viewModel.book) {
        if (viewModel.book == null) return@LaunchedEffect
        setWriting(false)
        showsFullDream = false
        scroll.scrollTo(0)
    }

    val density = LocalDensity.current

    // 滚动位置同步到 scrollY（以 dp 计），供开头与成书区淡出
    LaunchedEffect(scroll, density) {
        snapshotFlow { scroll.value }.collect { px ->
            scrollY = with(density) { px.toDp().value }
        }
    }

    // 需要时把成书区滚到顶栏下方
    LaunchedEffect(scrollTarget) {
        if (!scrollTarget) return@LaunchedEffect
        val bookTop = bookAnchor?.positionInRoot()
        val rootTop = rootCoords?.positionInRoot()
        if (bookTop != null && rootTop != null) {
            val chromeBottomPx = with(density) { InkTopBarScrim.barBottom(safe.top).toPx() }
            // This is the book's offset below the top bar, measured against the root rather than
            // the scroll content. For example, bookTop.y 900, rootTop.y 0, bar bottom 100 px and
            // scroll.value 200 give a target of 1000.
            val viewportTop = bookTop.y - rootTop.y - chromeBottomPx
            val target = (scroll.value + viewportTop).toInt().coerceAtLeast(0)
            scroll.animateScrollTo(target, tween(500, easing = EaseInOut))
        }
        scrollTarget = false
    }

    // -- 视觉 ---
    val day = dayBook
    val sceneModel: DreamSceneModel = remember(day, isResult) {
        val base = if (day != null) {
            DreamSceneModel.makeToday(day.scene, day.person.dayMaster)
        } else {
            DreamSceneModel.makeBare()
        }
        // The result state shows more of the dream layer (0.25) than writing does (0.07).
        val preview = if (isResult) 0.25 else 0.07
        base.dream(preview = preview)
    }
    val dreamBook = viewModel.book
    val liveGlyphs = liveHits
    val mist: List<DreamMistGlyph> = remember(dreamBook, isResult, liveGlyphs) {
        val motifs = viewModel.book?.motifs
        // Motifs replace the live glyphs only in the result state. At most 6 are shown, and a
        // motif with no glyph falls back to "sparkles".
        if (isResult && motifs != null && motifs.isNotEmpty()) {
            motifs.take(6).map { DreamMistGlyph(it.id, it.glyph ?: "sparkles", it.word ?: "") }
        } else {
            liveGlyphs.map { DreamMistGlyph(it.word, it.glyph, it.word) }
        }
    }
    val sky by animateColorAsState(
        targetValue = sceneModel.inkSkyTop,
        animationSpec = tween(1200, easing = EaseInOut),
        label = "dreamSky",
    )

    val pullStretch = remember { ReferencePullStretchState() }
    val pullStretchConnection = rememberReferencePullConnection(pullStretch)
    // A downward drag while writing closes the input. It consumes nothing, so the pull stretch and
    // the scroll still get the full delta.
    val keyboardConnection = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (source == NestedScrollSource.UserInput && available.y > 0f && isWriting) {
                    setWriting(false)
                }
                return Offset.Zero
            }
        }
    }

    BoxWithConstraints(
        modifier
            .fillMaxSize()
            .background(BiographyStyle.paperDeep)
            .onGloballyPositioned { rootCoords = it }
            .nestedScroll(keyboardConnection)
            .nestedScroll(pullStretchConnection),
    ) {
        // phase starts false and flips after the first frame, so the drift animates from 0 to 1
        // over 8 s. With reduced motion the target stays 0.
        var phase by remember { mutableStateOf(false) }
        LaunchedEffect(reduceMotion) {
            phase = true
        }
        val drift = animateFloatAsState(
            targetValue = if (!reduceMotion && phase) 1f else 0f,
            animationSpec = tween(8000, easing = EaseInOut),
            label = "dreamDrift",
        ).value

        DreamBackdropLayer(
            sceneModel = sceneModel,
            phaseOffset = drift,
            skyTop = sky,
            mistGlyphs = mist,
        )

        BoxWithConstraints(Modifier.fillMaxSize()) {
            // fitScale is the smaller of the width and height ratios, so spacing shrinks to fit
            // both axes. A 360×800 screen against 393×852 gives min(0.916, 0.939) = 0.916.
            val design = remember { ToolEssaySize ?: Size(393f, 852f) }
            val fitScale = minOf(maxWidth.value / design.width, maxHeight.value / design.height)
            // Content takes 90% of the width, centred. A 400 dp width gives 360 dp content and 20
            // dp on each side.
            val contentWidth = (maxWidth.value * 0.90f).coerceAtLeast(0f)
            val hPad = ((maxWidth.value - contentWidth) / 2f).coerceAtLeast(0f)
            Column(
                Modifier.fillMaxSize().verticalScroll(scroll).padding(horizontal = hPad.dp),
            ) {
                Spacer(Modifier.height(safe.top))
                DreamProgressHairline(
                    isResult = isResult,
                    progress = if (isResult) viewModel.progress else 0.5f,
                )
                Column(
                    Modifier.padding(top = (21f * fitScale).dp),
                    verticalArrangement = Arrangement.spacedBy((16f * fitScale).dp),
                ) {
                    val book = viewModel.book
                    if (book != null) {
                        BookStateLayout(
                            book = book,
                            profile = profile,
                            scrollAlpha = (1f - scrollY / 70f).coerceIn(0f, 1f),
                            showFullHold = showsFullDream,
                            onShowFullHoldChange = { showsFullDream = it },
                            modifier = Modifier.onGloballyPositioned { bookAnchor = it },
                        )
                    } else {
                        DreamIntroLayout(
                            Modifier.alpha((1f - scrollY / 60f).coerceIn(0f, 1f)),
                        )
                    }
                    DreamComposerLayout(
                        viewModel = viewModel,
                        profile = profile,
                        isWriting = isWriting,
                        onSetWriting = { w ->
                            setWriting(w)
                            scrollTarget = w
                        },
                        focusRequester = focusRequester,
                        liveHits = liveHits,
                    )
                    if (viewModel.workspaceState != DreamJournalViewModel.WorkspaceState.result) {
                        TemporaryArchiveStrip(
                            history = viewModel.history,
                            records = records,
                            onLongPress = { pendingDelete = it },
                            insets = safe,
                            showsChrome = showsChrome,
                        )
                    }
                    if (hasBirth && session.isInteractive) {
                        // The book is read when composing, and the follow-up is sent only if a
                        // book existed then. Otherwise the tap does nothing.
                        val bannerBook = viewModel.book
                        viewModel.websiteInterpretation?.let { interpretation ->
                            WebsiteInterpretationView(interpretation = interpretation, displayName = profile.displayName)
                        }
                        WebsiteFollowUpComposer(
                            question = viewModel.websiteFollowUp,
                            status = viewModel.websiteState,
                            message = viewModel.websiteMessage,
                            modifier = Modifier.topInkDivider(top = 22f, horizontal = 18f),
                        ) {
                            bannerBook?.let { viewModel.askWebsiteFollowUp(profile, userSession, it) }
                        }
                    }
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
        DreamTopBar(
            safe.top,
            InkTopBarScrim.barBottom(safe.top),
            profile,
            showsChrome,
            onBack,
            onShare,
            onDelete,
        )
        SoftPressBookIO(saveEnabled = viewModel.canSaveOpened, onSave = onSave)
    }

    AppLightCompletion(
        feedback = localFeedback,
        onConsume = { localFeedback = it },
        tint = BiographyStyle.vermilion,
    )

    // Any dismissal clears pendingDelete, which is also what keeps the dialog open.
    AppDialog(open = pendingDelete != null, onOpenChange = { if (!it) pendingDelete = null }, role = AppTheme.danger) {
        AppConfirmationDialog(
            "删掉这条梦？",
            "删掉后梦境录里不再有它，夹页里的同一条也一起去掉。",
            { pendingDelete = null },
            {
                // The target is copied before pendingDelete is cleared, because the coroutine runs
                // after the clear and the dialog closes at once.
                val target = pendingDelete
                if (target != null) {
                    scope.launch { viewModel.delete(target, userSession) }
                }
                pendingDelete = null
            },
            confirmLabel = "删掉",
            cancelLabel = "留着",
            destructive = true,
        )
    }
}

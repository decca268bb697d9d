package com.belnorel.app.feature.tools.dreamjournal

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.design.easeInOut
import com.belnorel.app.feature.tools.todayreference.ReferencePullStretchState
import com.belnorel.app.ink.InkTopBarScrim
import com.belnorel.app.ink.InkTopBarScrimBackdrop
import com.belnorel.app.ink.InkTopBarScroll
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionRecord
import com.belnorel.app.shared.AppLightInteractionStore

import kotlinx.coroutines.CoroutineScope

/**
 * Bundles the screen's inputs and shared state so the content can be drawn as one call. The
 * MutableState fields are written from inside the content, so the caller sees editor, gloss,
 * delete and scrim changes.
 */
internal class DreamJournalBox(
    val safe: SafeInsets,
    val pullState: ReferencePullStretchState,
    val density: Density,
    val scroll: ScrollState,
    val profile: HomeProfile,
    val isProfilePickerPresented: Boolean,
    val onDismiss: () -> Unit,
    val onCreateProfile: () -> Unit,
    val onToggleProfilePicker: () -> Unit,
    val vm: DreamJournalViewModel,
    val skyTop: State<Color>,
    val sceneModel: DreamSceneModel,
    val mistGlyphs: List<DreamMistGlyph>,
    val isResult: Boolean,
    val reduceMotion: Boolean,
    val hasProfileForLens: Boolean,
    val focusRequester: FocusRequester,
    val focusManager: FocusManager,
    val scope: CoroutineScope,
    val onOpenMoodJournal: () -> Unit,
    val userSession: State<UserSession>,
    val lightStore: AppLightInteractionStore,
    val liveHits: MutableState<List<DreamLiveLexicon.Hit>>,
    val isWriting: MutableState<Boolean>,
    val showsFullDream: MutableState<Boolean>,
    val lightRecords: State<List<AppLightInteractionRecord>>,
    val gloss: MutableState<DreamGloss?>,
    val scrollTarget: MutableState<Boolean>,
    val pendingDelete: MutableState<ToolDreamHistory?>,
    val lightFeedback: MutableState<AppLightFeedback?>,
    val bookAnchor: MutableState<LayoutCoordinates?>,
    val scrimStep: MutableFloatState,
)

@Composable
internal operator fun DreamJournalBox.invoke(boxScope: BoxWithConstraintsScope) {
    val cardWidth = boxScope.maxWidth
    /**
     * Height left between the top and bottom safe insets.
     */
    val visibleHeight = boxScope.maxHeight - safe.top - safe.bottom
    /**
     * The paper starts at 46% of the visible height; with 800dp visible this is 368dp. The same
     * value is where the top-bar scrim begins to fade in.
     */
    val paperMinimum = visibleHeight * 0.46f

    // 下拉拉伸按视口高度换算，整页随拉动下移
    pullState.setViewportPx(with(density) { boxScope.maxHeight.toPx() })
    /**
     * Read only after setViewportPx, so the pull distance is converted using the current viewport
     * height.
     */
    val pull = pullState.pullPx()

    // 背景：顶段天色，其余铺满纸色
    Column(Modifier.fillMaxSize()) {
        // Fixed 700dp sky band under the scene; the weighted box below fills the rest with the
        // paper colour, so a pull or overscroll past the content shows matching colours.
        Box(
            Modifier
                .fillMaxWidth()
                .height(700.dp)
                .background(skyTop.value)
        )
        Box(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(BiographyStyle.paperDeep)
        )
    }

    /**
     * The pull offset is applied before imePadding and verticalScroll, so the whole scrolling page
     * moves down as one piece without changing how the scroll content is measured.
     */
    Column(
        Modifier
            .fillMaxSize()
            .offset { IntOffset(0, pull.toInt()) }
            .imePadding()
            .verticalScroll(scroll)
    ) {
        SceneBlock(
            sceneModel = sceneModel,
            glyphs = mistGlyphs,
            cardWidth = cardWidth,
            paperMinimum = paperMinimum,
            isResult = isResult,
            dreamDate = vm.dreamDate,
            reduceMotion = reduceMotion,
            scrimBottom = InkTopBarScrim.barBottom(safe.top),
            pullOffset = with(density) { pull.toDp() },
        )
        // Paper-coloured column, so everything below the scene keeps the paper background while
        // scrolling.
        Column(Modifier.fillMaxWidth().background(BiographyStyle.paperDeep)) {
            // Callbacks that leave the editor call setWriting(false) first, so focus is released
            // before a history entry opens or composing starts. A mood is filed under the current
            // record id, or under today's day key when none exists. An empty title is stored as
            // "醒来之后".
            Paper(
                vm = vm,
                profile = profile,
                hasProfileForLens = hasProfileForLens,
                isResult = isResult,
                liveHits = liveHits.value,
                isWriting = isWriting.value,
                showsFullDream = showsFullDream.value,
                focusRequester = focusRequester,
                lightRecords = lightRecords.value,
                onWritingChange = { isWriting.value = it },
                onEditorFocusChange = { focused ->
                    setWriting(focusManager, isWriting, focusRequester, focused)
                },
                onExpandChange = { showsFullDream.value = it },
                onGlossSelect = { gloss.value = it },
                onScrollToFooter = { scrollTarget.value = true },
                onCompose = {
                    setWriting(focusManager, isWriting, focusRequester, false)
                    showsFullDream.value = true
                },
                onCreateProfile = onCreateProfile,
                onOpenMoodJournal = onOpenMoodJournal,
                onHistoryTap = { it ->
                    setWriting(focusManager, isWriting, focusRequester, false)
                    vm.open(it, profile, userSession.value)
                },
                onHistoryDelete = { pendingDelete.value = it },
                onBookmark = {
                    lightFeedback.value = AppLightFeedback(
                        title = "已收进夹页",
                        message = "这个梦留在夹页里了",
                        detail = it,
                        iconName = "bookmark.fill"
                    )
                },
                onMood = { step, title ->
                    val bookedAt = vm.currentRecordID ?: AppLightInteractionStore.dayKey()
                    lightStore.record(
                        kind = AppLightInteractionKind.DreamMood,
                        profileId = profile.id,
                        bookedAt = bookedAt,
                        title = title.ifEmpty { "醒来之后" },
                        subtitle = step,
                        value = step
                    )
                    lightFeedback.value = AppLightFeedback(
                        title = "已记下",
                        message = "梦不替白天做决定，先做这一小件",
                        detail = step,
                        iconName = "seal"
                    )
                },
                modifier = Modifier.onGloballyPositioned { bookAnchor.value = it },
                onComposeTapped = {
                    Analytics.click("writing_sheet_is_writing")
                    setWriting(focusManager, isWriting, focusRequester, false)
                    vm.compose(profile, userSession.value)
                },
                userSession = { userSession.value },
            )
        }
    }

    /**
     * The scrim step is written only when it changes, to avoid needless state writes on every
     * scroll frame.
     */
    InkTopBarScroll(scroll = scroll, fadeStartDp = paperMinimum) { step ->
        if (step != scrimStep.floatValue) scrimStep.floatValue = step
        // Any scroll closes an open gloss sheet; the null check avoids writing a value that is
        // already null.
        if (gloss.value != null) gloss.value = null
    }
    /**
     * Drawn before the top bar so the bar sits above its own backdrop.
     */
    InkTopBarScrimBackdrop(progress = scrimStep.floatValue, isNight = false)
    DreamTopBar(
        progress = scrimStep.floatValue,
        statusInset = safe.top,
        profile = profile,
        isProfilePickerPresented = isProfilePickerPresented,
        onDismiss = onDismiss,
        onCreateProfile = onCreateProfile,
        onToggleProfilePicker = onToggleProfilePicker,
    )

    /**
     * The alignment goes through boxScope because this function is an extension, not a BoxScope
     * lambda. zIndex 5 keeps the sheet above the page but below the composing overlay.
     */
    AnimatedVisibility(
        visible = (gloss.value != null),
        modifier = with(boxScope) { Modifier.align(Alignment.BottomCenter) }.zIndex(5f),
        enter = slideInVertically(tween(200)) { it } + fadeIn(tween(200)),
        exit = slideOutVertically(tween(200)) { it } + fadeOut(tween(200)),
    ) { glossSheet(gloss, safe) }

    /**
     * zIndex 10 puts the composing overlay above everything, including the gloss sheet, while
     * vm.isComposing is true.
     */
    AnimatedVisibility(
        visible = vm.isComposing,
        modifier = Modifier.zIndex(10f),
        enter = fadeIn(tween(350, easing = easeInOut)),
        exit = fadeOut(tween(350, easing = easeInOut)),
    ) { composingOverlay(vm, hasProfileForLens) }
}

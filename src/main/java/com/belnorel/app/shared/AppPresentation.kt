/*
 * Manages how sheets, modals, dialogs and full-screen content enter, are shown and are dismissed,
 * either inline in the current composition or through a portal read from
 * LocalAppPresentationPortal. When no portal is provided, PresentationTransition animates progress
 * from 0 to 1 and back, and keeps the content composed until the exit finishes. The overlay
 * composables read that progress inside graphicsLayer blocks for fades and slides. They also read
 * LocalPresentationActive, so the back handler and tap handlers turn off while an exit runs. Each
 * public entry point merges its alias parameters, logs a modal view through SharedAnalytics when
 * presented, and routes dismissal through the caller's change callback with false.
 */
package com.belnorel.app.shared

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.iosShadow
import java.util.UUID
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Tells descendants whether their presentation is still shown (true) or currently leaving (false).
val LocalPresentationActive: ProvidableCompositionLocal<Boolean> = compositionLocalOf { true }

// Animates a panel's enter and exit instead of popping it: runs 0→1 when shown and 1→0 when
// dismissed, and keeps composing the content until the exit animation has finished.
//
// Callers query `LocalPresentationActive`: during the 1→0 exit it is `false`, so descendants that
// run transient logic can react to the panel leaving.
@Composable
fun PresentationTransition(visible: Boolean, spec: FiniteAnimationSpec<Float>, content: @Composable (progress: () -> Float) -> Unit) {
    // `progress` drives the 0..1 enter/exit.
    val progress = remember { Animatable(0f) }
    // Keep composing the content until the exit animation has finished.
    var composed by remember { mutableStateOf(visible) }
    // Reading the spec through updated state means a new spec is used by the next animation
    // without restarting the running effect, because the effect is keyed only on visible.
    val currentSpec by rememberUpdatedState(spec)
    // Flipping visible cancels the running coroutine, and the Animatable continues from its
    // current value. For example, if visible turns true again at progress 0.4 during an exit, the
    // cancelled branch never reaches composed = false, and the enter resumes from 0.4.
    LaunchedEffect(visible) {
        if (visible) {
            composed = true
            progress.animateTo(1f, currentSpec)
        } else {
            // composed is cleared only after animateTo returns normally, so a cancelled exit
            // leaves the content in place.
            progress.animateTo(0f, currentSpec)
            composed = false
        }
    }
    // Content handed to this block receives a lambda rather than a value, so callers that read it
    // inside graphicsLayer pick up each frame without recomposing the content.
    if (composed) {
        // `visible` is true while the content is shown; during the 1→0 exit it's false,
        // which is what LocalPresentationActive reports to descendants.
        CompositionLocalProvider(LocalPresentationActive provides visible) { content { progress.value } }
    }
}

// --- Shared sheet/dialog backgrounds ----------------------------------------

val AppBottomPanelShape = ContinuousRoundedRectShape(
    topStart = AppPresentationStyle.panelCornerRadius,
    topEnd = AppPresentationStyle.panelCornerRadius,
    bottomStart = 0.dp,
    bottomEnd = 0.dp,
)

// Panel fill and border with rounded top corners and square bottom corners.
fun Modifier.appBottomPanelBackground(
    accent: Color = AppTheme.interactionAccent,
): Modifier = this.continuousPaper(
    fill = AppTheme.surface,
    border = AppTheme.interactionBorder,
    borderWidth = 0.8.dp,
    topStart = AppPresentationStyle.panelCornerRadius,
    topEnd = AppPresentationStyle.panelCornerRadius,
    bottomStart = 0.dp,
    bottomEnd = 0.dp,
)

/**
 * Draws only the panel fill and border as an empty box, with no content and no insets.
 */
@Composable
fun AppBottomPanelBackground(
    accent: Color = AppTheme.interactionAccent,
    modifier: Modifier = Modifier,
) {
    Box(modifier.appBottomPanelBackground(accent))
}

/**
 * The bottom safe-area padding sits inside the background, so the fill extends under the inset
 * while the content stays above it.
 */
@Composable
internal fun AppBottomPanelSurface(
    accent: Color,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The shadow is applied before the background, with the same panel shape, so it follows the
    // rounded top corners.
    val insets = LocalAppSafeInsets.current
    Box(
        modifier = modifier
            .iosShadow(
                AppPresentationStyle.panelShadow,
                22.dp,
                0.dp,
                (-3).dp,
                AppBottomPanelShape,
            )
            .appBottomPanelBackground(accent)
            .padding(bottom = insets.bottom),
    ) { content() }
}

/** Backdrop plus a bottom-anchored panel that slides in with [presentationProgress]. */
@Composable
internal fun AppBottomPanelOverlay(
    onDismiss: () -> Unit,
    accent: Color,
    presentationProgress: () -> Float = { 1f },
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // active is false during the exit, which turns off both the back handler and the backdrop tap,
    // so dismissal cannot fire a second time while the panel leaves.
    val active = LocalPresentationActive.current
    val keyboardDismiss = rememberAppKeyboardDismiss()
    // Hides the keyboard first, then asks the caller to close. The back button, a backdrop tap and
    // descendants that use LocalAppPresentationDismiss all share this order.
    val dismiss = {
        keyboardDismiss()
        onDismiss()
    }
    BackHandler(enabled = active) { dismiss() }
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        // The backdrop fades with progress but does not move. A tap anywhere on it dismisses while
        // active.
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = presentationProgress().coerceIn(0f, 1f) }
                .background(AppPresentationStyle.backdrop)
                .then(if (active) Modifier.pointerInput(Unit) { detectTapGestures { dismiss() } } else Modifier),
        )
        CompositionLocalProvider(
            LocalAppPresentationDismiss provides dismiss,
            LocalAppBottomPanelChromeContext provides AppBottomPanelChromeContext(isProvided = true, showsHandle = true),
        ) {
            // The panel slides by its own height times the remaining progress. For example, with a
            // height of 400px and progress 0.25, it sits 300px below its resting place. The empty
            // tap detector consumes taps on the panel so they never reach the backdrop behind it.
            AppBottomPanelSurface(
                accent = accent,
                modifier = Modifier
                    .fillMaxWidth()
                    .graphicsLayer { translationY = size.height * (1f - presentationProgress()) }
                    .then(if (active) Modifier.pointerInput(Unit) { detectTapGestures() } else Modifier),
                content = content,
            )
        }
    }
}

/**
 * Presents a bottom panel either inline, with its own enter and exit transition at z-index 900, or
 * by registering it with the portal when one is provided.
 */
@Composable
fun AppBottomPanel(
    isPresented: Boolean,
    onPresentedChange: (Boolean) -> Unit,
    accent: Color = AppTheme.interactionAccent,
    analyticsId: String = "",
    content: @Composable () -> Unit,
) {
    val portal = LocalAppPresentationPortal.current
    // The content, callback and accent are held in updated state so that registered or animating
    // lambdas always call the latest values without re-registering.
    val currentContent = rememberUpdatedState(content)
    val currentOnChange = rememberUpdatedState(onPresentedChange)
    val currentAccent = rememberUpdatedState(accent)
    // A random id is generated once per call site and identifies this panel's entry in the portal.
    val instanceId = remember { UUID.randomUUID().toString() }

    // The analytics view fires on each change to presented, and also when the id changes while
    // presented.
    LaunchedEffect(isPresented, analyticsId) {
        if (isPresented) {
            SharedAnalytics.modalView(analyticsId, "panel")
        }
    }

    // With no portal, the panel animates locally, and its progress drives the backdrop fade and
    // the panel slide.
    if (portal == null) {
        PresentationTransition(
            visible = isPresented,
            spec = AppPresentationStyle.animation(),
        ) { progress ->
            AppBottomPanelOverlay(
                onDismiss = { currentOnChange.value(false) },
                accent = currentAccent.value,
                presentationProgress = progress,
                modifier = Modifier.zIndex(900f),
                content = { currentContent.value() },
            )
        }
    } else {
        // The panel is registered only while presented. Because the effect is keyed on
        // isPresented, switching to false disposes it, and that disposal unregisters the entry.
        DisposableEffect(portal, isPresented) {
            if (isPresented) {
                portal.register(
                    id = instanceId,
                    onDismiss = { currentOnChange.value(false) },
                    onEscape = { true },
                    transition = PresentationHostTransition.sheet,
                    content = {
                        AppBottomPanelOverlay(
                            onDismiss = { currentOnChange.value(false) },
                            accent = currentAccent.value,
                            modifier = Modifier.fillMaxSize(),
                            content = { currentContent.value() },
                        )
                    },
                )
            }
            // This also runs when the portal instance changes, which removes the entry from the
            // old portal before the effect re-registers with the new one.
            onDispose { portal.unregister(instanceId) }
        }
        // This separate effect survives changes to isPresented and unregisters once the panel
        // leaves the composition.
        DisposableEffect(portal, instanceId) {
            onDispose { portal.unregister(instanceId) }
        }
    }
}

/**
 * Other names callers use: [isOpen]/[visible]/[presented] for [isPresented];
 * [onDismiss]/[onVisibleChange] for [onPresentedChange]; [accentColor]/[tintPrimary] for [accent];
 * [testTag] for [analyticsId]; [adjustableContent] for [content].
 */
@Composable
fun AppModal(
    isPresented: Boolean = false,
    onPresentedChange: (Boolean) -> Unit = {},
    configuration: AppModalConfiguration = AppModalConfiguration.large,
    accent: Color = AppTheme.interactionAccent,
    analyticsId: String = "",
    isOpen: Boolean? = null,
    visible: Boolean? = null,
    presented: Boolean? = null,
    onDismiss: ((Boolean) -> Unit)? = null,
    onVisibleChange: ((Boolean) -> Unit)? = null,
    accentColor: Color? = null,
    tintPrimary: Color? = null,
    testTag: String? = null,
    adjustableContent: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit = {},
) {
    // Each alias takes precedence over the parameter it stands for, in the order written. For
    // example, isOpen = false with isPresented = true yields false, and adjustableContent replaces
    // content whenever it is non-null.
    val isPresented = isOpen ?: visible ?: presented ?: isPresented
    val onPresentedChange = onDismiss ?: onVisibleChange ?: onPresentedChange
    val accent = accentColor ?: tintPrimary ?: accent
    val analyticsId = testTag ?: analyticsId
    val content = adjustableContent ?: content
    // The rest follows the same inline-or-portal scheme as AppBottomPanel. It uses the modal
    // overlay, which adds detents and drag handling.
    val portal = LocalAppPresentationPortal.current
    val currentContent = rememberUpdatedState(content)
    val currentOnChange = rememberUpdatedState(onPresentedChange)
    val currentConfiguration = rememberUpdatedState(configuration)
    val currentAccent = rememberUpdatedState(accent)
    val instanceId = remember { UUID.randomUUID().toString() }

    LaunchedEffect(isPresented) {
        if (isPresented) {
            SharedAnalytics.modalView(analyticsId, "panel")
        }
    }

    // Inline presentation passes the current accent directly, so it updates on recomposition
    // rather than through updated state.
    if (portal == null) {
        PresentationTransition(
            visible = isPresented,
            spec = AppPresentationStyle.animation(),
        ) { progress ->
            AppModalOverlay(
                onDismissRequest = { currentOnChange.value(false) },
                configuration = currentConfiguration.value,
                accent = accent,
                progress = progress,
                modifier = Modifier.zIndex(900f),
                panel = { currentContent.value() },
            )
        }
    } else {
        // Content registered with the portal gets a constant progress of 1, so the overlay does no
        // fade of its own there.
        DisposableEffect(portal, isPresented) {
            if (isPresented) {
                portal.register(
                    id = instanceId,
                    onDismiss = { currentOnChange.value(false) },
                    onEscape = { true },
                    transition = PresentationHostTransition.modal,
                    content = {
                        AppModalOverlay(
                            onDismissRequest = { currentOnChange.value(false) },
                            configuration = currentConfiguration.value,
                            accent = currentAccent.value,
                            progress = { 1f },
                            modifier = Modifier.fillMaxSize(),
                            panel = { currentContent.value() },
                        )
                    },
                )
            }
            onDispose { portal.unregister(instanceId) }
        }
        // Unregisters on leaving the composition, independently of changes to isPresented.
        DisposableEffect(portal) {
            onDispose { portal.unregister(instanceId) }
        }
    }
}

/**
 * Draws a faded backdrop with a bottom-anchored panel whose height follows the current detent. An
 * optional handle lets the user drag the panel, and finishDrag decides the outcome when the drag
 * ends.
 */
@Composable
fun AppModalOverlay(
    onDismissRequest: () -> Unit,
    configuration: AppModalConfiguration,
    accent: Color,
    progress: () -> Float,
    modifier: Modifier = Modifier,
    panel: @Composable () -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    val bottomInset = LocalAppSafeInsets.current.bottom
    val isActive = LocalPresentationActive.current
    val dismissKeyboard = rememberAppKeyboardDismiss()
    // The detent is seeded once from initialDetent. A later configuration with a different initial
    // detent does not reset it.
    val detent = remember { mutableStateOf(configuration.initialDetent) }
    val dragOffset = remember { Animatable(0f) }
    // The same shared animation settings are used both for returning the drag offset to zero and
    // for changing the detent height.
    val detentSpec: FiniteAnimationSpec<Float> = AppPresentationStyle.animation()
    val heightSpec: FiniteAnimationSpec<Dp> = AppPresentationStyle.animation()

    // Remembered on both inputs, so the backdrop, the back handler and LocalAppPresentationDismiss
    // all get the same lambda until the callback changes.
    val dismiss = remember(dismissKeyboard, onDismissRequest) {
        {
            dismissKeyboard()
            onDismissRequest()
        }
    }
    BackHandler(enabled = isActive && configuration.isDismissEnabled) {
        dismiss()
    }

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Keeping the height at 1dp or more avoids resolving detents against a zero height.
        val availableHeight = maxHeight.coerceAtLeast(1f.dp)
        // A change of detent animates the panel height rather than jumping to the new value.
        val targetHeight by animateDpAsState(
            targetValue = detent.value.resolvedHeight(availableHeight),
            animationSpec = heightSpec,
            label = "modalDetentHeight",
        )
        // Converted to pixels so the drag translation can be clamped against the panel's real
        // height.
        val targetHeightPx = with(density) { targetHeight.toPx() }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = progress().coerceIn(0f, 1f) },
            contentAlignment = Alignment.BottomCenter,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppPresentationStyle.backdrop)
                    .then(
                        if (!isActive) {
                            Modifier
                        } else {
                            // Keyed on both flags, so the gesture block restarts when either one
                            // changes.
                            Modifier.pointerInput(
                                configuration.dismissOnBackdrop,
                                configuration.isDismissEnabled,
                            ) {
                                // With either flag off, the block ends without a detector. Taps
                                // then pass through the backdrop and do not dismiss.
                                if (!configuration.dismissOnBackdrop || !configuration.isDismissEnabled) return@pointerInput
                                detectTapGestures { dismiss() }
                            }
                        },
                    ),
            )
            CompositionLocalProvider(
                LocalAppPresentationDismiss provides dismiss,
                LocalAppBottomPanelChromeContext provides AppBottomPanelChromeContext(
                    isProvided = true,
                    showsHandle = configuration.showsHandle,
                ),
            ) {
                // Bottom-anchored at the detent's height; a drag on the handle moves it down (dp in
                // dragOffset), never past its own height, and finishDrag settles it.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(targetHeight)
                        .graphicsLayer { translationY = (dragOffset.value * density.density).coerceIn(0f, targetHeightPx) }
                        .appBottomPanelBackground(accent)
                        // Keep taps on the panel from reaching the backdrop.
                        .then(if (isActive) Modifier.pointerInput(Unit) { detectTapGestures() } else Modifier)
                        .padding(bottom = bottomInset),
                ) {
                    // The handle is the only drag source. Without it the panel keeps its detent
                    // and cannot be dragged closed.
                    if (configuration.showsHandle) {
                        ModalHandle(
                            color = accent,
                            configuration = configuration,
                            onDragStart = { dy -> coroutineScope.launch { dragOffset.snapTo(dy) } },
                            onDragEnd = { dy ->
                                finishDrag(configuration, coroutineScope, availableHeight, dismiss, dragOffset, detent, detentSpec, dy)
                            },
                        )
                    }
                    // The panel content takes whatever height remains below the handle.
                    Box(Modifier.fillMaxWidth().weight(1f)) { panel() }
                }
            }
        }
    }
}

// Settles a finished drag: steps to the neighbouring detent, dismisses, or returns the sheet to rest.
private fun finishDrag(
    config: AppModalConfiguration,
    scope: CoroutineScope,
    availableHeight: Dp,
    dismiss: () -> Unit,
    dragOffset: Animatable<Float, AnimationVector1D>,
    detent: MutableState<AppModalDetent>,
    detentAnim: FiniteAnimationSpec<Float>,
    dy: Float,
) {
    // With dismissal disabled, every drag snaps back and no detent change happens.
    if (!config.isDismissEnabled) {
        scope.launch { dragOffset.snapTo(0f) }
        return
    }
    // Detents are ordered from shortest to tallest, so index + 1 means taller and index - 1 means
    // shorter.
    val detents = config.detents.sortedBy { it.resolvedHeight(availableHeight).value }
    val current = detent.value.resolvedHeight(availableHeight).value
    // Picks the sorted detent whose height is closest to the current one. An empty list falls back
    // to 0, and then only the dismiss or snap-back cases can match, because lastIndex is -1.
    val nearestIndex = detents.indices.minByOrNull { index ->
        abs(detents[index].resolvedHeight(availableHeight).value - current)
    } ?: 0

    when {
        // An upward drag of more than 48dp moves to the next taller detent. The height then
        // animates there while the drag offset eases back to 0.
        dy < -48f && nearestIndex < detents.lastIndex -> {
            detent.value = detents[nearestIndex + 1]
            scope.launch { dragOffset.animateTo(0f, detentAnim) }
        }

        // A downward drag of more than 76dp moves one detent shorter, when one exists. This is
        // checked before dismissal, so a 100dp drag from the second detent steps down rather than
        // closing.
        dy > 76f && nearestIndex > 0 -> {
            detent.value = detents[nearestIndex - 1]
            scope.launch { dragOffset.animateTo(0f, detentAnim) }
        }

        // This is reached only when no shorter detent exists. For example, at the shortest detent
        // a 100dp drag dismisses, while an 80dp drag snaps back.
        dy > 96f -> dismiss()

        else -> scope.launch { dragOffset.snapTo(0f) }
    }
}

// Drag handle region of the modal; drag offsets are reported in dp along the y axis.
@Composable
private fun ModalHandle(
    color: Color,
    configuration: AppModalConfiguration,
    onDragStart: (Float) -> Unit,
    onDragEnd: (Float) -> Unit
) {
    // Drag positions are divided by density, so finishDrag compares its thresholds in dp
    // regardless of screen density.
    val density = LocalDensity.current
    // An explicit region color wins. Otherwise the accent is faded by the tint opacity, so an
    // accent alpha of 1 with an opacity of 0.1 gives 0.1.
    val handleFill = configuration.handleRegionColor
        ?: color.copy(alpha = color.alpha * configuration.handleRegionTintOpacity)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(24.dp)
            .background(handleFill)
            .swiftDragGesture(
                8.dp,
                onChanged = { onDragStart(it.y / density.density) },
                onEnded = { onDragEnd(it.y / density.density) }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The grabber pill always uses the accent at 0.24 of its own alpha.
        Box(
            modifier = Modifier
                .width(38.dp)
                .height(4.dp)
                .clip(CircleShape)
                .background(color.copy(alpha = color.alpha * 0.24f))
        )
    }
}

/**
 * Callers name the same arguments differently: [open]/[isOpen]/[visible]/[presented] for
 * [isPresented]; [onIsPresentedChange]/[onOpenChange]/[onDismissRequest]/[onDismiss] for
 * [onPresentedChange]; [color]/[tint]/[role]/[accentColor] for [accent]; [dismissOnClickOutside]
 * for [dismissOnBackdrop] and [dismissOnBackPress] for [isDismissEnabled].
 */
@Composable
fun AppDialog(
    isPresented: Boolean = false,
    onPresentedChange: (Boolean) -> Unit = {},
    dismissOnBackdrop: Boolean = true,
    isDismissEnabled: Boolean = true,
    accent: Color = AppTheme.interactionAccent,
    analyticsId: String = "",
    open: Boolean? = null,
    isOpen: Boolean? = null,
    visible: Boolean? = null,
    presented: Boolean? = null,
    onIsPresentedChange: ((Boolean) -> Unit)? = null,
    onOpenChange: ((Boolean) -> Unit)? = null,
    onDismissRequest: ((Boolean) -> Unit)? = null,
    onDismiss: ((Boolean) -> Unit)? = null,
    color: Color? = null,
    tint: Color? = null,
    role: Color? = null,
    accentColor: Color? = null,
    dismissOnBackPress: Boolean? = null,
    dismissOnClickOutside: Boolean? = null,
    dialogTestTag: String? = null,
    content: @Composable () -> Unit
) {
    // Aliases win over the named parameters in the order written. For example, open overrides
    // isOpen, and both override isPresented.
    val isPresented = open ?: isOpen ?: visible ?: presented ?: isPresented
    val onPresentedChange = onIsPresentedChange ?: onOpenChange ?: onDismissRequest ?: onDismiss ?: onPresentedChange
    val dismissOnBackdrop = dismissOnClickOutside ?: dismissOnBackdrop
    val isDismissEnabled = dismissOnBackPress ?: isDismissEnabled
    val analyticsId = dialogTestTag ?: analyticsId
    @Suppress("UNUSED_VARIABLE")
    val accent = color ?: tint ?: role ?: accentColor ?: accent
    // Updated state lets the overlay's lambdas call the newest content and callback while the
    // transition keeps running.
    val contentState = rememberUpdatedState(content)
    val changeState = rememberUpdatedState(onPresentedChange)
    LaunchedEffect(isPresented) {
        if (isPresented) {
            SharedAnalytics.modalView(analyticsId, "dialog")
        }
    }
    // The dialog always animates inline, at z-index 950, which stacks it above panels and modals
    // at 900 and below full-screen content at 980.
    PresentationTransition(
        visible = isPresented,
        spec = AppPresentationStyle.animation()
    ) { progress ->
        AppDialogOverlay(
            onDismissRequest = { changeState.value(false) },
            dismissOnBackdrop = dismissOnBackdrop,
            isDismissEnabled = isDismissEnabled,
            progress = progress,
            modifier = Modifier.zIndex(950f),
            content = { contentState.value() }
        )
    }
}

/**
 * Shows centered content over a backdrop. The width is bounded, the content is clipped to the
 * dialog shape, and back and backdrop taps are gated on the two dismissal flags.
 */
@Composable
private fun AppDialogOverlay(
    onDismissRequest: () -> Unit,
    dismissOnBackdrop: Boolean,
    isDismissEnabled: Boolean,
    progress: () -> Float,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val active = LocalPresentationActive.current
    val keyboardDismiss = rememberAppKeyboardDismiss()
    // Hide the keyboard before handing the dismissal to the caller.
    val dismiss = {
        keyboardDismiss()
        onDismissRequest()
    }
    // Back dismisses only while the dialog is active and dismissal is enabled. Otherwise the back
    // press is left to other handlers.
    BackHandler(enabled = active && isDismissEnabled) { dismiss() }
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .graphicsLayer { alpha = progress().coerceIn(0f, 1f) },
        contentAlignment = Alignment.Center,
    ) {
        // Panel width: 32dp narrower than the container, kept between 280dp and 370dp.
        val dialogWidth = min(370f, max(maxWidth.value - 32f, 280f)).dp
        // The shape is only used to clip the content. No fill or border is drawn here, so the
        // content supplies its own surface.
        val panelShape = ContinuousRoundedRectShape(AppPresentationStyle.dialogCornerRadius)
        Box(
            Modifier
                .fillMaxSize()
                .background(AppPresentationStyle.backdrop)
                .then(
                    if (active) {
                        // Both flags are checked inside the tap handler. With either flag off, a
                        // backdrop tap is still consumed but does nothing. Worked example for the
                        // width computed above: maxWidth 360 gives 328dp, 300 gives 280, and 500
                        // gives 370.
                        Modifier.pointerInput(dismissOnBackdrop, isDismissEnabled) {
                            detectTapGestures {
                                if (dismissOnBackdrop && isDismissEnabled) dismiss()
                            }
                        }
                    } else {
                        Modifier
                    },
                ),
        )
        CompositionLocalProvider(LocalAppPresentationDismiss provides dismiss) {
            // Taps on the panel are consumed so they do not reach the backdrop.
            Box(
                modifier = Modifier
                    .width(dialogWidth)
                    .graphicsLayer { alpha = progress().coerceIn(0f, 1f) }
                    .clip(panelShape)
                    // Keep taps on the panel from reaching the backdrop.
                    .then(if (active) Modifier.pointerInput(Unit) { detectTapGestures() } else Modifier),
            ) {
                content()
            }
        }
    }
}

/**
 * Covers the screen at z-index 980 with caller content that fades in and out, with no backdrop and
 * no portal. Back and LocalAppPresentationDismiss both report false to the caller.
 */
@Composable
fun AppFullScreenPresentation(
    isPresented: Boolean = false,
    onPresentedChange: (Boolean) -> Unit = {},
    analyticsId: String = "",
    presented: Boolean? = null,
    onDismiss: ((Boolean) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // presented/onDismiss are the names some callers use.
    val isPresented = presented ?: isPresented
    // onDismiss wins over onPresentedChange whenever it is given.
    val onPresentedChange = onDismiss ?: onPresentedChange
    val currentContent by rememberUpdatedState(content)
    val currentOnChange by rememberUpdatedState(onPresentedChange)
    LaunchedEffect(isPresented) {
        if (isPresented) {
            SharedAnalytics.modalView(analyticsId, "fullscreen")
        }
    }
    // The back handler sits inside the transition content, so it exists only while the content is
    // composed and is enabled only until the exit begins.
    PresentationTransition(isPresented, AppPresentationStyle.animation()) { progress ->
        val active = LocalPresentationActive.current
        BackHandler(enabled = active) { currentOnChange(false) }
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(980f),
        ) {
            // While active, the full-size empty tap detector consumes taps so they do not reach
            // the content beneath.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = progress().coerceIn(0f, 1f) }
                    .then(if (active) Modifier.pointerInput(Unit) { detectTapGestures() } else Modifier),
            ) {
                // Descendants that call LocalAppPresentationDismiss reach the latest callback with
                // false.
                CompositionLocalProvider(LocalAppPresentationDismiss provides { currentOnChange(false) }) {
                    currentContent()
                }
            }
        }
    }
}

// Shows content through the nearest portal, or inline above siblings when no portal is provided.
@Composable
fun AppPresentationOverlay(
    visible: Boolean,
    content: @Composable () -> Unit,
) {
    // The id is remembered, so repeated present and dismiss calls from this call site refer to the
    // same portal entry.
    val portal = LocalAppPresentationPortal.current
    val updatedContent by rememberUpdatedState(content)
    val id = remember { UUID.randomUUID().toString() }
    // Without a portal, the content appears and disappears at once, with no animation, and the
    // early return skips the portal effects.
    if (portal == null) {
        if (visible) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(980f),
            ) {
                content()
            }
        }
        return
    }

    // Changing visible re-runs this effect, calling present when true and dismiss when false. Its
    // own disposal does nothing, so a key change alone never removes the entry.
    DisposableEffect(portal, visible) {
        if (visible) {
            portal.present(id) {
                updatedContent()
            }
        } else {
            portal.dismiss(id)
        }

        onDispose {
        }
    }

    // Removes the presented entry when this overlay leaves the composition.
    DisposableEffect(portal, id) {
        onDispose {
            portal.dismiss(id)
        }
    }
}

/*
 * Lays out the compass page as two blocks placed inside a caller's column. The first is a
 * fixed-height scene that crossfades a painting and overlays the current reading. The second is a
 * paper-coloured column with the status text, the stone dial, the measuring block and a run of
 * sheets. The class only carries values and state holders passed in by its owner; Content reads
 * them while composing and writes back through the mutable ones, such as dial position, focus
 * flag, gloss and feedback. The dial's top and height are published only after layout, so anything
 * reading them sees the last laid-out values. Lock, unlock, save and profile-creation actions each
 * log an analytics click before doing their work.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayDayBook
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.SafeInsets
import com.belnorel.app.design.easeInOut
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.TopPullStretchState
import com.belnorel.app.shared.pullStretchScene

/**
 * Plain parameters are fixed for one instance, while the MutableState, MutableFloatState and
 * MutableIntState parameters are shared with the caller, so writes made here are seen by every
 * other holder.
 */
internal class DirectionCompassPageContent(
    private val width: Dp,
    private val sceneH: Dp,
    private val insets: SafeInsets,
    private val pullStretch: TopPullStretchState,
    private val displayedHeading: Double?,
    private val currentMountain: CompassMountain?,
    private val currentDirection: CompassDirection?,
    private val reduceMotion: Boolean,
    private val sceneMountainIndex: androidx.compose.runtime.MutableState<Int?>,
    private val isSteady: Boolean,
    private val book: androidx.compose.runtime.MutableState<TodayDayBook?>,
    private val density: Density,
    private val profile: HomeProfile,
    private val viewModel: DirectionCompassViewModel,
    private val sensorUnavailable: Boolean,
    private val onCreateProfile: () -> Unit,
    private val dialTop: MutableFloatState,
    private val dialHeightPx: MutableFloatState,
    private val locked: CompassLockedMeasurement?,
    private val levelOK: Boolean,
    private val accuracyOK: Boolean,
    private val isLocked: Boolean,
    private val readinessHint: String?,
    private val focusManager: FocusManager,
    private val lightStore: AppLightInteractionStore,
    private val onOpenHomeArrangement: () -> Unit,
    private val lightFeedback: androidx.compose.runtime.MutableState<AppLightFeedback?>,
    private val noteFocused: androidx.compose.runtime.MutableState<Boolean>,
    private val onOpenBiography: () -> Unit,
    private val currentOpposite: CompassMountain?,
    private val gloss: androidx.compose.runtime.MutableState<CompassGloss?>,
    private val highlightedRecordID: androidx.compose.runtime.MutableState<String?>,
    private val deleteCandidate: androidx.compose.runtime.MutableState<CompassLocalMeasurementRecord?>,
    private val scrollToMeasureTick: MutableIntState,
    private val guideOpen: androidx.compose.runtime.MutableState<Boolean>,
) {
    // Needs a ColumnScope because it emits two sibling blocks, the scene Box and the content
    // Column, which the caller stacks vertically.
    @Composable
    fun androidx.compose.foundation.layout.ColumnScope.Content() {
        
            // The scene is exactly width by sceneH, which is why the dial position below starts
            // from sceneH.
            Box(modifier = Modifier.width(width).height(sceneH)) {
                // The pull offset is passed as a lambda, so pullStretchScene reads
                // pullStretch.pullPx itself rather than receiving a fixed value.
                Box(modifier = Modifier.fillMaxSize().pullStretchScene(sceneH) { pullStretch.pullPx }) {
                    // A null mountain index becomes -1 so Crossfade always has a key, and the
                    // painting turns -1 back into null. With reduceMotion the fade lasts 0ms,
                    // otherwise 800ms.
                    Crossfade(targetState = sceneMountainIndex.value ?: -1, animationSpec = tween(if (reduceMotion) 0 else 800, easing = easeInOut), label = "compassPainting") {
                        CompassPaintingView(todayBook = book.value, lockedDirectionIndex = it.takeIf { it >= 0 }, isFacedown = isSteady, windowWidth = width, windowHeight = sceneH)
                    }
                    // The gradient stays clear over the top 56%, reaches paperDeep at 55% alpha by
                    // 78% and full paperDeep at the bottom, matching the background of the Column
                    // below.
                    Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(0f to Color.Transparent, 0.56f to Color.Transparent, 0.78f to BiographyStyle.paperDeep.copy(alpha = 0.55f), 1f to BiographyStyle.paperDeep)))
                }
                val bookForMoment = book.value
                // Composed after the painting and gradient, so it draws on top, anchored
                // bottom-left over the darkened band.
                CompassMoment(
                    d = displayedHeading,
                    mountain = currentMountain,
                    direction = currentDirection,
                    book = bookForMoment,
                    modifier = Modifier.align(Alignment.BottomStart).padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 14.dp),
                )
            }
            
            // Bottom padding is 56dp plus the bottom safe inset, so the last paragraph sits above
            // the system area.
            Column(modifier = Modifier.fillMaxWidth().background(BiographyStyle.paperDeep).padding(bottom = 56.dp + insets.bottom)) {
                
                // The dial radius is 30% of the width, capped at 132dp. For example, width 360dp
                // gives 108dp, and width 480dp gives 144dp, which is capped to 132dp.
                val dialSize = minOf(width.value * 0.30f, 132f).dp
                // The dial is lifted by 95% of its radius so it overlaps the scene; a 108dp radius
                // gives 102.6dp.
                val dialOverlap = (dialSize.value * 0.95f).dp
                val dialColor = book.value?.let { CompassLexicon.angle(it.person.remedyElement) }
                // The status column gets what is left after the dial diameter and the 20, 24 and
                // 10dp gaps, but never less than 80dp. At 360dp wide with a 108dp radius: 360 −
                // 216 − 54 = 90dp.
                val statusWidth = maxOf(width.value - dialSize.value * 2 - 20 - 24 - 10, 80f).dp
                // The row height is the part of the dial below the scene edge plus 6dp: 216 −
                // 102.6 + 6 = 119.4dp.
                Box(modifier = Modifier.fillMaxWidth().height(2 * dialSize - dialOverlap + 6.dp).onGloballyPositioned { coordinates: LayoutCoordinates ->
                    // Dial top in pixels, measured from the top of the scene.
                    dialTop.floatValue = with(density) { sceneH.toPx() } + coordinates.positionInParent().y
                    // This is the pixel height of the whole row Box, not of the dial alone.
                    dialHeightPx.floatValue = coordinates.size.height.toFloat()
                }) {
                    // isSettling comes from sensorUnavailable and isLevel from heading stability.
                    // alignedText uses the level label only when a level reading is available,
                    // otherwise a fixed fallback text.
                    CompassStatusColumn(
                        measurement = locked,
                        isSettling = sensorUnavailable,
                        isReady = displayedHeading != null,
                        isAligned = levelOK,
                        alignedText = if (viewModel.level.isAvailable) viewModel.level.label else "保持手机水平",
                        isLevel = viewModel.isHeadingStable,
                        isPrecise = accuracyOK,
                        preciseLabel = viewModel.heading.northReference.title,
                        accuracy = viewModel.heading.accuracy,
                        modifier = Modifier.align(Alignment.TopStart).widthIn(max = statusWidth).padding(start = 24.dp, top = 14.dp),
                    )
                    // requiredSize keeps the full diameter even though the row is shorter, and the
                    // negative offset raises the dial by dialOverlap into the scene. markerAngle
                    // comes from the book's remedy element and is null while no book is loaded.
                    CompassStoneDial(
                        radius = dialSize,
                        rotation = viewModel.displayedDialRotation,
                        mountain = currentMountain,
                        direction = currentDirection,
                        heading = displayedHeading,
                        locked = isLocked,
                        unavailable = sensorUnavailable,
                        modifier = Modifier.align(Alignment.TopEnd).padding(end = 20.dp).offset(y = -dialOverlap).requiredSize(2 * dialSize),
                        markerAngle = dialColor,
                    )
                }
                
                Box(modifier = Modifier.padding(start = 24.dp, top = 18.dp, end = 24.dp).fillMaxWidth().animateContentSize(animationSpec = tween(250, easing = easeInOut))) {
                    // The width subtracts the 24dp padding on each side of the enclosing Box.
                    // onRemoveLocked and onShareLocked behave the same and differ only in the
                    // analytics label. Both keep the selected target. onSave clears focus, saves
                    // locally, and only then records the light event and shows feedback.
                    CompassMeasureBlock(
                        size = width - 48.dp,
                        viewModel = viewModel,
                        locked = locked,
                        sensorUnavailable = sensorUnavailable,
                        lockTipText = readinessHint,
                        format = { code -> targetName(viewModel, code) },
                        onLock = { Analytics.click("measure_block_lock"); lock(viewModel) },
                        onRemoveLocked = { Analytics.click("locked_paper_unlock_2"); unlock(focusManager, viewModel) },
                        onShareLocked = { Analytics.click("locked_paper_unlock"); unlock(focusManager, viewModel) },
                        onSave = { Analytics.click("locked_paper_save"); save(focusManager, viewModel, profile, lightStore, lightFeedback, it) },
                        onToggleLockTip = { focused -> noteFocused.value = focused },
                        lockTipHighlighted = noteFocused.value,
                        onCloseLocked = onOpenHomeArrangement,
                    )
                }
                // Uses the same 48dp inset width as the measure block. isStartMode reuses
                // sensorUnavailable, and exactBranch is the view model's selected target code.
                CompassHeading(day = width - 48.dp, profile = profile, book = book.value, selected = currentDirection, exactBranch = viewModel.selectedTargetCode, isStartMode = sensorUnavailable, modifier = Modifier.padding(start = 24.dp, top = 30.dp, end = 24.dp))
                // The sheets use a narrower 14dp side inset with 18dp between each sheet.
                Column(modifier = Modifier.padding(start = 14.dp, top = 26.dp, end = 14.dp), verticalArrangement = Arrangement.spacedBy(18.dp), horizontalAlignment = Alignment.Start) {
                    // Tapping a gloss key replaces gloss.value with a lookup built from the
                    // current direction and mountain, so any holder of that state sees the new
                    // gloss.
                    CompassSheet(
                        content = {
                            CompassOriginSheet(direction = currentDirection, mountain = currentMountain, opposite = currentOpposite, heading = displayedHeading, onGloss = { key -> gloss.value = CompassLexicon.gloss(key, currentDirection, currentMountain) })
                        },
                    )
                    // The home sheet gets the shared highlight, delete-candidate and scroll-tick
                    // states themselves, so changes it makes reach the page owner.
                    CompassSheet(
                        content = {
                            DirectionCompassHomeSheetContent(
                                viewModel = viewModel,
                                onOpenHomeArrangement = onOpenHomeArrangement,
                                highlightedRecordId = highlightedRecordID,
                                deleteCandidate = deleteCandidate,
                                scrollToMeasureTick = scrollToMeasureTick,
                            )
                        },
                    )
                    // Unlike its neighbours, the remedy sheet is not wrapped in CompassSheet and
                    // takes the book and profile directly.
                    CompassRemedySheet(book = book.value, profile = profile, onOpenBiography = onOpenBiography)
                    CompassSheet(
                        content = {
                            DirectionCompassGuideSheetContent(viewModel = viewModel, guideOpen = guideOpen)
                        },
                    )
                }
                // Shown only for preview profiles; its button logs a click before calling
                // onCreateProfile.
                if (profile.isPreview) CompassPreviewNote(profile = profile, modifier = Modifier.padding(start = 24.dp, top = 28.dp, end = 24.dp), onBuild = { Analytics.click("preview_note_create_profile"); onCreateProfile() })
                // The view model's disclaimer is drawn last in the column, at size 11 with the ink
                // colour at 80% alpha.
                CompassParagraph(viewModel.reference.disclaimer, size = 11f, color = BiographyStyle.ink3.copy(alpha = 0.8f), spacing = 3f, modifier = Modifier.padding(start = 24.dp, top = 36.dp, end = 24.dp))
            }
    }
}

/*
 * Provides a top-bar profile switcher: a capsule button showing a shortened profile name with a
 * chevron that rotates while expanded, a create-profile chip shown only for preview profiles, a
 * dropdown overlay listing the session's profiles plus a quick-create row, and a bottom toast. The
 * overlay reads its `TopBarProfileSession` from `LocalTopBarProfileSession` unless one is passed
 * in, and draws nothing when neither is present. Choosing a different profile calls the caller's
 * `onSelect` first, then `session.selectProfile`, then closes the overlay through
 * `onPresentedChange(false)`. The chevron and the overlay share `pickerAnimation()`, so they move
 * in step, and each tap is logged through `SharedAnalytics`.
 */
package com.belnorel.app.shared

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.AppTypography
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.SwiftUIAnimation
import com.belnorel.app.design.black
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.sansStyle
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkTopBarCapsuleButton

private const val ALWAYS_SHOW_SWITCH_CHIP_FOR_FORMAL_PROFILE = false

/**
 * Defaults to null, so any composable outside a provider gets no session and the overlay stays
 * hidden.
 */
val LocalTopBarProfileSession = compositionLocalOf<TopBarProfileSession?> { null }

private val drawerBodyEmphasis: TextStyle = sansStyle(12.5f, FontWeight.Medium)

@Composable
fun TopBarProfileSwitcherButton(
    profileName: String,
    expanded: Boolean,
    action: () -> Unit,
    modifier: Modifier = Modifier,
    textColor: Color = AppTheme.interactionAccentText,
) {
    // Turns the chevron from 0° to 180° while expanded, so it points up. It uses the overlay's
    // animation spec so the flip matches the panel's transition.
    val rotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = TopBarProfileSwitcherStyle.pickerAnimation(),
        label = "chevronRotation",
    )
    // The outer box is as tall as the hit target, while the visible capsule inside is only
    // `buttonSize` tall, so the tappable area is larger than what is drawn.
    Box(
        modifier = modifier
            .plainClickable(onClick = action)
            .height(AppTopBarMetrics.buttonHitTargetSize),
        contentAlignment = Alignment.Center,
    ) {
        // A corner radius of half the capsule's height gives fully rounded ends. The border alpha
        // scales with the text colour's own alpha, so a faded `textColor` also fades the outline.
        Row(
            modifier = Modifier
                .height(AppTopBarMetrics.buttonSize)
                .continuousPaper(
                    fill = AppTheme.surface.copy(alpha = 0.72f),
                    border = textColor.copy(alpha = textColor.alpha * 0.12f),
                    borderWidth = 0.6.dp,
                    radius = AppTopBarMetrics.buttonSize / 2,
                )
                .padding(horizontal = 11.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                TopBarProfileSwitcherStyle.compactName(profileName),
                sansStyle(12.5f, FontWeight.Medium),
                textColor,
                maxLines = 1,
                softWrap = false,
                modifier = Modifier.wrapContentWidth(),
            )
            // The fixed 11dp box keeps the row's layout unchanged while the icon rotates inside
            // it.
            Box(
                modifier = Modifier.size(11.dp),
                contentAlignment = Alignment.Center,
            ) {
                // `rotation` is read inside the layer block, so animation frames update only this
                // layer's transform.
                Box(modifier = Modifier.graphicsLayer { rotationZ = rotation }) {
                    SFSymbolIcon(
                        systemName = "chevron.down",
                        size = 9.dp,
                        color = textColor.copy(alpha = textColor.alpha * 0.72f),
                        weight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

@Composable
fun TopBarProfileChip(
    profile: TopBarProfile,
    expanded: Boolean,
    onCreateProfile: () -> Unit,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
    showCreate: Boolean = false,
    label: String = "换一个人的画",
) {
    val rotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = TopBarProfileSwitcherStyle.pickerAnimation(),
        label = "chipChevron",
    )
    // Only preview profiles render anything here, and `showCreate` controls whether the capsule is
    // visible. The click is logged before `onCreateProfile` runs.
    if (profile.isPreview) {
        InkTopBarCapsuleButton(
            title = "建一份自己的档案",
            onClick = {
                SharedAnalytics.click("top_bar_profile_chip_create_profile")
                onCreateProfile()
            },
            modifier = modifier,
            visible = showCreate,
            startSlot = {},
        )
    }
}

@Composable
fun TopBarProfileSwitcherOverlay(
    presented: Boolean,
    onPresentedChange: (Boolean) -> Unit,
    selectedProfile: TopBarProfile,
    onRequestCreateProfile: () -> Unit,
    modifier: Modifier = Modifier,
    topOffset: Dp = 16.dp,
    onSelect: ((TopBarProfile) -> Unit)? = null,
    session: TopBarProfileSession? = LocalTopBarProfileSession.current,
) {
    // With no explicit or provided session, the function returns before composing any overlay.
    val localSession = session ?: return
    // `close` always calls the newest `onPresentedChange`, even if the parent passes a new lambda
    // while the transition content keeps the old closure.
    val latestOnPresentedChange by rememberUpdatedState(onPresentedChange)
    PresentationTransition(
        presented,
        TopBarProfileSwitcherStyle.pickerAnimation(),
    ) { progress ->
        TopBarProfileSwitcherContent(
            progress = progress,
            profile = selectedProfile,
            session = localSession,
            topOffset = topOffset,
            onSelect = onSelect,
            onRequestCreateProfile = onRequestCreateProfile,
            close = { latestOnPresentedChange(false) },
            modifier = modifier,
        )
    }
}

@Composable
private fun TopBarProfileSwitcherContent(
    progress: () -> Float,
    profile: TopBarProfile,
    session: TopBarProfileSession,
    topOffset: Dp,
    onSelect: ((TopBarProfile) -> Unit)?,
    onRequestCreateProfile: () -> Unit,
    close: () -> Unit,
    modifier: Modifier,
) {
    val safeInsets = LocalAppSafeInsets.current
    val isPresented = LocalPresentationActive.current
    // This profile-dependent tint colours the panel shadow, border and quick-create row, and each
    // profile row gets its own tint from the session.
    val environmentText = session.environmentTextColor(profile)
    val panelShape = ContinuousRoundedRectShape(18.dp)
    Box(
        modifier = modifier.fillMaxSize(),
    ) {
        // Near-transparent backdrop below the top bar that closes the switcher on tap.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = safeInsets.top + AppTopBarMetrics.profilePickerTopOffset + 6.dp)
                .graphicsLayer { alpha = progress().coerceIn(0f, 1f) }
                .background(black(0.001f))
                .then(
                    if (isPresented) {
                        // The backdrop reacts to taps only while the presentation is active, so
                        // taps pass through during the dismiss animation.
                        Modifier.pointerInput(Unit) {
                            detectTapGestures {
                                SharedAnalytics.click("top_bar_profile_switcher_overlay_close")
                                close()
                            }
                        }
                    } else {
                        Modifier
                    },
                ),
        )
        // The panel is pinned to the top-end corner, and `topOffset` is used as its end padding.
        // The two `continuousPaper` layers stack a half-white fill under a 90% surface fill with
        // the border.
        Column(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = safeInsets.top + AppTopBarMetrics.profilePickerTopOffset)
                .padding(end = topOffset)
                .graphicsLayer {
                    val transitionProgress = progress()
                    // Scale grows linearly from 0.96 to 1.0; for example, progress 0.5 gives 0.04
                    // × 0.5 + 0.96 = 0.98.
                    val scale = 0.04f * transitionProgress + 0.96f
                    scaleX = scale
                    scaleY = scale
                    // The pivot is the top-right corner, matching the `TopEnd` alignment, so the
                    // panel seems to grow out of the button above it.
                    transformOrigin = TransformOrigin(1f, 0f)
                    // Clamping keeps alpha within 0..1 even if the animation's progress goes past
                    // either end.
                    alpha = transitionProgress.coerceIn(0f, 1f)
                }
                .width(178.dp)
                .iosShadow(
                    environmentText.copy(alpha = environmentText.alpha * 0.08f),
                    16.dp,
                    0.dp,
                    10.dp,
                    panelShape,
                )
                .iosShadow(black(0.04f), 4.dp, 0.dp, 1.dp, panelShape)
                .continuousPaper(
                    fill = Color.White.copy(alpha = 0.5f),
                    radius = 18.dp,
                )
                .continuousPaper(
                    fill = AppTheme.surface.copy(alpha = 0.9f),
                    border = environmentText.copy(alpha = environmentText.alpha * 0.1f),
                    borderWidth = 0.8.dp,
                    radius = 18.dp,
                )
                .padding(vertical = 6.dp)
                .then(
                    if (isPresented) {
                        // Swallow taps on the panel so they don't reach the backdrop.
                        Modifier.pointerInput(Unit) {
                            detectTapGestures(onTap = {})
                        }
                    } else {
                        Modifier
                    },
                ),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Rows follow the order of `session.profiles`, and a row counts as selected when its
            // id matches the current profile's id.
            session.profiles.forEach { candidate ->
                ProfileRow(
                    profile = candidate,
                    selected = candidate.id == profile.id,
                    color = session.environmentTextColor(candidate),
                    onClick = {
                        SharedAnalytics.click("profile_row_select_profile")
                        if (candidate.id != profile.id) {
                            onSelect?.invoke(candidate)
                            session.selectProfile(candidate)
                        }
                        close()
                    },
                )
            }
            // The extra 2dp on top of the column's 6dp spacing gives an 8dp gap before the create
            // row.
            Box(modifier = Modifier.padding(top = 2.dp)) {
                QuickCreateRow(
                    color = environmentText,
                    onClick = {
                        SharedAnalytics.click("quick_create_row_request_create_profile")
                        onRequestCreateProfile()
                    },
                )
            }
        }
    }
}

@Composable
private fun ProfileRow(
    profile: TopBarProfile,
    selected: Boolean,
    color: Color,
    onClick: () -> Unit,
) {
    // The unselected fill has alpha 0.001, which is practically invisible, while the selected fill
    // is a faint wash of the profile's own colour.
    Row(
        modifier = Modifier
            .padding(horizontal = 6.dp)
            .fillMaxWidth()
            .plainClickable(onClick = onClick)
            .height(44.dp)
            .continuousPaper(
                fill = if (selected) color.copy(alpha = color.alpha * 0.055f) else AppTheme.surface.copy(alpha = 0.001f),
                radius = 12.dp,
            )
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The name takes all width left beside the 16dp icon box, and it shrinks to as little as
        // 78% of its size to fit before any other fitting applies.
        MinimumScaleText(
            text = profile.name,
            style = drawerBodyEmphasis,
            color = if (selected) color else AppTheme.textSecondary,
            minScale = 0.78f,
            modifier = Modifier.weight(1f),
        )
        Box(
            modifier = Modifier.size(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The selected row shows a filled check, and the other rows show a faint chevron
            // pointing right.
            if (selected) {
                SFSymbolIcon(
                    systemName = "checkmark.circle.fill",
                    size = 13.dp,
                    color = color.copy(alpha = color.alpha * 0.9f),
                    weight = FontWeight.SemiBold,
                )
            } else {
                SFSymbolIcon(
                    systemName = "chevron.right",
                    size = 10.dp,
                    color = AppTheme.textTertiary.copy(alpha = 0.66f),
                    weight = FontWeight.SemiBold,
                )
            }
        }
    }
}

@Composable
private fun QuickCreateRow(
    color: Color,
    onClick: () -> Unit,
) {
    // Every element in the row uses this colour at 90% of the given alpha, and the trailing glyph
    // drops further to 70% of that.
    val contentColor = color.copy(alpha = color.alpha * 0.9f)
    Row(
        modifier = Modifier
            .padding(horizontal = 6.dp)
            .fillMaxWidth()
            .plainClickable(onClick = onClick)
            .height(44.dp)
            .continuousPaper(
                fill = color.copy(alpha = color.alpha * 0.045f),
                radius = 12.dp,
            )
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SFSymbolIcon(
            systemName = "plus.circle.fill",
            size = 14.dp,
            color = contentColor,
            weight = FontWeight.SemiBold,
        )
        AppText("快建档", drawerBodyEmphasis, contentColor)
        // The spacer pushes the forward glyph to the trailing edge of the row.
        Spacer(Modifier.weight(1f))
        InkGlyph(
            InkGlyphKind.Forward,
            iconSize = 10.dp,
            color = contentColor.copy(alpha = contentColor.alpha * 0.7f),
        )
    }
}

@Composable
fun TopBarProfileActionToast(
    text: String? = null,
    modifier: Modifier = Modifier,
    message: String? = null,
) {
    // message is the name some callers use for text.
    val text = message ?: text
    // Keeps the last shown text so it stays visible while the toast animates out.
    val latest = remember { arrayOfNulls<String>(1) }
    // Both null and empty text count as hidden.
    val visible = !text.isNullOrEmpty()
    // `latest` is written only while visible, so on hide it still holds the old text for the exit
    // animation.
    if (visible) latest[0] = text
    PresentationTransition(
        visible,
        SwiftUIAnimation.easeOut(0.18f),
    ) { progress ->
        val displayText = latest[0] ?: return@PresentationTransition
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.BottomCenter,
        ) {
            Box(
                modifier = Modifier
                    .padding(bottom = 24.dp)
                    .graphicsLayer {
                        val transitionProgress = progress()
                        // At progress 0 the toast sits lower by its own height plus the 24dp
                        // bottom padding, which puts it just below its container's bottom edge. At
                        // progress 1 the offset is zero.
                        translationY = (1f - transitionProgress) * (size.height + 24.dp.toPx())
                        alpha = transitionProgress.coerceIn(0f, 1f)
                    }
                    .continuousPaper(
                        fill = black(0.78f),
                        radius = 100.dp,
                    )
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            ) {
                AppText(displayText, AppTypography.toast, Color.White)
            }
        }
    }
}

package com.belnorel.app.feature.mindtrace

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

import com.belnorel.app.feature.mindtrace.data.MindTraceProfile

/**
 * Presentation chrome the MindTrace screens render but do not own: a forward glyph, the profile
 * chip, the profile switcher overlay, and a confirmation dialog.
 */
interface MindTraceChromePort {
    /** A forward glyph of the given size and color. */
    @Composable
    fun ForwardGlyph(size: Dp, color: Color)

    /** The chip shown for a profile. */
    @Composable
    fun ProfileChip(
        profile: MindTraceProfile,
        selected: Boolean,
        onClick: () -> Unit,
        onLongClick: () -> Unit
    )

    /**
     * The profile switcher overlay. Default no-op so a minimal port needs no implementation.
     */
    @Composable
    fun ProfileSwitcherOverlay(
        visible: Boolean,
        selectedProfile: MindTraceProfile,
        inset: Dp,
        onDismiss: () -> Unit,
        onRequestCreateProfile: () -> Unit
    ) {}

    /** A confirmation dialog with confirm/dismiss labels. */
    @Composable
    fun ConfirmationDialog(
        open: Boolean,
        title: String,
        message: String,
        confirmText: String,
        dismissText: String,
        destructive: Boolean,
        onConfirm: () -> Unit,
        onDismiss: () -> Unit
    )
}

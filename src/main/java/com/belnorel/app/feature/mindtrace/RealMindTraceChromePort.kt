/*
 * Adapts the mind-trace screen's chrome calls onto the shared app composables, forwarding each
 * argument and wrapping MindTraceProfile values in ProfileAdapter wherever the shared chip and
 * overlay take a profile. The shared overlay and dialog report presentation changes as a Boolean,
 * so remembered lambdas turn a change to closed into the port's single dismiss or cancel callback.
 * The object holds no state of its own, so whether anything is shown depends only on the flags
 * callers pass in.
 */
package com.belnorel.app.feature.mindtrace

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.belnorel.app.feature.mindtrace.data.MindTraceProfile
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.shared.AppConfirmationDialog
import com.belnorel.app.shared.AppDialog
import com.belnorel.app.shared.TopBarProfileChip
import com.belnorel.app.shared.TopBarProfileSwitcherOverlay

/**
 * Real [MindTraceChromePort] built on the shared app composables
 * ([InkGlyph], the top-bar profile chip/overlay and the app dialog).
 */
object RealMindTraceChromePort : MindTraceChromePort {

    @Composable
    override fun ForwardGlyph(size: Dp, tint: Color) {
        InkGlyph(InkGlyphKind.Forward, iconSize = size, color = tint)
    }

    @Composable
    override fun ProfileChip(
        profile: MindTraceProfile,
        selected: Boolean,
        onCreateProfile: () -> Unit,
        onToggle: () -> Unit,
    ) {
        // The port's selected flag is passed as expanded, so the chip's expanded look follows the
        // caller's selection state.
        TopBarProfileChip(
            profile = ProfileAdapter(profile),
            expanded = selected,
            onCreateProfile = onCreateProfile,
            onToggle = onToggle,
        )
    }

    @Composable
    override fun ProfileSwitcherOverlay(
        visible: Boolean,
        selectedProfile: MindTraceProfile,
        maxHeight: Dp,
        onDismiss: () -> Unit,
        onRequestCreateProfile: () -> Unit,
    ) {
        // Keyed on onDismiss so the same lambda is reused across recompositions until the callback
        // changes; a report of true is ignored and only false calls onDismiss.
        val dismiss = remember(onDismiss) { { open: Boolean -> if (!open) onDismiss() } }
        TopBarProfileSwitcherOverlay(
            presented = visible,
            onPresentedChange = dismiss,
            selectedProfile = ProfileAdapter(selectedProfile),
            onRequestCreateProfile = onRequestCreateProfile,
            modifier = Modifier,
        )
    }

    @Composable
    override fun ConfirmationDialog(
        visible: Boolean,
        title: String,
        message: String,
        confirmTitle: String,
        cancelTitle: String,
        isDestructive: Boolean,
        onConfirm: () -> Unit,
        onCancel: () -> Unit,
    ) {
        // Same close-only mapping as the overlay: a false report from the dialog calls onCancel,
        // so dismissing it and pressing cancel both end in onCancel.
        val dismiss = remember(onCancel) { { open: Boolean -> if (!open) onCancel() } }
        AppDialog(isPresented = visible, onPresentedChange = dismiss) {
            // onConfirm is passed straight through without the dismiss wrapper, so hiding the
            // dialog after a confirm is left to the caller changing visible.
            AppConfirmationDialog(
                title = title,
                message = message,
                confirmTitle = confirmTitle,
                cancelTitle = cancelTitle,
                onConfirm = onConfirm,
                onCancel = onCancel,
                isDestructive = isDestructive,
            )
        }
    }
}

/*
 * Shows the delete-profile confirmation dialog whenever a profile is pending deletion. Dismissing
 * clears deleteConfirmationProfile, but only while isDeletingProfile is false. Confirming passes
 * the same state holders to confirmDeleteProfile, which runs the deletion.
 */
package com.belnorel.app.feature.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.belnorel.app.shared.AppDialog
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun DeleteConfirmationSlot(
    deleting: HomeProfile?,
    scope: CoroutineScope,
    session: AppSession,
    model: HomeTimelineActivityViewModel,
    onActionMessageChange: (String?) -> Unit,
    isDeletingProfile: MutableState<Boolean>,
    deleteConfirmationProfile: MutableState<HomeProfile?>,
) {
    // With no pending profile, nothing is composed and both lambdas below are skipped.
    if (deleting == null) return
    val isDeletingProfileNow = isDeletingProfile.value
    // The dialog cannot be dismissed while a deletion is running.
    val onDismiss = remember {
        {
            // The flag is read when the lambda is invoked, so a remembered closure with no keys
            // still sees the current value.
            if (!isDeletingProfile.value) {
                deleteConfirmationProfile.value = null
            }
        }
    }
    // Keyed on deleting, so confirming always targets the profile currently shown rather than one
    // captured earlier.
    val onConfirm = remember(scope, session, model, onActionMessageChange, deleting) {
        {
            deleteConfirmationProfile.confirmDeleteProfile(deleting, scope, isDeletingProfile, session, model, onActionMessageChange)
        }
    }
    AppDialog(
        isPresented = true,
        onPresentedChange = { if (!it) onDismiss() },
        isDismissEnabled = !isDeletingProfileNow,
    ) {
        DeleteProfileConfirmationDialog(
            profile = deleting,
            deleting = isDeletingProfileNow,
            onCancel = onDismiss,
            onConfirm = onConfirm,
        )
    }
}

package com.belnorel.app.shell

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

import com.belnorel.app.core.analytics.Analytics

/** A single tap logs a click and closes the profile hub settings sidebar. */
internal suspend fun PointerInputScope.awaitCloseSidebarTap(controller: HomeShellController) {
    // The click is logged before the sidebar closes. Only taps are handled, and detection keeps
    // running until the coroutine is cancelled.
    detectTapGestures(onTap = {
        Analytics.click("main_surface_close_profile_hub_settings_sidebar")
        controller.closeProfileHubSettingsSidebar()
    })
}

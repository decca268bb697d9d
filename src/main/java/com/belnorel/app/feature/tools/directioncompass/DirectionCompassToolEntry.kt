/*
 * Adapts the shared tool page environment to the direction compass page, passing its profile,
 * picker state and callbacks straight through.
 */
package com.belnorel.app.feature.tools.directioncompass

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.shell.toolpage.ToolPageEnv

@Composable
fun DirectionCompassToolEntry(env: ToolPageEnv) {
    // Keyed by profile so page state resets when the profile changes
    key(env.profile.id) {
        DirectionCompassPage(
            profile = env.profile,
            profilePickerPresented = env.isProfilePickerPresented,
            onToggleProfilePicker = env.onToggleProfilePicker,
            onDismiss = env.onDismiss,
            onCreateProfile = env.onCreateProfile,
            onOpenRelatedTool = { env.onOpenRelatedTool(HomeToolRoute.HomeArrangement) },
            onOpenProfileBiography = { env.onOpenProfileBiography(env.profile) },
        )
    }
}

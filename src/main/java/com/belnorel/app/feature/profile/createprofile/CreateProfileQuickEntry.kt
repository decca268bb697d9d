/*
 * Connects the quick create-profile page to HomeShellController. The destination builds a
 * CreateProfileQuickEnv from controller state and methods, and the entry spreads its fields into
 * CreateProfilePage.
 */
package com.belnorel.app.feature.profile.createprofile

import androidx.compose.runtime.Composable
import com.belnorel.app.shell.HomeShellController

@Composable
fun CreateProfileQuickEntry(env: CreateProfileQuickEnv) {
    // Arguments are passed by position, so their order must follow CreateProfilePage's parameter
    // order.
    CreateProfilePage(
        env.initialName,
        env.isCreating,
        env.setIsCreating,
        env.onDismiss,
        env.onCreated,
    )
}

@Composable
fun CreateProfileQuickDestination(controller: HomeShellController) {
    CreateProfileQuickEntry(
        env = CreateProfileQuickEnv(
            initialName = controller.createProfileInitialName,
            isCreating = controller.isCreatingProfile,
            setIsCreating = { controller.isCreatingProfile = it },
            onDismiss = controller::abortProfileCreation,
            onCreated = controller::finishCreatingProfile,
        ),
    )
}

/*
 * Connects the biography intake view to the shell controller: the destination reads
 * profile-creation state from the controller and packs it with write-back callbacks into an env
 * object, which the entry unpacks into the view. The quick-form callback keeps the typed name and
 * clears the controller's intake flag.
 */
package com.belnorel.app.feature.biography

import androidx.compose.runtime.Composable
import com.belnorel.app.shell.HomeShellController

/** Renders [BiographyIntakeView] from the values and callbacks in [env]. */
@Composable
fun BiographyIntakeEntry(env: BiographyIntakeEnv) {
    // Each env field is passed unchanged to the view parameter of the same name.
    BiographyIntakeView(
        initialName = env.initialName,
        isCreating = env.isCreating,
        setIsCreating = env.setIsCreating,
        onQuickForm = env.onQuickForm,
        onDismiss = env.onDismiss,
        onCreated = env.onCreated,
    )
}

/** Biography intake destination, wiring [controller]'s profile-creation state into [BiographyIntakeEntry]. */
@Composable
fun BiographyIntakeDestination(controller: HomeShellController) {
    // The env is built anew each time this function recomposes, so it carries the controller's
    // current name and creating flag.
    BiographyIntakeEntry(
        BiographyIntakeEnv(
            initialName = controller.createProfileInitialName,
            isCreating = controller.isCreatingProfile,
            setIsCreating = { controller.isCreatingProfile = it },
            onQuickForm = { typedName ->
                controller.createProfileInitialName = typedName
                controller.createProfileUsesIntake = false
            },
            onDismiss = controller::abortProfileCreation,
            onCreated = controller::finishCreatingProfile,
        ),
    )
}

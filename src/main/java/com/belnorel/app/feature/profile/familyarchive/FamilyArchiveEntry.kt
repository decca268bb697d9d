/*
 * Wires the family archive screen to the home shell. FamilyArchiveDestination builds a
 * FamilyArchiveEnv whose callbacks call the HomeShellController and the current app session, and
 * FamilyArchiveEntry passes that env's values on to FamilyArchiveView. Actions in the view thus
 * travel back through these lambdas to the controller, which pushes or pops secondary pages or
 * opens tool routes.
 */
package com.belnorel.app.feature.profile.familyarchive

import androidx.compose.runtime.Composable
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.feature.tools.naming.NamingSurnamePrefillTransfer
import com.belnorel.app.shell.HomeSecondaryContent
import com.belnorel.app.shell.HomeShellController

@Composable
fun FamilyArchiveEntry(env: FamilyArchiveEnv) {
    // Each value is copied field by field from env, so a new FamilyArchiveEnv field reaches the
    // view only once it is passed here too.
    FamilyArchiveView(
        onDismiss = env.onDismiss,
        onCreateProfile = env.onCreateProfile,
        onCreateProfileForRelationship = env.onCreateProfileForRelationship,
        onCreateProfileWithName = env.onCreateProfileWithName,
        onOpenProfileArchive = env.onOpenProfileArchive,
        onOpenRelationship = env.onOpenRelationship,
        onOpenNaming = env.onOpenNaming,
        relationshipFocusRequestID = env.relationshipFocusRequestID,
        onOpenScheduleMemo = env.onOpenScheduleMemo,
        onOpenTodayReference = env.onOpenTodayReference,
    )
}

/**
 * "家人档案" secondary destination: bridges the shell controller and the current session
 * to the [FamilyArchiveEntry] boundary.
 */
@Composable
fun FamilyArchiveDestination(controller: HomeShellController) {
    // The session is read during composition and captured by the onOpenTodayReference lambda
    // below.
    val session = LocalAppSession.current
    // The env and its lambdas are rebuilt on each recomposition, and relationshipFocusRequestID is
    // read from the controller at that moment.
    FamilyArchiveEntry(
        FamilyArchiveEnv(
            onDismiss = { controller.popSecondaryPage() },
            onCreateProfile = { controller.openCreateProfile() },
            onCreateProfileForRelationship = { controller.openCreateProfileForRelationship() },
            onCreateProfileWithName = { name -> controller.openCreateProfileWithName(name) },
            onOpenProfileArchive = { profile ->
                controller.pushSecondaryPage(HomeSecondaryContent.BiographyOf(profileId = profile.id))
            },
            onOpenRelationship = { controller.openTool(HomeToolRoute.RelationshipMatch) },
            // 有预填值时先暂存给取名页，再打开取名灵感工具。
            onOpenNaming = { fullName ->
                if (fullName != null) NamingSurnamePrefillTransfer.stage(fullName)
                controller.openTool(HomeToolRoute.NamingInspiration)
            },
            onOpenScheduleMemo = controller::openScheduleMemo,
            onOpenTodayReference = { profile ->
                val focus = profile.takeIf { candidate -> session.selectedProfile.id != candidate.id }
                if (focus != null) {
                    // Selection is changed only when the tapped profile differs from the selected
                    // one by id; in both cases the today reference tool opens afterwards.
                    session.selectProfile(focus)
                }
                controller.openTool(HomeToolRoute.TodayReference)
            },
            relationshipFocusRequestID = controller.familyRelationshipFocusRequestID,
        ),
    )
}

/*
 * Builds the shell's biography page. BiographyPageDestination turns the chapter string into a
 * BiographyChapter and wraps session and controller calls as remembered callbacks. It then bundles
 * them into a BiographyPageEnv for BiographyPageEntry, which passes each field on to
 * BiographyPageView.
 */
package com.belnorel.app.feature.biography

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.feature.today.BiographyChapter
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.shell.HomeShellController

@Composable
fun BiographyPageEntry(env: BiographyPageEnv) {
    com.belnorel.app.feature.biography.BiographyPageView(
        profile = env.profile,
        onDismiss = env.onDismiss,
        onCreateProfile = env.onCreateProfile,
        forceUnroll = env.forceUnroll,
        chapter = env.initialChapter,
        links = env.links,
    )
}

/** 壳层用的传记页入口：解析初始章节，并把 [AppSession] 与 [HomeShellController] 接到页面回调上。 */
@Composable
fun BiographyPageDestination(
    profile: HomeProfile?,
    forceUnroll: Boolean,
    chapterValue: String?,
    controller: HomeShellController,
) {
    val session = LocalAppSession.current
    val initialChapter =
        chapterValue?.let { value -> BiographyChapter.entries.firstOrNull { it.rawValue == value } }
    val onDismiss = remember(controller) { { controller.popSecondaryPage() } }
    val onCreateProfile = remember(controller) { { controller.openCreateProfile() } }
    // Remembered, so the same lambda instance survives recomposition until session or controller
    // changes.
    val onOpenTodayReference = remember(session, controller) {
        { target: HomeProfile ->
            if (session.selectedProfile.id != target.id) {
                session.selectProfile(target)
            }
            controller.openTool(HomeToolRoute.TodayReference)
        }
    }
    val onOpenDirectionCompass = remember(session, controller) {
        { target: HomeProfile ->
            if (session.selectedProfile.id != target.id) {
                session.selectProfile(target)
            }
            controller.openTool(HomeToolRoute.DirectionCompass)
        }
    }
    val onOpenFamilyArchive = remember(controller) { controller::openFamilyArchive }
    // A new links object is built on every composition, but the callbacks it holds are the
    // remembered instances.
    val links = BiographyPageLinks(
        onOpenTodayReference = onOpenTodayReference,
        onOpenCompass = onOpenDirectionCompass,
        onOpenFamilyArchive = onOpenFamilyArchive,
    )

    BiographyPageEntry(
        BiographyPageEnv(
            profile = profile,
            forceUnroll = forceUnroll,
            initialChapter = initialChapter,
            onDismiss = onDismiss,
            onCreateProfile = onCreateProfile,
            links = links,
        ),
    )
}

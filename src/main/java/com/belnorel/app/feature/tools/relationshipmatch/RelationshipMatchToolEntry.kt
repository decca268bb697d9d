/*
 * Composable entry that prepares the shared pair store, then shows the relationship match page for
 * the current profile with the environment's callbacks.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.shell.toolpage.ToolPageEnv

@Composable
fun RelationshipMatchToolEntry(env: ToolPageEnv) {
    val context = LocalContext.current
    // Because the call is remembered on context, install runs again only when the context changes,
    // not on every recomposition.
    remember(context) { RelationshipPairStore.shared.install(context.applicationContext.cacheDir) }
    // Keying on the profile id discards the page's remembered state when the profile switches.
    key(env.profile.id) {
        RelationshipMatchPage(
            profile = env.profile,
            onDismiss = env.onDismiss,
            onCreateProfile = env.onCreateProfile,
            onOpenProfileBiography = env.onOpenProfileBiography,
            onOpenCurrentReference = { env.onOpenRelatedTool(HomeToolRoute.TodayReference) },
            onOpenScheduleMemo = env.onOpenScheduleMemo,
        )
    }
}

/*
 * Wraps the page in key(profile id), so switching profiles discards the page's remembered state
 * and builds it afresh; mood-journal requests go out through the related-tool callback.
 */
package com.belnorel.app.feature.tools.mindfulmoment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key

import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.shell.toolpage.ToolPageEnv

@Composable
fun MindfulMomentToolEntry(env: ToolPageEnv) {
    key(env.profile.id) {
        MindfulMomentPage(
            env.profile.id,
            onDismiss = env.onDismiss,
            onOpenMoodJournal = { env.onOpenRelatedTool(HomeToolRoute.MoodJournal) },
        )
    }
}

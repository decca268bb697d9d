/*
 * Hosts the mood journal in a tool slot, passing the ToolPageEnv profile and callbacks straight
 * through. It turns the generic related-tool callback into one that opens MindfulMoment.
 */
package com.belnorel.app.feature.tools.moodjournal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.shell.toolpage.ToolPageEnv

/**
 * 心情手帐的工具铺位入口 — 把档案与回调交给 [MoodJournalPage]。
 * [key] 绑档案，切档案整页重建、不串档。
 */
@Composable
fun MoodJournalToolEntry(env: ToolPageEnv) {
    key(env.profile.id) {
        MoodJournalPage(
            profile = env.profile,
            onDismiss = env.onDismiss,
            onCreateProfile = env.onCreateProfile,
            openMindfulMoment = { env.onOpenRelatedTool(HomeToolRoute.MindfulMoment) },
            onOpenMindTrace = env.onOpenMindTrace,
        )
    }
}

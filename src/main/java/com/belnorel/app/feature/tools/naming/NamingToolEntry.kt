/*
 * Connects the tool-page shell to the naming page by reading the current user session as Compose
 * state and forwarding the dismiss and family-archive callbacks.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.shell.toolpage.ToolPageEnv

/** 起名工具入口：环境参数 → [NamingComposePage] 的参数映射；预览档案不传 profileId */
@Composable
fun NamingToolEntry(env: ToolPageEnv) {
    // Collecting the session flow as state recomposes this entry, and so the page, each time the
    // session changes.
    val userSession by LocalAppSession.current.userSession.collectAsState()
    NamingComposePage(
        onBack = env.onDismiss,
        onGotoArchive = env.onOpenFamilyArchive,
        userSession = userSession,
        profileId = if (env.profile.isPreview) null else env.profile.id,
    )
}

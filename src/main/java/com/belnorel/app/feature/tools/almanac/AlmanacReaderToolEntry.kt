/*
 * Adapts the shared tool-page environment to the almanac reader page. It passes most of the values
 * through unchanged and builds one new callback, which opens the direction compass as a related
 * tool.
 */
package com.belnorel.app.feature.tools.almanac

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.shell.toolpage.ToolPageEnv

// 黄历工具入口：把工具页环境转发给黄历页，罗盘按钮打开方位罗盘工具。
@Composable
fun AlmanacReaderToolEntry(env: ToolPageEnv) {
    val seasonViewModel = env.seasonViewModel
    val profile = env.profile
    val onDismiss = env.onDismiss
    val onCreateProfile = env.onCreateProfile
    val onOpenScheduleMemo = env.onOpenScheduleMemo
    // remember keyed on env keeps the same lambda instance across recompositions until env
    // changes, so the page is not handed a new callback each time.
    val onOpenCompass = remember(env) { { env.onOpenRelatedTool(HomeToolRoute.DirectionCompass) } }
    AlmanacReaderPage(
        seasonViewModel = seasonViewModel,
        profile = profile,
        onDismiss = onDismiss,
        onCreateProfile = onCreateProfile,
        onOpenScheduleMemo = onOpenScheduleMemo,
        onOpenCompass = onOpenCompass,
    )
}

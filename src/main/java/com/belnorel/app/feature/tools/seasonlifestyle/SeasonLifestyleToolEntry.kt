/*
 * Renders the season lifestyle page from a ToolPageEnv, passing its fields through and sending the
 * home-care action to onOpenRelatedTool.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.today.model.HomeToolRoute
import com.belnorel.app.shell.toolpage.ToolPageEnv

// 四时节律详情页的入口，参数取自 ToolPageEnv。
@Composable
fun SeasonLifestyleToolEntry(env: ToolPageEnv) {
    // remember(env) keeps the same onOpenHomeCare lambda across recompositions until env changes.
    SeasonLifestylePage(
        seasonViewModel = env.seasonViewModel,
        tint = env.environmentTint,
        profile = env.profile,
        onDismiss = env.onDismiss,
        onOpenHomeCare = remember(env) { { env.onOpenRelatedTool(HomeToolRoute.HomeCare) } }
    )
}

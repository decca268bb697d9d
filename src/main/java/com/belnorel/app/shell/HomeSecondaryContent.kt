/*
 * Models the kinds of screen the home shell can open as secondary content as a closed set, so a
 * when over them must cover each case.
 */
package com.belnorel.app.shell

import com.belnorel.app.feature.tools.HomeToolEntryContext
import com.belnorel.app.feature.today.model.HomeToolRoute

sealed interface HomeSecondaryContent {
    /**
     * Plain tool entry that carries only its route, with no context.
     */
    data class Tool(val route: HomeToolRoute) : HomeSecondaryContent

    /** 带上下文的工具入口：路线 + [HomeToolEntryContext]。 */
    data class ContextualTool(
        val route: HomeToolRoute,
        val context: HomeToolEntryContext,
    ) : HomeSecondaryContent

    /** 新建档案流程。 */
    data object CreateProfile : HomeSecondaryContent

    /** 传记入口；[chapter] 可为空。 */
    data class Biography(
        val forceUnroll: Boolean,
        val chapter: String?,
    ) : HomeSecondaryContent

    data class BiographyOf(val profileId: String) : HomeSecondaryContent

    /** 家庭档案入口。 */
    data object FamilyArchive : HomeSecondaryContent
}

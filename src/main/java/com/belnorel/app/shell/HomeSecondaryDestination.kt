/*
 * Wraps a secondary content value with a numeric id and derives a tool route and a create-profile
 * flag from that content.
 */
package com.belnorel.app.shell

import com.belnorel.app.feature.today.model.HomeToolRoute

class HomeSecondaryDestination(
    val id: Long,
    val content: HomeSecondaryContent,
) {
    /**
     * Only Tool and ContextualTool yield a route, and every other variant gives null.
     */
    val toolRoute: HomeToolRoute?
        get() = when (content) {
            is HomeSecondaryContent.Tool -> content.route
            is HomeSecondaryContent.ContextualTool -> content.route
            is HomeSecondaryContent.Biography,
            is HomeSecondaryContent.BiographyOf,
            HomeSecondaryContent.FamilyArchive,
            HomeSecondaryContent.CreateProfile,
            -> null
        }

    /** 是否为新建档案入口。 */
    val isCreateProfile: Boolean get() = content is HomeSecondaryContent.CreateProfile
}

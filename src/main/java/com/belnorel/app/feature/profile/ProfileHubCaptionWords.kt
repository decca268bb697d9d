/*
 * Builds the Chinese title and subtitle captions for the family picture on the profile hub. They
 * are derived from the anchor profile, the member count and how many members are already painted.
 */
package com.belnorel.app.feature.profile

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle

object ProfileHubCaptionWords {
    fun title(anchor: HomeProfile?, memberCount: Int): String {
        if (anchor == null) return "这幅画还没有主人"
        // With exactly one member, the title adds the figure style's object name and its measure
        // word when a style exists. Otherwise it is just the name.
        if (memberCount == 1) {
            BiographyFigureStyle.forProfile(anchor)?.let { style ->
                return "${anchor.name} · 一${FamilyArchiveWords.measure(style.objectName)}${style.objectName}"
            }
            return anchor.name
        }
        // The count excludes the anchor, so three members read as the name plus two family
        // members.
        return "${anchor.name} 和${FamilyArchiveWords.hanNumber(memberCount - 1)}位家人"
    }

    fun sub(memberCount: Int, paintedCount: Int): String = when {
        memberCount == 0 -> "建好档案，你就站在这里"
        memberCount == 1 -> "旁边留着一个位置"
        // Only reached with at least two members, when some members are not painted.
        paintedCount < memberCount -> "画里站着${FamilyArchiveWords.hanNumber(paintedCount)}位，其余在下面"
        else -> "同一片山水"
    }
}

/*
 * Holds the family archive screen's member lists, board, expanded-list keys and navigation
 * callbacks, and derives display lists from them. sceneMembers and orderedMembers both turn
 * profiles into FamilyArchiveScene.Member and drop any profile for which
 * BiographyFigureStyle.forProfile returns null. shown trims a list unless its key is already in
 * expandedLists, and surnameForNaming hands the anchor's name to FamilyArchivePresentation.
 */
package com.belnorel.app.feature.profile.familyarchive

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.profile.FamilyArchiveScene
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.feature.season.ScheduleMemoEntryContext

/**
 * 视图上下文：成员 / anchor / board / 折叠状态的模型投影与跨屏导航回调。
 */
internal class FamilyArchiveCtx(
    val members: List<HomeProfile>,
    val anchor: HomeProfile?,
    val others: List<HomeProfile>,
    val painted: List<HomeProfile>,
    val board: FamilyArchiveBoard,
    val expandedLists: Set<String>,
    val onToggleList: (String) -> Unit,
    val showGloss: (BiographyGloss) -> Unit,
    val pairsPulse: Boolean,
    val onPairsPositioned: (Float) -> Unit,
    val onCreateProfile: () -> Unit,
    val onCreateProfileForRelationship: () -> Unit,
    val onCreateProfileWithName: (String) -> Unit,
    val onOpenProfileArchive: (HomeProfile) -> Unit,
    val onOpenRelationship: () -> Unit,
    val onOpenNaming: (String?) -> Unit,
    val onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    val onOpenTodayReference: (HomeProfile) -> Unit,
    val selectPartnerLeft: (FamilyArchiveBoard.Pair) -> Unit,
) {
    companion object {
        /**
         * A collapsed list is cut to this many items, so a list of exactly 3 stays whole, while a
         * list of 5 shows its first 3 until its key appears in expandedLists.
         */
        const val COLLAPSED_COUNT = 3
    }

    /** 画上场景 dots 的成员：排除没有可绘制 figure 的。 */
    fun sceneMembers(): List<FamilyArchiveScene.Member> = painted.mapNotNull { profile ->
        val figure = BiographyFigureStyle.forProfile(profile) ?: return@mapNotNull null
        // isAnchor compares ids, so with a null anchor every member gets false, and level is asked
        // of the board for each painted profile.
        FamilyArchiveScene.Member(
            id = profile.id,
            name = profile.name,
            style = figure,
            role = profile.role,
            isAnchor = profile.id == anchor?.id,
            level = board.level(profile),
        )
    }

    /** 折叠态：超过 COLLAPSED_COUNT 默认折叠到 3 个。 */
    fun <T> shown(items: List<T>, key: String): List<T> =
        if (key in expandedLists || items.size <= COLLAPSED_COUNT) items else items.take(COLLAPSED_COUNT)

    /** 把别人按场景顺序排，anchor 恒在首位。 */
    fun orderedMembers(): List<HomeProfile> {
        // Without an anchor the members list is returned as given, with no scene ordering.
        val anchor = this.anchor ?: return members
        // Only others with a figure style take part in the scene ordering, built with isAnchor
        // false and no level.
        val scene = FamilyArchiveScene.ordered(
            others.mapNotNull { other ->
                val style = BiographyFigureStyle.forProfile(other) ?: return@mapNotNull null
                FamilyArchiveScene.Member(other.id, other.name, style, other.role, false, null)
            }
        )
        val order = scene.map { item -> item.id }
        // Ids missing from the scene order map to Int.MAX_VALUE and sink to the end, and the
        // stable sort keeps their relative order: order [b, a] with others [a, c, b] yields
        // anchor, b, a, c.
        return listOf(anchor) + others.sortedBy { other ->
            order.indexOf(other.id).let { idx -> if (idx < 0) Int.MAX_VALUE else idx }
        }
    }

    /** anchor 的姓（取名灵感预填用）。 */
    fun surnameForNaming(): String? =
        anchor?.let { person -> FamilyArchivePresentation.surnameCandidate(person.name) }
}

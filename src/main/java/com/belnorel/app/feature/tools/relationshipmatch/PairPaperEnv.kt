package com.belnorel.app.feature.tools.relationshipmatch

import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.ScheduleMemoEntryContext

/**
 * Bundles state and callbacks that are passed around together; partner may be null, unlike
 * profile.
 */
class PairPaperEnv(
    val profile: HomeProfile,
    val book: RelationshipPairBook,
    val copy: TodayCopy,
    val candidates: List<HomeProfile>,
    val partner: HomeProfile?,
    val canSwitchPartner: Boolean,
    val showsWhy: Boolean,
    val openNotes: Set<String>,
    val actionDone: Boolean,
    val onToggleWhy: () -> Unit,
    val onToggleNotes: (String) -> Unit,
    val onShowGloss: (BiographyGloss) -> Unit,
    val onShowInPicture: (RelationshipPairFocus) -> Unit,
    val onOpenSwap: () -> Unit,
    val onCreateProfile: () -> Unit,
    val onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    val onOpenTodayReference: () -> Unit,
    val onToggleActionDone: () -> Unit,
    val onChoosePartner: (String) -> Unit,
    val onLeaveDemo: () -> Unit,
) {
    /**
     * The index depends on whether any candidates exist, so the same section can map to a
     * different index when the candidate list is empty.
     */
    fun sectionIndex(section: RelationshipMatchLogic.Section): Int =
        RelationshipMatchLogic.sectionIndex(section, book, candidates.isNotEmpty())

    /**
     * Note visibility is decided from the section's computed index, together with the set of open
     * note keys.
     */
    fun showsAllNotes(key: String, section: RelationshipMatchLogic.Section): Boolean =
        RelationshipMatchLogic.showsAllNotes(key, sectionIndex(section), openNotes)

    /** Returns the focus named by [term] only if it exists in the book's scene. */
    fun objectKind(term: String): RelationshipPairFocus? =
        RelationshipPairFocus(term)?.takeIf { it.exists(book.scene) }
}

package com.belnorel.app.feature.season

import com.belnorel.app.core.model.HomeProfile
import java.time.Instant

/**
 * Page-wide dependencies plus the action dispatcher shared by the page's section cards.
 */
class SeasonPageContext(
    val profile: HomeProfile,
    val d: SeasonDerived,
    val s: SeasonPageState,
    val model: SeasonTabModel,
    val familyMembers: List<SeasonFamilyMember>,
    val reduceMotion: Boolean,
    val onOpenAlmanac: (Instant?) -> Unit,
    val onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    val onOpenSeasonLifestyle: () -> Unit,
    val onOpenScheduleMemoList: () -> Unit,
    val seasonViewModel: SeasonViewModel,
    val retry: () -> Unit,
    val reconnect: SeasonReconnect? = null,
) {
    /** Open the season lifestyle page at [anchor]; jumps the archive to [date], or back to today when null. */
    fun openSeasonLifestyle(date: Instant? = null, anchor: SeasonLifestyleAnchor) {
        // The archive is moved to the date before the anchor is set and the page opens.
        if (date != null) seasonViewModel.jumpArchive(date) else seasonViewModel.backToToday()
        seasonViewModel.setPendingLifestyleAnchor(anchor)
        onOpenSeasonLifestyle()
    }

    /** Timeline node tap → dispatch to the right fill flow. */
    fun open(node: SeasonNode) {
        when (node.kind) {
            // Festival nodes go to the almanac, not the memo flow.
            SeasonNode.Kind.Festival -> onOpenAlmanac(node.date)
            is SeasonNode.Kind.Term -> openSeasonLifestyle(node.date, SeasonLifestyleAnchor.Top)
            SeasonNode.Kind.Birthday, SeasonNode.Kind.Countdown, SeasonNode.Kind.Memo -> {
                // A real (持久化) note edits in place; demo-only nodes arrive pre-filled as a fresh memo.
                val noteID = node.noteID
                // A null ID or one starting with "demo-" counts as unsaved. It opens a new memo,
                // never an edit.
                if (noteID != null && !noteID.startsWith("demo-")) {
                    onOpenScheduleMemo(ScheduleMemoEntryContext.edit(noteID, node.date))
                } else {
                    // Falls back to the node title when no memo title is set.
                    onOpenScheduleMemo(ScheduleMemoEntryContext.directMemo(node.date, node.memoTitle ?: node.title))
                }
            }
            // A Kept node without keptID is ignored.
            SeasonNode.Kind.Kept -> node.keptID?.let { onOpenScheduleMemo(ScheduleMemoEntryContext.restoreFavorite(it)) }
        }
    }
}

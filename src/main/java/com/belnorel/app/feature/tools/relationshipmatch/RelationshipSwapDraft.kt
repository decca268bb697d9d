/*
 * Keeps the editable state of a relationship swap as Compose state: which profiles sit on the left
 * and right, and the relation between them. Picking a side clears the other side if it held the
 * same profile, then recomputes the relation. Swapping sides inverts the relation when touched is
 * set, and otherwise recomputes it.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.belnorel.app.core.model.HomeProfile

class RelationshipSwapDraft(
    val profiles: List<HomeProfile>,
    leftId: String,
    rightId: String,
    relation: String,
    val options: List<RelationshipPairBook.RelationOption>,
) {
    var leftId by mutableStateOf(leftId)
    var rightId by mutableStateOf(rightId)
    var relation by mutableStateOf(relation)
    var touched by mutableStateOf(false)
    var reset by mutableStateOf(false)
    var editingLeft by mutableStateOf(false)

    /**
     * Returns null when no profile has this id, which makes ready false.
     */
    fun profile(id: String): HomeProfile? = profiles.firstOrNull { it.id == id }
    val left: HomeProfile? get() = profile(leftId)
    val right: HomeProfile? get() = profile(rightId)
    val ready: Boolean get() = left != null && right != null

    fun refreshRelation() {
        touched = false
        reset = false
        // If either side has no matching profile, the relation falls back to "general"; touched
        // and reset are cleared first.
        relation = left?.let { l -> right?.let { RelationshipPairViewModel.relation(l, it) } } ?: "general"
    }

    fun pickLeft(id: String) {
        if (id == leftId) return
        leftId = id
        if (rightId == id) rightId = ""
        refreshRelation()
    }

    fun pickRight(id: String) {
        if (id == rightId) return
        rightId = id
        if (leftId == id) leftId = ""
        refreshRelation()
    }

    fun swapSides() {
        val nextRight = leftId
        leftId = rightId
        rightId = nextRight
        if (touched) {
            relation = RelationshipPairViewModel.inverse(relation)
        } else {
            refreshRelation()
        }
    }
}

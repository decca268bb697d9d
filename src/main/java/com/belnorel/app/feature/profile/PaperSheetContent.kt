/*
 * Holds the people-sheet inputs so a column scope can render that sheet by invoking this object.
 * It works out the sheet's position from the ordered sheet list and forwards everything else
 * unchanged.
 */
package com.belnorel.app.feature.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import kotlin.ranges.coerceAtLeast

private class PaperSheetContent(
    private val numbered: List<ProfileHubSheet>,
    private val members: List<com.belnorel.app.core.model.HomeProfile>,
    private val currentProfileID: String,
    private val board: ProfileHubBoard,
    private val onOpenBiography: (com.belnorel.app.core.model.HomeProfile) -> Unit,
    private val onOpenFamilyArchive: () -> Unit,
    private val onCreateProfile: () -> Unit,
    private val onAddFamilyMember: () -> Unit,
    private val onSelectProfile: (com.belnorel.app.core.model.HomeProfile) -> Unit,
    private val onRequestDeleteProfile: (com.belnorel.app.core.model.HomeProfile) -> Unit,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        PeopleSheet(
            number = numbered.indexOf(ProfileHubSheet.People).coerceAtLeast(0),
            total = numbered.size,
            people = members,
            selectedId = currentProfileID,
            activeBoard = board,
            onSelect = onOpenBiography,
            onFamilyArchive = onOpenFamilyArchive,
            onCreateProfile = onCreateProfile,
            onAddFamilyMember = onAddFamilyMember,
            onEdit = onSelectProfile,
            onRemove = onRequestDeleteProfile,
        )
    }
}

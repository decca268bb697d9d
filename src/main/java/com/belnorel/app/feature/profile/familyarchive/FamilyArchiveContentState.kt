/*
 * Works out which archive variant to show and its main action from a profile count and two flags.
 * experience checks the profile count first (0, 1, then anything else), then the relationship
 * result, then naming history. primaryAction maps each variant to an action or to null for no
 * action.
 */
package com.belnorel.app.feature.profile.familyarchive

data class FamilyArchiveContentState(
    val profileCount: Int,
    val hasRelationshipResult: Boolean,
    val hasNamingHistory: Boolean,
) {
    val experience: FamilyArchiveExperience
        get() = when {
            // Naming history is checked before Empty, so zero profiles with saved names gives
            // NamesOnly, not Empty.
            profileCount == 0 && hasNamingHistory -> FamilyArchiveExperience.NamesOnly
            profileCount == 0 -> FamilyArchiveExperience.Empty
            profileCount == 1 && hasNamingHistory -> FamilyArchiveExperience.OnePersonWithNames
            profileCount == 1 -> FamilyArchiveExperience.OnePerson
            // Reached for any count other than 0 or 1; for example, 3 profiles with a result and
            // names gives Complete.
            hasRelationshipResult && hasNamingHistory -> FamilyArchiveExperience.Complete
            hasRelationshipResult -> FamilyArchiveExperience.RelationshipResult
            hasNamingHistory -> FamilyArchiveExperience.RelationshipReadyWithNames
            else -> FamilyArchiveExperience.RelationshipReady
        }

    val primaryAction: FamilyArchivePrimaryAction?
        get() = when (experience) {
            FamilyArchiveExperience.Empty -> FamilyArchivePrimaryAction.CreateProfile
            FamilyArchiveExperience.OnePerson -> null
            FamilyArchiveExperience.OnePersonWithNames -> FamilyArchivePrimaryAction.CreateAnotherProfile
            FamilyArchiveExperience.RelationshipReady,
            FamilyArchiveExperience.RelationshipReadyWithNames,
            -> FamilyArchivePrimaryAction.StartRelationship
            FamilyArchiveExperience.RelationshipResult -> FamilyArchivePrimaryAction.ContinueRelationship
            FamilyArchiveExperience.Complete -> null
            FamilyArchiveExperience.NamesOnly -> FamilyArchivePrimaryAction.OpenNaming
        }
}

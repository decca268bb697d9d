/*
 * Lists the five primary actions offered for the family archive.
 */
package com.belnorel.app.feature.profile.familyarchive

enum class FamilyArchivePrimaryAction {
    CreateProfile,
    CreateAnotherProfile,
    OpenNaming,
    StartRelationship,
    ContinueRelationship,
}

/*
 * Names the distinct states the family archive screen can present.
 */
package com.belnorel.app.feature.profile.familyarchive

enum class FamilyArchiveExperience {
    Empty,
    NamesOnly,
    OnePerson,
    OnePersonWithNames,
    RelationshipReady,
    RelationshipReadyWithNames,
    RelationshipResult,
    Complete,
}

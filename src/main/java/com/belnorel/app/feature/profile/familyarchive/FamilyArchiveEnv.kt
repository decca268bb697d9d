/*
 * Holds the callbacks that the family archive screen calls to dismiss itself, create profiles, or
 * open a profile's archive, relationship, naming, schedule-memo or today-reference view, plus the
 * current relationship focus request ID.
 */
package com.belnorel.app.feature.profile.familyarchive

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.season.ScheduleMemoEntryContext

class FamilyArchiveEnv(
    val onDismiss: () -> Unit,
    val onCreateProfile: () -> Unit,
    val onCreateProfileForRelationship: () -> Unit,
    val onCreateProfileWithName: (String) -> Unit,
    val onOpenProfileArchive: (HomeProfile) -> Unit,
    val onOpenRelationship: () -> Unit,
    val onOpenNaming: (String?) -> Unit,
    val onOpenScheduleMemo: (ScheduleMemoEntryContext) -> Unit,
    val onOpenTodayReference: (HomeProfile) -> Unit,
    val relationshipFocusRequestID: Int
)

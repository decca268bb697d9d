/*
 * Tracks the family archive data load as idle, loading, loaded or failed.
 */
package com.belnorel.app.feature.profile.familyarchive

internal enum class FamilyArchiveLoadStatus {
    Idle,
    Loading,
    Loaded,
    Failed
}

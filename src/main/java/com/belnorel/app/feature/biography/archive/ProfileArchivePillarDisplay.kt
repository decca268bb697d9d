/*
 * Wraps an archive pillar for display, using its title as id.
 */
package com.belnorel.app.feature.biography.archive

data class ProfileArchivePillarDisplay(
    val title: String,
    val pillar: ProfileArchivePillar,
    val isDayMaster: Boolean,
) {
    val id: String get() = title
}

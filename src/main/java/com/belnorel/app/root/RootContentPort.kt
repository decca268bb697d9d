/*
 * Content hooks for the root: one remote-content check, one update, three suspending warmups.
 */
package com.belnorel.app.root

interface RootContentPort {
    fun wenDaoUsesRemoteContent(): Boolean
    fun updateSeasonSession()
    suspend fun prewarmWenDao()
    suspend fun warmBiographyCard()
    suspend fun warmDayBook()
}

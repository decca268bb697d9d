/*
 * A content port whose warmups finish at once and whose wenDao check always reports ready.
 */
package com.belnorel.app.root

object PreviewRootContentPort : RootContentPort {
    override suspend fun warmBiographyCard() {}
    override suspend fun prewarmWenDao() {}
    override suspend fun warmDayBook() {}
    override fun updateSeasonSession() {}
    override fun wenDaoUsesRemoteContent(): Boolean = true
}

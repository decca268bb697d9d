/*
 * Declares suspend operations for composing names and for reading and deleting naming history and
 * favorites. Each operation takes the caller's UserSession with its input.
 */
package com.belnorel.app.feature.tools.naming

import com.belnorel.app.core.session.UserSession

interface NamingComposeServing {
    suspend fun composeNames(request: NamingComposeRequest, session: UserSession): NamingComposeResponse

    suspend fun fetchNamingHistory(session: UserSession): List<ToolNamingHistory>

    suspend fun fetchNamingFavorites(session: UserSession): List<ToolNamingFavorite>

    /**
     * Takes a request type but returns ToolNamingFavorite, the same type the favorites list
     * yields.
     */
    suspend fun saveNamingFavorite(request: ToolNamingFavoriteRequest, session: UserSession): ToolNamingFavorite

    suspend fun deleteNamingHistory(id: String, session: UserSession)

    suspend fun deleteNamingFavorite(id: String, session: UserSession)
}

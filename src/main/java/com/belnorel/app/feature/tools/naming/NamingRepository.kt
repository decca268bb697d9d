/*
 * Calls the server's naming endpoints through AppNetworkClient and feeds every surname and
 * generated full name it reads or saves into ChineseScript's registries. Each call passes the
 * caller's UserSession straight to the client, with no extra path items, no extra headers and the
 * same 30.0 final argument. Compose, history, favorites and save register names before returning
 * the decoded response. The free-preview unlock and the two deletes only make the request.
 */
package com.belnorel.app.feature.tools.naming

import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.session.UserSession
import kotlinx.serialization.builtins.ListSerializer

/**
 * The two register lambdas default to ChineseScript's static calls. Passing other lambdas lets a
 * caller observe or skip name registration without changing the network path.
 */
class NamingRepository(
    val network: AppNetworkClient = AppNetworkClient(),
    private val registerSurnames: (List<String>, String) -> Unit = { surnames, source -> ChineseScript.registerSurnames(surnames, source) },
    private val registerFullNames: (List<String?>, String?, String) -> Unit = { names, surname, source -> ChineseScript.registerFullNames(names, surname, source) },
) {
    suspend fun composeNames(
        request: NamingComposeRequest,
        session: UserSession,
    ): NamingComposeResponse {
        val response = network.postWith(
            NamingComposeResponse.serializer(),
            NamingComposeRequest.serializer(),
            "/naming/compose",
            emptyList(),
            request,
            session,
            emptyMap(),
            30.0,
        )
        // Both the surname the server gave the child and the one the user typed are registered, so
        // either spelling is known even when they differ.
        registerSurnames(listOf(response.child.surname, request.surname), "naming-surname")
        registerFullNames(response.names.map { it.name }, response.child.surname, "naming")
        return response
    }

    suspend fun fetchNamingHistory(
        session: UserSession,
    ): List<ToolNamingHistory> {
        val response = network.getWith(
            ListSerializer(ToolNamingHistory.serializer()),
            "/naming/history",
            emptyList(),
            session,
            emptyMap(),
            30.0,
        )
        // Histories without a surname are dropped from this list, but their results are still
        // registered below with a null surname.
        registerSurnames(response.mapNotNull { it.surname }, "naming-surname")
        // Each history registers its own names against its own surname. A history whose results
        // are null registers an empty list rather than being skipped.
        response.forEach { history ->
            registerFullNames(history.results.orEmpty().map { it.name }, history.surname, "naming")
        }
        return response
    }

    suspend fun fetchNamingFavorites(
        session: UserSession,
    ): List<ToolNamingFavorite> {
        val response = network.getWith(
            ListSerializer(ToolNamingFavorite.serializer()),
            "/naming/favorites",
            emptyList(),
            session,
            emptyMap(),
            30.0,
        )
        registerSurnames(response.mapNotNull { it.surname }, "naming-surname")
        response.forEach { favorite ->
            registerFullNames(listOf(favorite.result?.name), favorite.surname, "naming")
        }
        return response
    }

    suspend fun unlockNamingFreePreview(
        totalCount: Int,
        session: UserSession,
    ): ToolNamingAccess {
        return network.postWith(
            ToolNamingAccess.serializer(),
            ToolNamingUnlockFreePreviewRequest.serializer(),
            "/naming/unlock-free-preview",
            emptyList(),
            ToolNamingUnlockFreePreviewRequest(totalCount),
            session,
            emptyMap(),
            30.0,
        )
    }

    suspend fun saveNamingFavorite(
        request: ToolNamingFavoriteRequest,
        session: UserSession,
    ): ToolNamingFavorite {
        val response = network.postWith(
            ToolNamingFavorite.serializer(),
            ToolNamingFavoriteRequest.serializer(),
            "/naming/favorites",
            emptyList(),
            request,
            session,
            emptyMap(),
            30.0,
        )
        // listOfNotNull drops a missing surname from either side, so only the surnames that are
        // present are registered.
        registerSurnames(listOfNotNull(response.surname, request.surname), "naming-surname")
        // Both the saved name and the submitted name are tied to the request's surname, not the
        // surname in the response.
        registerFullNames(listOf(response.result?.name, request.result.name), request.surname, "naming")
        return response
    }

    suspend fun deleteNamingHistory(
        id: String,
        session: UserSession,
    ) {
        // The id is inserted into the path as given. Only the session is named, so the client's
        // other delete parameters keep their defaults.
        network.delete(
            "/naming/history/$id",
            session = session,
        )
    }

    suspend fun deleteNamingFavorite(
        id: String,
        session: UserSession,
    ) {
        network.delete(
            "/naming/favorites/$id",
            session = session,
        )
    }
}

/*
 * Wraps AppNetworkClient with one suspend function per dream endpoint: a compose POST built from
 * the dream text and optional profile data, GETs for categories, entries, search, history and
 * favorites, POSTs that store records, and DELETEs by id. The class holds no state beyond the
 * client, and each call forwards the caller's UserSession as given.
 */
package com.belnorel.app.feature.tools.dreamjournal

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.network.URLQueryItem
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.season.nonEmpty
import kotlinx.serialization.builtins.ListSerializer

/**
 * دفتر الأحلام — الخدمات: تفسير / تصنيفات ومداخل / سجل + مفضلة.
 */
class DreamRepository(val network: AppNetworkClient = AppNetworkClient()) {

    /** طلب تفسير جديد. */
    suspend fun composeDream(
        dream: String, feeling: String?, dreamDate: String, profile: HomeProfile?, session: UserSession?,
    ): DreamComposeBook {
        // apiBirthTime is null when there is no profile or nonEmpty yields null, and both optional
        // fields below depend on this one value.
        val apiBirthTime = profile?.apiBirthTime?.nonEmpty
        // Passes 20.0 as the last argument, where every other request here passes 30.0. For
        // example, a profile with a birth time and isHourPending false sends its gender but a null
        // hourPrecision, and a profile with no birth time sends null for both.
        return network.postWith(
            DreamComposeBook.serializer(),
            DreamComposeRequest.serializer(),
            "/dream/compose",
            emptyList(),
            DreamComposeRequest(
                dream,
                feeling,
                dreamDate,
                apiBirthTime,
                // الجنس ودقة الساعة تُرسلان فقط مع وقت ميلاد غير فارغ.
                if (apiBirthTime == null || profile == null) null else profile.gender,
                if (apiBirthTime != null && profile != null && profile.isHourPending) profile.hourPrecision else null,
            ),
            session,
            emptyMap(),
            20.0,
        )
    }

    /**
     * Returns all categories with no query items. The entries of one category come from
     * fetchDreamEntries, which puts the category id in the path.
     */
    suspend fun fetchDreamCategories(session: UserSession?): List<ToolDreamCategory> = network.getWith(
        ListSerializer(ToolDreamCategory.serializer()), "/dream/categories", emptyList(), session, emptyMap(), 30.0,
    )

    suspend fun fetchDreamEntries(categoryId: String, session: UserSession?): List<ToolDreamEntry> = network.getWith(
        ListSerializer(ToolDreamEntry.serializer()), "/dream/categories/$categoryId/entries", emptyList(), session,
        emptyMap(), 30.0,
    )

    /**
     * Sends the keyword as the single query item named keyword on /dream/entries, the same path
     * that fetchDreamEntry extends with an id.
     */
    suspend fun searchDreamEntries(keyword: String, session: UserSession?): List<ToolDreamEntry> = network.getWith(
        ListSerializer(ToolDreamEntry.serializer()), "/dream/entries", listOf(URLQueryItem("keyword", keyword)),
        session, emptyMap(), 30.0,
    )

    suspend fun fetchDreamEntry(id: String, session: UserSession?): ToolDreamEntry = network.getWith(
        ToolDreamEntry.serializer(), "/dream/entries/$id", emptyList(), session, emptyMap(), 30.0,
    )

    suspend fun fetchDreamHistory(session: UserSession?): List<ToolDreamHistory> = network.getWith(
        ListSerializer(ToolDreamHistory.serializer()), "/dream/history", emptyList(), session, emptyMap(), 30.0,
    )

    /**
     * Uses the same /dream/history path as fetchDreamHistory: GET lists the records, and POST
     * stores one and returns it as decoded from the response.
     */
    suspend fun saveDreamHistory(request: ToolDreamHistoryRequest, session: UserSession?): ToolDreamHistory =
        network.postWith(
            ToolDreamHistory.serializer(), ToolDreamHistoryRequest.serializer(), "/dream/history", emptyList(),
            request, session, emptyMap(), 30.0,
        )

    suspend fun fetchDreamFavorites(session: UserSession?): List<ToolDreamFavorite> = network.getWith(
        ListSerializer(ToolDreamFavorite.serializer()), "/dream/favorites", emptyList(), session, emptyMap(), 30.0,
    )

    /**
     * Follows the same POST pattern as saveDreamHistory, against /dream/favorites.
     */
    suspend fun saveDreamFavorite(request: ToolDreamFavoriteRequest, session: UserSession?): ToolDreamFavorite =
        network.postWith(
            ToolDreamFavorite.serializer(), ToolDreamFavoriteRequest.serializer(), "/dream/favorites", emptyList(),
            request, session, emptyMap(), 30.0,
        )

    /**
     * The deletes return Unit and pass only the path and session, so delete's other parameters
     * keep their defaults.
     */
    suspend fun deleteDreamHistory(id: String, session: UserSession?) {
        network.delete("/dream/history/$id", session = session)
    }

    suspend fun deleteDreamFavorite(id: String, session: UserSession?) {
        network.delete("/dream/favorites/$id", session = session)
    }
}

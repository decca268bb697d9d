/*
 * Fetches season data over the network and decodes each JSON reply into its model type. Every
 * method invokes the network provider afresh, sends one GET to a fixed path with the session, and
 * hands the text to seasonJson with the matching serializer. Date queries come from
 * SeasonDateCoding and SeasonCal, so they follow SeasonCal.zone.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousFavorite
import com.belnorel.app.feature.tools.schedulememo.ToolAuspiciousHistory
import java.time.Instant
import kotlinx.serialization.builtins.ListSerializer

/**
 * The provider is a lambda rather than a stored instance, so each call reads SeasonRuntime.network
 * at that moment, and a different lambda can be passed in.
 */
class SeasonDataRepository(private val network: () -> SeasonNetwork = { SeasonRuntime.network }) :
    SeasonDataServing {
    override suspend fun fetchWellness(date: Instant, session: UserSession): SeasonWellnessPayload {
        val text = network().get("/wellness", listOf("date" to SeasonDateCoding.dayString(date)), session)
        return seasonJson.decodeFromString(SeasonWellnessPayload.serializer(), text)
    }

    override suspend fun fetchHuangliDay(date: Instant, session: UserSession): SeasonHuangliDayRecord {
        val text = network().get("/huangli/day", listOf("date" to SeasonDateCoding.dayString(date)), session)
        return seasonJson.decodeFromString(SeasonHuangliDayRecord.serializer(), text)
    }

    override suspend fun fetchHuangliMonth(date: Instant, session: UserSession): List<SeasonHuangliMonthMeta> {
        // Year and month go as separate plain integer strings, not as a single day string like the
        // other date queries.
        val query = listOf("year" to SeasonCal.year(date).toString(), "month" to SeasonCal.month(date).toString())
        val text = network().get("/huangli/month", query, session)
        return seasonJson.decodeFromString(ListSerializer(SeasonHuangliMonthMeta.serializer()), text)
    }

    override suspend fun fetchNotes(session: UserSession): List<SeasonNoteRecord> {
        val text = network().get("/notes", emptyList(), session)
        // Notes arrive as SeasonNoteDTO and are mapped one by one to SeasonNoteRecord, keeping the
        // server's order and count.
        return seasonJson.decodeFromString(ListSerializer(SeasonNoteDTO.serializer()), text).map { it.toRecord() }
    }

    override suspend fun fetchAuspiciousFavorites(session: UserSession): List<ToolAuspiciousFavorite> {
        val text = network().get("/huangli/favorites", emptyList(), session)
        return seasonJson.decodeFromString(ListSerializer(ToolAuspiciousFavorite.serializer()), text)
    }

    override suspend fun fetchAuspiciousHistory(session: UserSession): List<ToolAuspiciousHistory> {
        val text = network().get("/huangli/history", emptyList(), session)
        return seasonJson.decodeFromString(ListSerializer(ToolAuspiciousHistory.serializer()), text)
    }
}

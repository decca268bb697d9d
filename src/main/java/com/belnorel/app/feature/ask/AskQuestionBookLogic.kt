/*
 * Builds the conversation book's list view. It filters conversations by a search query, lifts
 * pinned ones out in pin order and groups the rest into day sections with Chinese headings. Pinned
 * ids are stored in preferences as a JSON string list. Timestamps that fail to parse fall on day
 * 0001-01-01 and show no time text.
 */
package com.belnorel.app.feature.ask

import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.util.graphemePrefix
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** Presentation logic for the AI问答 conversation book; pinned ids persist in preferences. */
object AskQuestionBookLogic {
    private val pinSerializer: KSerializer<List<String>> = ListSerializer(String.serializer())
    const val pinKey = "ask.book.pinned.v1"
    const val renameLimit: Int = 40

    fun loadPinned(preferences: AppPreferences = AppPreferences.shared): List<String> =
        preferences.string(pinKey)?.let {
            // Any decoding failure, such as malformed JSON, reads as no pins instead of throwing.
            try {
                AppJson.decoder.decodeFromString(pinSerializer, it)
            } catch (e: Exception) {
                emptyList()
            }
        } ?: emptyList()

    fun savePinned(ids: List<String>, preferences: AppPreferences = AppPreferences.shared) {
        preferences.setString(pinKey, AppJson.encoder.encodeToString(pinSerializer, ids))
    }

    fun visibleItems(
        items: List<AskConversationItem>,
        searchText: String,
    ): List<AskConversationItem> {
        val query = searchText.trim()
        // A blank or whitespace-only query returns the input list unchanged.
        if (query.isEmpty()) return items
        return items.filter {
            it.title.contains(query, ignoreCase = true) ||
                it.preview.contains(query, ignoreCase = true) ||
                it.cardTitle?.contains(query, ignoreCase = true) == true
        }
    }

    fun pinnedItems(
        pinnedIDs: List<String>,
        visible: List<AskConversationItem>,
    ): List<AskConversationItem> = pinnedIDs.mapNotNull { id -> visible.firstOrNull { it.id == id } }

    fun sections(
        visible: List<AskConversationItem>,
        pinnedIDs: List<String>,
        zone: ZoneId = ZoneId.systemDefault(),
        today: LocalDate = LocalDate.now(zone),
    ): List<AskBookDaySection> {
        val pinned = pinnedIDs.toHashSet()
        val sections = mutableListOf<AskBookDaySection>()
        for (item in visible) {
            // Pinned items are skipped here because pinnedItems lists them separately.
            if (item.id in pinned) continue
            val day = dayOf(item.updatedAt, zone)
            val last = sections.lastOrNull()
            // Only the latest section is compared, so days A, B, A produce three sections.
            if (last != null && last.day == day) {
                sections[sections.lastIndex] = last.copy(items = last.items + item)
            } else {
                sections += AskBookDaySection(day, dayTitle(day, today), listOf(item))
            }
        }
        return sections
    }

    fun togglePin(pinnedIDs: List<String>, id: String): Pair<List<String>, Boolean> =
        if (id in pinnedIDs) Pair(pinnedIDs.filter { it != id }, false)
        else Pair(listOf(id) + pinnedIDs, true)

    fun clippedRename(raw: String): String? {
        val title = raw.trim()
        // Null tells the caller to reject a blank rename. Otherwise graphemePrefix clips the
        // trimmed title with renameLimit.
        if (title.isEmpty()) return null
        return title.graphemePrefix(renameLimit)
    }

    fun parse(iso: String): Instant? {
        // Timestamps with fractional seconds are treated as unparseable.
        if ('.' in iso) return null
        return try {
            // The string must carry an offset. Input without one throws and yields null.
            OffsetDateTime.parse(iso, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant()
        } catch (e: Exception) {
            null
        }
    }

    fun dayOf(iso: String, zone: ZoneId): LocalDate =
        parse(iso)?.atZone(zone)?.toLocalDate() ?: LocalDate.of(1, 1, 1)

    fun dayTitle(day: LocalDate, today: LocalDate): String = when (day) {
        today -> "今天"
        // This comparison runs only when day is not today.
        today.minusDays(1) -> "昨天"
        else -> if (day.year == today.year) {
            DateTimeFormatter.ofPattern("M月d日 EEEE", Locale.SIMPLIFIED_CHINESE).format(day)
        } else {
            DateTimeFormatter.ofPattern("yyyy年M月d日", Locale.SIMPLIFIED_CHINESE).format(day)
        }
    }

    fun timeText(iso: String, zone: ZoneId = ZoneId.systemDefault()): String =
        parse(iso)?.let { DateTimeFormatter.ofPattern("HH:mm", Locale.SIMPLIFIED_CHINESE).format(it.atZone(zone)) }.orEmpty()
}

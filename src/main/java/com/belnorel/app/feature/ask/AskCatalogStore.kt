/*
 * Reads ask cards from a per-profile JSON cache file and refreshes them from the network, saving
 * each non-empty response back to that file. Both cached and refresh return null instead of an
 * empty list, and cache write failures are ignored so refresh still returns fresh cards.
 */
package com.belnorel.app.feature.ask

import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.core.session.UserSession
import java.io.File
import java.util.concurrent.CancellationException

object AskCatalogStore {
    internal fun cacheFile(profileID: String?): File? {
        // Only letters, numeric characters, '-' and '_' survive, so "a/b c" becomes "abc"; null or
        // fully stripped IDs share the unsuffixed file name.
        val safe = profileID.orEmpty()
            .filter { it.isLetter() || it.isSwiftNumber() || it == '-' || it == '_' }
        return AskStorage.cacheDir?.let { File(it, if (safe.isEmpty()) "ask-cards-v4.json" else "ask-cards-v4-$safe.json") }
    }

    // Decimal digits, letter numbers and other numbers all count as numeric.
    private fun Char.isSwiftNumber(): Boolean {
        val type = Character.getType(this)
        return type == Character.DECIMAL_DIGIT_NUMBER.toInt() ||
            type == Character.LETTER_NUMBER.toInt() ||
            type == Character.OTHER_NUMBER.toInt()
    }

    fun cached(profileID: String?): List<AskCard>? {
        val data = AskStorage.read(cacheFile(profileID)) ?: return null
        val response = try {
            AppJson.decoder.decodeFromString(AskCardsResponse.serializer(), data.decodeToString())
        } catch (_: Exception) {
            return null
        }
        return response.cards.map { it.asCard }.ifEmpty { null }
    }

    suspend fun refresh(
        session: UserSession,
        profileID: String?,
        network: AppNetworkClient = AppNetworkClient(),
    ): List<AskCard>? {
        val response = try {
            network.fetchAskCards(session, profileID)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            return null
        }
        // An empty response is neither cached nor returned.
        if (response.cards.isEmpty()) return null
        cacheFile(profileID)?.let { file ->
            try {
                AskStorage.writeAtomically(file, AppJson.encoder.encodeToString(AskCardsResponse.serializer(), response).encodeToByteArray())
            } catch (_: Exception) {
            }
        }
        return response.cards.map { it.asCard }
    }
}

/*
 * Holds a serializable signed-in identity with its token and derives flags from it. The expiry
 * check decodes the JWT payload locally, and any token it cannot read counts as not expired so
 * that the server decides.
 */
package com.belnorel.app.core.session

import com.belnorel.app.core.network.AppJson
import java.time.Instant
import java.util.Base64
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

@Serializable
data class UserSession(
    val token: String,
    val identityId: String,
    val identityType: String,
    val nickname: String?,
    val isLocalPreview: Boolean
) {
    /**
     * A local preview session never counts as Apple, whatever its identity type.
     */
    val isApple: Boolean get() = !isLocalPreview && identityType.equals("Apple", ignoreCase = true)

    val isAnonymous: Boolean get() = identityType.equals("android_anonymous", ignoreCase = true)

    /** Check if JWT token is expired locally (no network call).
     *  Returns false if token can't be parsed (let server reject it). */
    val isTokenExpired: Boolean get() {
        val parts = token.split(".")
        if (parts.size != 3) return false
        // Maps base64url characters to the standard alphabet and pads with '=' to a multiple of
        // four, so a 10-character payload gets two '='.
        var padded = parts[1].replace('-', '+').replace('_', '/')
        while (padded.length % 4 != 0) {
            padded += "="
        }
        return try {
            val raw = String(Base64.getDecoder().decode(padded), Charsets.UTF_8)
            val claims = AppJson.decoder.parseToJsonElement(raw)
            val obj = claims as? JsonObject ?: return false
            val exp = (obj["exp"] as? JsonPrimitive)?.doubleOrNull ?: return false
            // exp is in seconds and may be fractional, so 1700000000.5 becomes 1700000000500 ms; a
            // token expiring exactly now counts as expired.
            Instant.ofEpochMilli((exp * 1000).toLong()) <= Instant.now()
        } catch (e: Exception) {
            false
        }
    }
}

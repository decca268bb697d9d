package com.belnorel.app.feature.biography

import kotlinx.serialization.Serializable

/**
 * A reference to a knowledge entry: [id] identifies the entry, [chapter] is
 * what the page displays, [text] is the quoted passage and [basis] an
 * optional extra quote.
 */
@Serializable
data class BiographyClaim(val id: String, val chapter: String, val text: String, val basis: String? = null) {
    /** Stable occurrence key: the id plus a hash of the text. */
    val key: String get() = "$id#${fnv(text)}"

    companion object {
        /** 32-bit FNV-1a of the UTF-8 bytes, as hex. */
        fun fnv(value: String): String {
            var h = 0x811c9dc5L
            // Masking with 0xff stops negative bytes sign-extending; masking each product keeps h
            // within 32 bits.
            for (b in value.toByteArray()) h = ((h xor (b.toLong() and 0xff)) * 0x01000193L) and 0xffffffffL
            // Hex has no leading zeros, so key lengths vary.
            return h.toString(16)
        }
    }
}

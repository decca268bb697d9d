package com.belnorel.app.feature.ask

import com.belnorel.app.ink.InkIconKind
import kotlinx.serialization.Serializable

// Wire shape of a single ask card entry; keys decoded verbatim.
@Serializable
data class AskCardDTO(
    val id: String,
    val role: String,
    val sign: String,
    val title: String,
    val benefit: String,
    val peek: String? = null,
    val gate: String,
    val owner: String,
    val icon: String,
    val hook: String,
    val cover: String? = null,
    val coverRatio: Double,
    val artRatio: Double,
    val slide: AskSlideDTO? = null,
    // Optional profile fields — when absent they map to empty / false.
    val fit: String? = null,
    val prime: Boolean? = null,
    val topics: List<String>? = null,
) {
    /** Map to the render model. Any `role` other than `advisor` maps to
     *  `helper`. `icon` degrades to `Reference` on an unknown token.
     */
    val asCard: AskCard
        get() {
            // Content-derived glow key — polynomial hash of the id's code
            // points, wrapped to 16 bits.
            var h = 0
            var i = 0
            while (i < id.length) {
                val cp = id.codePointAt(i)
                // Masking every step keeps h in 0..65535, so h * 31 plus a code point never
                // overflows Int. For "ab": 97, then 97 * 31 + 98 = 3105.
                h = (h * 31 + cp) and 0xffff
                // Supplementary characters span two chars, so stepping by charCount hashes each
                // code point once rather than its surrogate halves.
                i += Character.charCount(cp)
            }
            // An empty id leaves glowKey at 0.
            return AskCard(
                id = id,
                role = if (role == "advisor") AskCard.Role.advisor else AskCard.Role.helper,
                sign = sign,
                title = title,
                benefit = benefit,
                peek = peek,
                gate = gate,
                owner = owner,
                icon =
                    InkIconKind.entries.firstOrNull { it.rawValue == icon }
                        ?: InkIconKind.Reference,
                hook = hook,
                cover = cover?.ifEmpty { null },
                coverRatio = coverRatio.toFloat(),
                artRatio = artRatio.toFloat(),
                palette = h,
                slide = slide?.asSpec,
                fit = fit.orEmpty(),
                prime = prime == true,
                topics = topics ?: emptyList(),
            )
        }
}

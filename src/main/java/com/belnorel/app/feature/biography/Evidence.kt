/*
 * Holds evidence for a biography entry as optional element-share bars plus chip and caption lists
 * that callers fill in place.
 */
package com.belnorel.app.feature.biography

import com.belnorel.app.feature.season.support.BiographyChipStyle

/** 证据：比例条 / 理由药丸 / 证据文句。 */
internal class Evidence(
    var bars: List<BiographyDraft.ElementShare>? = null,
    val chips: MutableList<Pair<String, BiographyChipStyle>> = mutableListOf(),
    val captions: MutableList<String> = mutableListOf(),
) {
    /**
     * Null bars count as absent, but an empty bars list makes the evidence non-empty.
     */
    val isEmpty: Boolean get() = bars == null && chips.isEmpty() && captions.isEmpty()
}

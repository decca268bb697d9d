/*
 * Derives a tone's wash and core colours from its line colour by mixing it toward fixed paper and
 * ink colours.
 */
package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.ink.InkRGB

class DreamTone(
    val line: InkRGB,
    /** line 与纸色混合的比例，用于生成 wash */
    washMix: Double = 0.6,
    /** line 与墨色混合的比例，用于生成 core */
    coreMix: Double = 0.42,
    val washAlpha: Double = 1.0,
    /** 指定后直接作为 wash，不再由 line 混合得出 */
    wash: InkRGB? = null,
) {
    val wash: InkRGB = wash ?: line.mix(PAPER_C, washMix)
    /**
     * Core has no override, unlike wash, so it always follows line and coreMix.
     */
    val core: InkRGB = line.mix(INK_C, coreMix)

    private companion object {
        private val INK_C = InkRGB("2B2723")
        private val PAPER_C = InkRGB("FBF6EA")
    }
}

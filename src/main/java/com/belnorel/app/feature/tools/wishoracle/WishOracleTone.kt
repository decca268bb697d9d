/*
 * Five tones, each pairing a short headline with a longer explanation. Three companion functions
 * turn a lot level, a sign name or a numeric score into one of four of them.
 */
package com.belnorel.app.feature.tools.wishoracle

/**
 * 神谕主字与释义，可按签面等级、签名或分数映射得到。
 */
enum class WishOracleTone(val word: String, val gloss: String) {
    Go(
        "顺着走",
        "可以往前走一步，但走小步：做一个今天能做、明天还能收回的动作。",
    ),
    Steady(
        "稳着走",
        "能做，不急。按原来的节奏把手里的事做扎实，别临时加码。",
    ),
    Look(
        "再看看",
        "现在看不清，先别拍板。多问一句、多等一天，再回来看。",
    ),
    Slow(
        "缓一缓",
        "先停一停。找出最大的阻力在哪，再决定换不换做法。",
    ),
    Watch(
        "看反应",
        "钱币替你说了一个，你此刻是松一口气还是想推翻，这个反应比钱币更准。",
    ),
    ;

    companion object {
        /**
         * 按签面等级映射：去掉「签」字后，以「上」开头 → Go、中吉 → Steady、中平 → Look、其余 → Slow。
         */
        fun fromLotLevel(level: String): WishOracleTone {
            // Stripping 签 first means 上上签 becomes 上上 and maps to Go, while 中吉签 becomes 中吉 and maps
            // to Steady.
            val word = level.replace("签", "")
            return when {
                word.startsWith("上") -> Go
                word == "中吉" -> Steady
                word == "中平" -> Look
                else -> Slow
            }
        }

        /** 按签名映射：上吉/大吉 → Go、中吉 → Steady、中平 → Look、其余 → Slow。 */
        fun fromSign(sign: String): WishOracleTone =
            when (sign) {
                "上吉", "大吉" -> Go
                "中吉" -> Steady
                "中平" -> Look
                else -> Slow
            }

        /** 反应分数粗映射：≥1.0 → Go、≥0.35 → Steady、≥-0.35 → Look、否 → Slow。 */
        fun fromScore(score: Double): WishOracleTone =
            when {
                // Thresholds are checked from high to low, so 0.5 gives Steady and exactly -0.35
                // still gives Look.
                score >= 1.0 -> Go
                score >= 0.35 -> Steady
                score >= -0.35 -> Look
                else -> Slow
            }
    }
}

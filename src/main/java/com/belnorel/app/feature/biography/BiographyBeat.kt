package com.belnorel.app.feature.biography

/**
 * One page of the book: its [kind], a [seal], the body [lines], an optional
 * [aside] and an optional [claim] it refers to.
 */
data class BiographyBeat(val kind: Kind, val seal: String, val lines: List<String>, val aside: String?, val claim: BiographyClaim?) {
    enum class Kind { day, figure, weather, lamps, thesis, journey, rest }

    /** Stable content key: the seal doubles as the beat id. */
    val id: String get() = seal

    /**
     * The when has no else, so adding a Kind will not compile until it gets a title here.
     */
    val title: String
        get() = when (kind) {
            Kind.day -> "出生那天"
            Kind.figure -> "你的性格"
            Kind.weather -> "你缺什么"
            Kind.lamps -> "谁在帮你"
            Kind.thesis -> "一句总结"
            Kind.journey -> "当下阶段"
            Kind.rest -> "写在最后"
        }
}

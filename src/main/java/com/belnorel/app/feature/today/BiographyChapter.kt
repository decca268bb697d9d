/*
 * Enumerates six chapters, each pairing a lowercase raw key with a Chinese display title.
 */
package com.belnorel.app.feature.today

enum class BiographyChapter(val rawValue: String, val title: String) {
    day("day", "出生那天"),
    figure("figure", "你的性格"),
    weather("weather", "你缺什么"),
    lamps("lamps", "谁在帮你"),
    people("people", "与人相处"),
    stage("stage", "当下阶段");
}

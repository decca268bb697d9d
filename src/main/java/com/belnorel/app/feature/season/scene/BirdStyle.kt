package com.belnorel.app.feature.season.scene

import com.belnorel.app.ink.InkRGB

/**
 * 一种鸟的几何与配色：
 *   body/wing/belly/tail/beak —— 各部位颜色。
 *   tailLen、bodyW/bodyH、beakLen、legs —— 尾长、体型缩放、嘴长与腿长。
 *   crest / comb / mask —— 是否画冠、肉垂、面罩。
 */
data class BirdStyle(
    val body: InkRGB,
    val wing: InkRGB,
    val belly: InkRGB,
    val tail: InkRGB,
    val beak: InkRGB = InkRGB("D9945A"),
    val tailLen: Float = 0.8f,
    val bodyW: Float = 1f,
    val bodyH: Float = 1f,
    val crest: Boolean = false,
    val comb: Boolean = false,
    val mask: Boolean = false,
    val beakLen: Float = 0.22f,
    val legs: Float = 0.2f,
)

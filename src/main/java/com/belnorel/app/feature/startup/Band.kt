package com.belnorel.app.feature.startup

/** 云带：归一化 (ny, nh) + 明度 alpha + 速度 speed + 相位 phase + 朝向 dir */
internal data class Band(
    val ny: Float, val nh: Float, val alpha: Float,
    val speed: Float, val phase: Float, val dir: Float,
)

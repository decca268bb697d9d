package com.belnorel.app.feature.today.scene

/**
 * Wind defaults to 1.0, while every other intensity defaults to zero. The veil and haze are
 * kept with the term's weather; the layers do not draw them.
 */
data class TodaySceneWeather(
    val snow: Double = 0.0,
    val rain: Double = 0.0,
    val petals: Double = 0.0,
    val leaves: Double = 0.0,
    val fireflies: Double = 0.0,
    val motes: Double = 0.0,
    val wind: Double = 1.0,
    val distantVeil: Double = 0.0,
    val heatHaze: Double = 0.0,
    val glitter: TodaySceneGlitter = TodaySceneGlitter.None,
    val events: List<TodaySceneEvent> = emptyList(),
) {
    // 雪量超过 0.01 即视为有雪
    val hasSnow: Boolean get() = snow > 0.01
}

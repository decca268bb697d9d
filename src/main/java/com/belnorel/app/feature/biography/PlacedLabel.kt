package com.belnorel.app.feature.biography

/** وسم واحد مع رفعه [lift] وموضعه [y]. */
class PlacedLabel(
    val spec: SceneLabelSpec,
    val lift: Float,
    val y: Float,
)

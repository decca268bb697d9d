package com.belnorel.app.feature.tools.homearrangement

/** Poids approximatif (plus gros = plus gras). */
enum class HomeSymbolWeight(val factor: Float) { Light(0.065f), Regular(0.09f), Medium(0.105f), Semibold(0.125f), Bold(0.15f) }

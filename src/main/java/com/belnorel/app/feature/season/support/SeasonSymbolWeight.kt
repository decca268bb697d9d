/*
 * Three weights, each with a fixed factor rising from Regular to Semibold.
 */
package com.belnorel.app.feature.season.support

enum class SeasonSymbolWeight(val factor: Float) {
    Regular(0.065f), Medium(0.080f), Semibold(0.095f)
}

/*
 * Gathers symbol names as compile-time string constants so callers share one spelling; three of
 * them name variants of the seal symbol.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

object SeasonLifestyleSymbol {
    const val Seal = "seal"
    const val CheckmarkSealFill = "checkmark.seal.fill"
    const val CheckmarkSeal = "checkmark.seal"
    const val Eye = "eye"
    const val HouseCircle = "house.circle"
    const val DocOnDoc = "doc.on.doc"
    const val UturnBackward = "arrow.uturn.backward"
}

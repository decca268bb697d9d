package com.belnorel.app.feature.tools.directioncompass

/**
 * SF Symbol name constants used by the feature. Each name has a drawn
 * painter in [CompassSymbols].
 */
object CompassSymbol {
    /**
     * Each value must equal a key in CompassSymbols' painters to have a registered painter.
     */
    const val Seal = "seal"
    const val Scope = "scope"
    const val Counterclockwise = "arrow.counterclockwise"
    const val BookClosed = "text.book.closed"
    const val Plus = "plus"
    const val HomeSplit = "square.split.bottomrightquarter"
}

package com.belnorel.app.feature.tools.homearrangement

/**
 * The grid is 3×3 in row-major order with north on top, so west is on the left and east on the
 * right.
 */
val HomeDirection.Companion.ninePalaces: List<HomeDirection>
    get() = listOf(
        HomeDirection.northwest, HomeDirection.north, HomeDirection.northeast,
        HomeDirection.west, HomeDirection.center, HomeDirection.east,
        HomeDirection.southwest, HomeDirection.south, HomeDirection.southeast
    )

/**
 * Directions outside the grid get 9 and sort last.
 */
val HomeDirection.palaceOrder: Int
    get() = HomeDirection.ninePalaces.indexOf(this).let { if (it < 0) 9 else it }

val HomeDirection.palaceCell: Pair<Int, Int>?
    get() {
        val idx = HomeDirection.ninePalaces.indexOf(this)
        if (idx < 0) return null
        // East is at index 5, which gives row 1, column 2.
        return idx / 3 to idx % 3
    }

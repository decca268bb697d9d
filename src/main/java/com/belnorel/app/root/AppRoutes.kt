/*
 * Holds navigation route strings; HOME is AppNavHost's start destination.
 */
package com.belnorel.app.root

object AppRoutes {
    const val HOME = "home"
}

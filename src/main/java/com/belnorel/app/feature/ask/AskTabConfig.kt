/*
 * Holds a compile-time constant flag for the Ask tab, fixed at true.
 */
package com.belnorel.app.feature.ask

object AskTabConfig {
    const val isEnabled: Boolean = true
}

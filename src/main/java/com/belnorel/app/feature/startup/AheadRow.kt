/*
 * Holds one entry with a name, kind and day count; the id combines kind and name.
 */
package com.belnorel.app.feature.startup

internal data class AheadRow(val name: String, val kind: String, val days: Int) {
    val id: String get() = "$kind-$name"
}

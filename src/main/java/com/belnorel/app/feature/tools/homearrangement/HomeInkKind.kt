/*
 * Lists four home kinds, an enum visible only within its module.
 */
package com.belnorel.app.feature.tools.homearrangement

internal enum class HomeInkKind { apartment, townhouse, courtyard, cottage }

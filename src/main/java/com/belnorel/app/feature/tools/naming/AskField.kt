/*
 * Enumerates the three ask fields; declaration order sets each constant's ordinal.
 */
package com.belnorel.app.feature.tools.naming

enum class AskField {
    Surname,
    Generation,
    Excluded,
}
